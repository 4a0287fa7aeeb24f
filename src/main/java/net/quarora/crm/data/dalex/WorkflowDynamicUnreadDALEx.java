/*
 * Keeps workflow pushes not yet seen, one row per record id. save parses the push's key1 into
 * record id, entity id and message type, then upserts through saveOrUpdate, so a repeated record
 * id updates rather than duplicates. countUnread counts every row and clearAll deletes them all; a
 * missing table makes the count 0 and clearing a no-op.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 未读的审批动态（审批推送），打开审批列表时全部清除
 */
public class WorkflowDynamicUnreadDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/** 消息记录id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String recordid;

	/** 审批id */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;

	/** 通知类型：9同意，10转交，11拒绝 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int messagetype;

	/** 通知标题 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String title;

	/**
	 * The receive time is copied from the push as text.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String receiveTime;

	public static WorkflowDynamicUnreadDALEx get() {
		return SqliteDao.getDao(WorkflowDynamicUnreadDALEx.class);
	}

	/**
	 * Keeps the workflow push as unread. Its key1 is "type,recordid,entityid,messagetype,...";
	 * a push without a record id is not kept.
	 */
	public void save(PushMessageDALEx push) {
		// Nothing is saved without a push, its custom content or its key1.
		if (push == null || push.getCustom_content() == null || push.getCustom_content().key1 == null) {
			return;
		}
		// Example: key1 "7,r1,e1,9" gives record id r1, entity id e1 and message type 9; part 0 is
		// not stored.
		String[] body = push.getCustom_content().key1.split(",");
		// Fewer than three parts means no entity id, and the push is dropped.
		if (body.length < 3) {
			return;
		}
		WorkflowDynamicUnreadDALEx unread = new WorkflowDynamicUnreadDALEx();
		unread.setRecordid(body[1]);
		unread.setEntityid(body[2]);
		// The message type is optional; when it is missing or unreadable it stays 0.
		if (body.length > 3) {
			try {
				// split does not trim, so a space after a comma would otherwise break the number
				// parse.
				unread.setMessagetype(Integer.valueOf(body[3].trim()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		unread.setTitle(push.getTitle());
		unread.setReceiveTime(push.getReceiveTime());
		unread.saveOrUpdate();
	}

	/**
	 * 未读审批动态数
	 */
	public int countUnread() {
		int count = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				// Counts every row, whatever its message type.
				cursor = db.find("select count(*) from " + TABLE_NAME, null);
				if (cursor != null && cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	public void clearAll() {
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				// A null where clause deletes every row and keeps the table.
				db.delete(TABLE_NAME, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public int getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
}
