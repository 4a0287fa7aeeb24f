/*
 * Stores business-scale rows (id, name, status) in SQLite, mapping columns by hand instead of
 * through the annotation-driven helpers. tranform2Values turns an object into column values for
 * save, and setPropertyByCursor copies the current cursor row back into an object for the two
 * queries. save replaces all rows on a caller-supplied database, queryAll returns status-1 rows,
 * and queryById finds one row by xwscaleid.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class ScaleDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	/*
	 * 物理列名
	 */
	public static final String XWSCALEID = "xwscaleid";
	public static final String XWSCALENAME = "xwscalename";
	public static final String XWSTATUS = "xwstatus";

	/*
	 * 类变量
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwscaleid;//规模id,物理id
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwscalename;//规模名称
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwstatus;//状态
	
	public ScaleDALEx() {
	}
	
	public static ScaleDALEx get(){
		return SqliteDao.getDao(ScaleDALEx.class);
	}
	
	/**
	 * Opens no transaction itself: rows are deleted first and then inserted one by one, and any
	 * exception stops the loop and is only printed.
	 */
	public void save(ScaleDALEx[] list, EtionDB db) {
		try {

			db.execSQL("delete from " + TABLE_NAME);
			for (ScaleDALEx dalex : list) {
				ContentValues values = tranform2Values(dalex);
				db.save(TABLE_NAME, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	
	
	/**
	 * Returns null if the table is missing, nothing matches, or the query throws. The boolean from
	 * setPropertyByCursor is not checked, so a failed read still returns the object with whatever
	 * fields were set.
	 */
	public ScaleDALEx queryById(String id) {
		ScaleDALEx dalex = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " where xwscaleid =? ", new String[] { id });
				if (cursor != null && cursor.moveToNext()) {
					dalex = new ScaleDALEx();
					setPropertyByCursor(dalex, cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dalex;

	}
	
	
	
	public List<ScaleDALEx> queryAll() {
		List<ScaleDALEx> list = new ArrayList<ScaleDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " where xwstatus =1 ", new String[0]);
				// An exception part-way through returns the rows added before it, and a missing
				// table returns an empty list.
				while (cursor != null && cursor.moveToNext()) {
					ScaleDALEx dalex = new ScaleDALEx();
					setPropertyByCursor(dalex, cursor);
					list.add(dalex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}


	/**
	 * Reads its values from the argument, not from this, so any instance can convert any other.
	 */
	public ContentValues tranform2Values(ScaleDALEx dalex) {
		ContentValues values = new ContentValues();
		values.put(XWSCALEID, dalex.getXwscaleid());
		values.put(XWSCALENAME, dalex.getXwscalename());
		values.put(XWSTATUS, dalex.getXwstatus());
		return values;
	}
	

	/**
	 * Leaves dalex untouched and returns true when the cursor is null or closed. It returns false
	 * only when a read throws, by which point earlier setters may already have run.
	 */
	public boolean setPropertyByCursor(ScaleDALEx dalex, Cursor cursor) {
		boolean result = true;
		try {
			if(cursor!=null && !cursor.isClosed()){
				dalex.setXwscaleid(cursor.getString(cursor.getColumnIndex(XWSCALEID)));
				dalex.setXwscalename(cursor.getString(cursor.getColumnIndex(XWSCALENAME)));
				dalex.setXwstatus(cursor.getInt(cursor.getColumnIndex(XWSTATUS)));
			}
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
		}
		return result;
	}
	
	public int getXwstatus() {
		return xwstatus;
	}

	public void setXwstatus(int xwstatus) {
		this.xwstatus = xwstatus;
	}

	public String getXwscalename() {
		return xwscalename;
	}

	public void setXwscalename(String xwscalename) {
		this.xwscalename = xwscalename;
	}

	public String getXwscaleid() {
		return xwscaleid;
	}

	public void setXwscaleid(String xwscaleid) {
		this.xwscaleid = xwscaleid;
	}

	
}
