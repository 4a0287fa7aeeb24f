/*
 * Base for message list items: the constructor copies the send time and index from the
 * MessageDALEx, then calls the subclass's initMessage to resolve the linked detail record.
 * Subclasses may call abandonThis during that lookup to flag the item. reSet repeats the lookup
 * but leaves the abandon flag as it was.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public abstract class MessageViewModel {

    protected int index;
    protected String receiveTime;
    protected SqliteBaseDALEx mMessageDetail;
    /**
     * Once set to true, only a new instance brings this back to false, since neither reSet nor any
     * other method here clears it.
     */
    protected boolean abandon = false;
    protected MessageDALEx mMessage;

    public MessageViewModel(MessageDALEx dalex){
        mMessage = dalex;
        // A null send time becomes an empty string, so getReceiveTime never returns null.
        receiveTime = dalex.getSendtime()!=null? dalex.getSendtime():"";
        index = mMessage.getIndexId();
        // This call runs last in the constructor, after mMessage is set but before any subclass
        // field initializers, so overrides may read mMessage.
        mMessageDetail = initMessage(dalex);
    }

    public MessageDALEx getMessageDalex() {
        return mMessage;
    }

    public String getRecordId(){
        return mMessage.getRecordid();
    }

    public String getEntityId(){
        return mMessage.getEntityid();
    }

    public void reSet(){
        // Reruns the subclass lookup against the same stored message, replacing the detail.
        // Subclass fields are updated only by whatever that override assigns.
        mMessageDetail = initMessage(mMessage);
    }

    protected abstract SqliteBaseDALEx initMessage(MessageDALEx dalex);

    public int getBelong(){
        return mMessage.getMessagetype();
    }

    public SqliteBaseDALEx getMessageDetail() {
        return mMessageDetail;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAbandon() {
        return abandon;
    }

    public void abandonThis(){
        abandon = true;
    }
}
