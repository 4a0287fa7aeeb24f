/*
 * Records, for each named data set, the time it was last refreshed, as INCREMENTNAME/REFRESHTIME
 * pairs. The public Refresh_* constants are the names stored in INCREMENTNAME. save upserts by
 * name using the base class's isExist, and queryByName reads one entry back, returning null when
 * none is found.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class RefreshUpdateDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	private String incrementname;
	private String refreshTime;

	private final static String INCREMENTNAME = "incrementname";
	private final static String REFRESHTIME = "Refreshtime";

	/**
	 * These strings are stored as INCREMENTNAME values, so changing one orphans any refresh time
	 * already saved under the old name.
	 */
	public final static String Refresh_Contact = "Refresh_contact";
	public final static String Refresh_MyCustomer = "Refresh_mycustomer";
	public final static String Refresh_SubCustomer = "Refresh_subcustomer";
	public final static String Refresh_MyBusiness = "Refresh_mybusiness";
	public final static String Refresh_SubBusiness = "Refresh_subbusiness";
	public final static String Refresh_Basicdatainfo = "Refresh_basicdatainfo";
	public final static String Refresh_MessageData = "Refresh_MessageData";
	public final static String Refresh_BusinessData = "Refresh_businessdata";
	public final static String Refresh_Incrementdata = "Refresh_incrementdata";

	/**
	 * Each call returns a new instance after making sure the table exists; a creation error is
	 * printed and ignored.
	 */
	public static RefreshUpdateDALEx get() {
		RefreshUpdateDALEx entity = null;
		if (null == entity) {
			EtionDB db = RefreshUpdateDALEx.getDB();
			entity = new RefreshUpdateDALEx();
			try {
				// 创建表
				entity.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	@Override
	protected void createTable(EtionDB db) {
		// Both columns are VARCHAR, so the refresh time is kept as whatever string the caller
		// supplied.
		if (!db.isTableExits(TABLE_NAME)) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id integer primary key autoincrement, "
					+ INCREMENTNAME + " VARCHAR," + REFRESHTIME + " VARCHAR )";
			db.creatTable(sql, TABLE_NAME);
		}
	}

	public ContentValues tranform2Values(RefreshUpdateDALEx entity) {
		ContentValues values = new ContentValues();
		values.put(INCREMENTNAME, entity.getIncrementname());
		values.put(REFRESHTIME, entity.getRefreshTime());
		return values;
	}

	public boolean setPropertyByCursor(RefreshUpdateDALEx entity, Cursor cursor) {
		try {
			if (null != cursor && !cursor.isClosed()) {
				entity.setIncrementname(cursor.getString(cursor.getColumnIndex(INCREMENTNAME)));
				entity.setRefreshtime(cursor.getString(cursor.getColumnIndex(REFRESHTIME)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Upserts by incrementname. The existence check runs inside the transaction begun here, and
	 * the finally block commits even if an exception was caught.
	 */
	public void save(RefreshUpdateDALEx entity) {
		EtionDB db = null;
		Cursor cursor = null;
		try {
			// 保存数据
			db = RefreshUpdateDALEx.getDB();
			db.getConnection().beginTransaction();
			ContentValues contentValues = tranform2Values(entity);
			// isExist comes from the base class and is given the column name and the value to
			// match.
			if (isExist(INCREMENTNAME, entity.getIncrementname())) {
				db.update(TABLE_NAME, contentValues, INCREMENTNAME + "=?", new String[] { entity.getIncrementname() });
			} else {
				db.save(TABLE_NAME, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is never assigned in this method, so this close does nothing.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			if (null != db) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}

	/**
	 * Returns null when the table is missing, no row matches or the query fails; only the first
	 * matching row is read.
	 */
	public RefreshUpdateDALEx queryByName(String id) {
		RefreshUpdateDALEx ex = null;
		Cursor cursor = null;
		try {
			EtionDB db = RefreshUpdateDALEx.getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select * from " + TABLE_NAME + "  where " + INCREMENTNAME + "=? ";
				cursor = db.find(sql, new String[] { id });
				if (null != cursor && cursor.moveToNext()) {
					ex = new RefreshUpdateDALEx();
					setPropertyByCursor(ex, cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ex;
	}

	public String getIncrementname() {
		return incrementname;
	}

	public void setIncrementname(String incrementname) {
		this.incrementname = incrementname;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Spelled setRefreshtime while the getter is getRefreshTime, so bean-style property lookups
	 * will not pair the two.
	 */
	public void setRefreshtime(String refreshtime) {
		this.refreshTime = refreshtime;
	}
}
