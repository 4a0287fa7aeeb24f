/*
 * Keeps a receive flag and a read flag for each message id, together with its message type.
 * updateReceiveStatus and updateReadStatus set one flag to 1 for a batch of ids in a single
 * transaction, and queryUndealMessageId lists the ids still unread. That query leaves out ids
 * found in the MessageUndealDALEx table, in the same way MessageDALEx filters its lists.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

import org.apache.commons.lang3.ArrayUtils;

public class MessageReceiveDALEx extends SqliteBaseDALEx {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key; it holds the same message id that MessageDALEx stores as recordid and the
	 * undeal table stores as msgid.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String msgid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
    private int receive;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
    private int read;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
    private int messagetype;

    public static final String MSGID = "msgid";
    public static final String MESSAGETYPE = "messagetype";


    /**
     * 单列
     *
     * @return
     */
    public static MessageReceiveDALEx get() {
        return SqliteDao.getDao(MessageReceiveDALEx.class);
    }
    
    /**
     * Builds a "?" list with one entry per id; for 2 ids it gives "?,?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Sets receive to 1 for every listed id, with the ids bound as arguments; rows that are not in
     * the table are left as they are.
     */
    public void updateReceiveStatus(List<String> msgid) {
        String ids = MSGID + " in(" + placeholders(msgid.size()) + ")";
        EtionDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = new ContentValues();
            values.put("receive",1);
            db.update(TABLE_NAME, values, ids, msgid.toArray(new String[msgid.size()]));
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reached whenever getDB succeeded, so the update is committed even after a caught
            // exception.
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }
    
    /**
     * Same batch pattern as updateReceiveStatus, but it sets the read column.
     */
    public void updateReadStatus(List<String> msgid) {
        String ids = MSGID + " in(" + placeholders(msgid.size()) + ")";
        EtionDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = new ContentValues();
            values.put("read",1);
            db.update(TABLE_NAME, values, ids, msgid.toArray(new String[msgid.size()]));
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }
    
    /**
     * Returns the ids with read 0 whose type is in belong, skipping ids present in the undeal
     * table; the list is empty if the table is missing or the query fails.
     */
    public List<String> queryUndealMessageId(int[] belong){
    	List<String> msgids = new ArrayList<String>();
    	
        // Inside the subquery the unqualified msgid resolves to the undeal table's column, so the
        // outer row is compared with it.
        String _condition = " not exists (select null from " + MessageUndealDALEx.get().getTableName() + " where " + TABLE_NAME + ".msgid = msgid) ";
        String sql = "select msgid from " + TABLE_NAME + " where "
                + "read = 0 and "
                + _condition
                + " and messagetype in (" + TextUtils.join(",", ArrayUtils.toObject(belong)) + ")";

        Cursor cursor = null;
        try {
        	EtionDB db = getDB();
        	if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find(sql, new String[0]);
                while(cursor!=null && cursor.moveToNext()){
                	msgids.add(cursor.getString(0));
                }
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return msgids;
    }
 
    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public int getReceive() {
        return receive;
    }

    public void setReceive(int receive) {
        this.receive = receive;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }
}
