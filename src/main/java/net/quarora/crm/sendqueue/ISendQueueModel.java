/*
 * Defines the contract for an item that can be queued for sending. It also defines two code
 * lookups: Status maps an int code to a send state with a display message, and ModelClazz maps an
 * int code to the data class behind an item. SendQueueHandler drives each item through
 * changeStatus and sendMessage.
 */
package net.quarora.crm.sendqueue;

import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public interface ISendQueueModel {

    enum Status{
        Waiting(0,"待发送"), Sending(1,"发送中"), Success(2,"发送成功"), Failed(3,"发送失败");
        public int code;
        public String message;
        Status(int code,String message) {
            this.code = code;
            this.message = message;
        }
        /**
         * Unknown codes fall back to Waiting, so a stored code outside 0..3 is treated as not yet
         * sent; for example, match(7) returns Waiting.
         */
        public static Status match(int code){
            for(Status status : values()){
                if (code == status.code) return status;
            }
            return Waiting;
        }

        /**
         * Returns an empty string, not null, for a code with no matching status.
         */
        public static String getMessage(int code){
            for (Status status : values()){
                if (code == status.code) return status.message;
            }
            return "";
        }

    }

    enum ModelClazz{
        CheckIn(0, AttendanceDALEx.class),
        ChatMessage(1,ChatMessageDALEx.class),
        BusinessDynamic(2, BizDynamicDALEx.class),
        CustomerDynamic(3, CustomerDynamicDALEx.class);

        public Class<? extends SqliteBaseDALEx> clazz;
        public int code;

        ModelClazz(int code,Class<? extends SqliteBaseDALEx> clazz) {
            this.clazz = clazz;
            this.code = code;
        }

        /**
         * Unlike Status.match, this returns null for an unknown code, so callers must check the
         * result before using the class.
         */
        public static Class<? extends SqliteBaseDALEx> match(int code){
            for(ModelClazz mc : values()){
                if (code == mc.code) return mc.clazz;
            }
            return null;
        }

    }


    /**
     * SendQueueHandler marks the item Success on true and Failed on false.
     */
    boolean sendMessage();

    void resendMessage();

    String getLabel();

    void setPriority();

    void saveSendQueue();

    void changeStatus(ISendQueueModel.Status status);

    void deleteMessage();

    String getSendtime();

    Status getStatus();

}
