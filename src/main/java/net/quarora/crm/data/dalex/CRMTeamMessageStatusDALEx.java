package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * U客团队消息的本地状态：是否已读，是否仍在消息列表中显示
 */
public class CRMTeamMessageStatusDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String XWCRMMESSAGEID = "xwcrmmessageid";
	public static final String XWREAD = "xwread";
	public static final String XWENABLE = "xwenable";

	/** 团队消息id（CRMTeamDALEx 的 xwcrmteamid） */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String xwcrmmessageid;

	/** 是否已读：1已读 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwread;

	/** 是否在消息列表中显示：1显示 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwenable;

	public static CRMTeamMessageStatusDALEx get() {
		return SqliteDao.getDao(CRMTeamMessageStatusDALEx.class);
	}

	/**
	 * 保存状态：存在则更新，否则插入
	 */
	public void save(final List<CRMTeamMessageStatusDALEx> list) {
		if (list == null) {
			return;
		}
		operatorWithTransaction(new OnTransactionListener() {
			@Override
			public boolean onTransaction(EtionDB db) {
				for (CRMTeamMessageStatusDALEx status : list) {
					ContentValues values = status.tranform2Values();
					if (isExist(XWCRMMESSAGEID, status.getXwcrmmessageid())) {
						db.update(TABLE_NAME, values, XWCRMMESSAGEID + "=?", new String[]{status.getXwcrmmessageid()});
					} else {
						db.save(TABLE_NAME, values);
					}
				}
				return true;
			}
		});
	}

	/**
	 * 未读且仍显示的消息数
	 */
	public int countNew() {
		return count("select count(*) from " + TABLE_NAME + " where " + XWREAD + "=0 and " + XWENABLE + "=1");
	}

	/**
	 * 仍显示的消息数
	 */
	public int countEnable() {
		return count("select count(*) from " + TABLE_NAME + " where " + XWENABLE + "=1");
	}

	/**
	 * 全部标为已读
	 */
	public void updateReadStatus() {
		updateAll(XWREAD, 1);
	}

	/**
	 * 全部从消息列表移除
	 */
	public void undateEnableStatus() {
		updateAll(XWENABLE, 0);
	}

	private void updateAll(String column, int value) {
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				ContentValues values = new ContentValues();
				values.put(column, value);
				db.update(TABLE_NAME, values, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int count(String sql) {
		int count = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find(sql, null);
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

	public String getXwcrmmessageid() {
		return xwcrmmessageid;
	}

	public void setXwcrmmessageid(String xwcrmmessageid) {
		this.xwcrmmessageid = xwcrmmessageid;
	}

	public int getXwread() {
		return xwread;
	}

	public void setXwread(int xwread) {
		this.xwread = xwread;
	}

	public int getXwenable() {
		return xwenable;
	}

	public void setXwenable(int xwenable) {
		this.xwenable = xwenable;
	}
}
