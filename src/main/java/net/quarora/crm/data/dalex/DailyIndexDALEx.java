/*
 * Keeps one row per distinct daily report date, with the date as primary key; queryReceiveDaily in
 * DailyDALEx reads these dates to page received reports. save writes the date of each given report
 * in one transaction. Dates already present are rewritten with the same value, so duplicates in
 * the input or across calls still leave one row per date.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

/**
 * 日报索引，抽离出所有的日报日期
 *
 */
public class DailyIndexDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;
	
	
	public static final String XWDATE = "xwdate";
	
	@DatabaseField(primaryKey = true,Type =  DatabaseField.FieldType.VARCHAR)
	private String xwdate;

	/**
	 * Creates a new instance and its table on every call. A failure is printed and the instance is
	 * still returned.
	 */
	public static DailyIndexDALEx get(){
		EtionDB db = getDB();
		DailyIndexDALEx instance = null;
		try {
			if (instance == null) {
				instance = new DailyIndexDALEx();
				instance.createTable(db);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	public void save(DailyDALEx[] dailys) {
		EtionDB db = null;
		Cursor cursor = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (DailyDALEx daily : dailys) {
				DailyIndexDALEx indexEntry = new DailyIndexDALEx();
				indexEntry.setXwdate(daily.getXwdate());
				
				ContentValues values = tranform2Values(indexEntry);
				if(isExist(XWDATE, daily.getXwdate())){
					db.update(TABLE_NAME, values, XWDATE+"=?", new String[]{daily.getXwdate()});
				}else{
					db.save(TABLE_NAME, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}		
		}
	}
	
	public ContentValues tranform2Values(DailyIndexDALEx dalex) {
		ContentValues values = new ContentValues();
		values.put(XWDATE, dalex.getXwdate());
		return values;
	}
	
	/**
	 * Returns true even when the cursor is null or closed and nothing was read; only an exception
	 * while reading gives false.
	 */
	public boolean setPropertyByCursor(DailyIndexDALEx dalex, Cursor cursor) {
		boolean flag = false;
		try {
			if (cursor != null && !cursor.isClosed()) {
				dalex.setXwdate(cursor.getString(cursor.getColumnIndex(XWDATE)));
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public String getXwdate() {
		return xwdate;
	}

	public void setXwdate(String xwdate) {
		this.xwdate = xwdate;
	}
	
	
	
	
}
