package net.quarora.crm.data.dalex;

import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 每个聊天（私聊为对方用户编号，群聊为群组id）的未读消息数
 */
public class ChatUnreadDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String CHATERID = "chaterid";
	public static final String UNREAD = "unread";

	/** 私聊对方的用户编号或群组id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String chaterid;

	/** 未读数 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int unread;

	public static ChatUnreadDALEx get() {
		return SqliteDao.getDao(ChatUnreadDALEx.class);
	}

	/**
	 * 未读数加一
	 */
	public void increaseUnread(String chaterid) {
		increaseUnread(chaterid, 1);
	}

	/**
	 * 未读数加 count
	 */
	public void increaseUnread(final String chaterid, final int count) {
		operatorWithTransaction(new OnTransactionListener() {
			@Override
			public boolean onTransaction(EtionDB db) {
				if (isExist(CHATERID, chaterid)) {
					db.getConnection().execSQL("update " + TABLE_NAME + " set " + UNREAD + "=" + UNREAD + "+? where "
							+ CHATERID + "=?", new Object[]{count, chaterid});
				} else {
					ChatUnreadDALEx dalex = new ChatUnreadDALEx();
					dalex.setChaterid(chaterid);
					dalex.setUnread(count);
					db.save(TABLE_NAME, dalex.tranform2Values());
				}
				return true;
			}
		});
	}

	public int getChatUnread(String chaterid) {
		return count("select " + UNREAD + " from " + TABLE_NAME + " where " + CHATERID + "=?", new String[]{chaterid});
	}

	public void clearUnread(String chaterid) {
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				db.delete(TABLE_NAME, CHATERID + "=?", new String[]{chaterid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 所有聊天的未读数之和
	 */
	public int countUnread() {
		return count("select sum(" + UNREAD + ") from " + TABLE_NAME, null);
	}

	private int count(String sql, String[] args) {
		int count = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find(sql, args);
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

	public String getChaterid() {
		return chaterid;
	}

	public void setChaterid(String chaterid) {
		this.chaterid = chaterid;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
