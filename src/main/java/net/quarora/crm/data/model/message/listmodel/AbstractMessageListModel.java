package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;

/**
 * An entry of the home message list: a name, an icon and the message types it gathers
 * (belongs), with their unread count and the page that shows them.
 */
public abstract class AbstractMessageListModel {

    private String name;
    /**
     * Resource id of the entry's icon; 0 until set.
     */
    private int resourse;

    /**
     * The message types of this entry, from initBelongs().
     */
    protected int[] belongs;

    public AbstractMessageListModel() {
        // initBelongs runs inside this constructor, before the subclass's own fields are set, so
        // it must not rely on them.
        belongs = initBelongs();
    }

    /**
     * The message types gathered under this entry.
     */
    public abstract int[] initBelongs();

    public abstract int getUnread();

    public abstract void showMessagePage(Context context);

    public int[] getBelongs() {
        return belongs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourse() {
        return resourse;
    }

    public void setResourse(int resourse) {
        this.resourse = resourse;
    }
}
