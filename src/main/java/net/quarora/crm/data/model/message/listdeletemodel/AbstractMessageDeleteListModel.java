package net.quarora.crm.data.model.message.listdeletemodel;

import android.content.Context;

/**
 * An entry of the home message list that the user can remove with a long press: a name, an icon,
 * its unread count and the page that shows it.
 */
public abstract class AbstractMessageDeleteListModel {

    /**
     * Told when the entry was removed, so the list hides it.
     */
    public interface ICallBack {
        void onSuccess();
    }

    private String name;
    /**
     * Resource id of the entry's icon; 0 until setResourse is called.
     */
    private int resourse;

    /**
     * Each subclass decides how this count is worked out for its entry.
     */
    public abstract int getUnread();

    public abstract void showMessagePage(Context context);

    /**
     * Asks whether to remove the entry; callBack is told when it was removed.
     */
    public abstract void onLongClick(Context context, ICallBack callBack);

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
