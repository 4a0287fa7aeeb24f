package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

/**
 * Records, per increment name (e.g. "update_contact"), the time of the last incremental sync; the
 * time is sent back to the server so that it answers only what changed since. One row per name
 * is kept by save.
 */
public class IncUpdateDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	private String incrementname;
	private String updatetime;

	/**
	 * Used both in the CREATE statement and in the cursor reads, so renaming one of them needs
	 * both places to agree.
	 */
	private final static String INCREMENTNAME = "incrementname";
	private final static String UPDATETIME = "updatetime";

	/**
	 * A new instance is made on every call, so callers can fill it as the row to save.
	 */
	public static IncUpdateDALEx get() {
		EtionDB db = IncUpdateDALEx.getDB();
		IncUpdateDALEx entity = new IncUpdateDALEx();
		try {
			// 创建表
			entity.createTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	protected void createTable(EtionDB db) {
		if (!db.isTableExits(TABLE_NAME)) {
			// The table is defined here by hand with its own autoincrement id. Nothing in the
			// schema makes incrementname unique; only save keeps it to one row.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id integer primary key autoincrement, "
					+ INCREMENTNAME + " VARCHAR," + UPDATETIME + " VARCHAR )";
			db.creatTable(sql, TABLE_NAME);
		}
	}

	public ContentValues tranform2Values(IncUpdateDALEx entity) {
		ContentValues values = new ContentValues();
		values.put(INCREMENTNAME, entity.getIncrementname());
		values.put(UPDATETIME, entity.getUpdatetime());
		return values;
	}

	public boolean setPropertyByCursor(IncUpdateDALEx entity, Cursor cursor) {
		try {
			if (null != cursor && !cursor.isClosed()) {
				entity.setIncrementname(cursor.getString(cursor.getColumnIndex(INCREMENTNAME)));
				// getColumnIndex gives -1 for a missing column, which makes getString fail. That
				// is caught, and false is returned.
				entity.setUpdatetime(cursor.getString(cursor.getColumnIndex(UPDATETIME)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void save(IncUpdateDALEx entity) {
		EtionDB db = null;
		try {
			// 保存数据
			db = IncUpdateDALEx.getDB();
			db.getConnection().beginTransaction();
			ContentValues contentValues = tranform2Values(entity);
			// Update or insert keyed on increment name keeps at most one row per name.
			if (isExist(INCREMENTNAME, entity.getIncrementname())) {
				db.update(TABLE_NAME, contentValues, INCREMENTNAME + "=?", new String[] { entity.getIncrementname() });
			} else {
				db.save(TABLE_NAME, contentValues);
			}
			// Marked successful only after the write. An exception skips this line, so
			// endTransaction in the finally block rolls the write back.
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				// db stays null when getDB threw before any transaction began, so there is nothing
				// to end.
				db.getConnection().endTransaction();
			}
		}
	}

	/**
	 * Returns null when the table or row is missing; only the first match is read.
	 */
	public IncUpdateDALEx queryByName(String name) {
		IncUpdateDALEx ex = null;
		Cursor cursor = null;
		try {
			EtionDB db = IncUpdateDALEx.getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select * from " + TABLE_NAME + "  where " + INCREMENTNAME + "=? ";
				cursor = db.find(sql, new String[] { name });
				if (null != cursor && cursor.moveToNext()) {
					ex = new IncUpdateDALEx();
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

	/**
	 * The last update time saved under name; "" when there is none, which asks the server for
	 * everything.
	 */
	public String getTimeByName(String name) {
		IncUpdateDALEx ex = queryByName(name);
		// A stored row with a null time also gives "".
		return ex == null || ex.getUpdatetime() == null ? "" : ex.getUpdatetime();
	}

	public String getIncrementname() {
		return incrementname;
	}

	public void setIncrementname(String incrementname) {
		this.incrementname = incrementname;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
