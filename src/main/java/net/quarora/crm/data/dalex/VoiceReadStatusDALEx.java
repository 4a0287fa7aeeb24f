/*
 * Records, per voice message id, whether it has been listened to. updateReadStatus upserts a row
 * with status 1 through saveOrUpdate, and isReaded counts rows with that id and status 1. Because
 * msgid is the primary key, isReaded answers only 1 or 0, and any error leaves it at 0.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

/**
 * 收到的语音消息是否已听过，以消息id为主键
 */
public class VoiceReadStatusDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String MSGID = "msgid";
	public static final String STATUS = "status";

	/** 语音消息id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String msgid;

	/** 0未听，1已听 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int status;

	/**
	 * A new instance on every call, with the table created.
	 */
	public static VoiceReadStatusDALEx get() {
		VoiceReadStatusDALEx dalex = new VoiceReadStatusDALEx();
		try {
			// A failure here is only printed and the instance is still returned; isReaded then
			// finds no table and answers 0.
			dalex.createTable(getDB());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dalex;
	}

	/**
	 * 标为已听
	 */
	public void updateReadStatus(String msgid) {
		// A fresh row is filled instead of this instance, so the getter's own fields stay
		// untouched; saveOrUpdate updates the row keyed by msgid when it exists and inserts it
		// otherwise.
		VoiceReadStatusDALEx dalex = new VoiceReadStatusDALEx();
		dalex.setMsgid(msgid);
		dalex.setStatus(1);
		dalex.saveOrUpdate();
	}

	/**
	 * 1 when the voice message was listened to, else 0 (also when it is not recorded).
	 */
	public int isReaded(String msgid) {
		int count = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			// Without the table the count stays 0 rather than the query failing.
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select count(*) from " + TABLE_NAME + " where " + MSGID + "=? and " + STATUS + "=1",
						new String[]{msgid});
				if (cursor != null && cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor after an exception as well.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
