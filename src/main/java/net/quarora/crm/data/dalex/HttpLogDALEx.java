/*
 * Keeps a log of HTTP calls (api name, method, arguments, response code and message, request time
 * and request id) as text rows in a SQLite table it creates on first use. get() returns a new
 * instance after making sure the table exists, and tranform2Values and setPropertyByCursor
 * translate between fields and the columns named by the constants. The single-record save always
 * inserts, while the list save updates rows whose requestId already exists and inserts otherwise.
 * queryAll returns every row, newest first by requestTime, and queryById looks one up by
 * requestId.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class HttpLogDALEx extends SqliteBaseDALEx{
	private static final long serialVersionUID = 1L;
	private static final String REQUESTID = "requestId";
	private static final String APINAME = "apiname";
	private static final String METHOD = "method";
	private static final String RESPONSECODE = "responseCode";
	private static final String RESPONSEMESSAGE = "responseMessage";
	private static final String REQUESTTIME = "requestTime";
	private static final String ARGS = "args";
	
	private String apiname;
	private String args;
	private String method;
	private String responseCode;
	private String responseMessage;
	private String requestTime;
	private String requestId;
	
	@Override
	protected void createTable(EtionDB mDB) {
		// Once the table exists this is skipped, so columns added here later never reach a table
		// that already exists.
		if (!mDB.isTableExits(TABLE_NAME)) {
			String cthTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id integer primary key autoincrement, "
					+ REQUESTID + " VARCHAR,"
					+ APINAME + " VARCHAR,"
					+ METHOD + " VARCHAR,"
					+ RESPONSECODE + " VARCHAR,"
					+ RESPONSEMESSAGE + " VARCHAR,"
					+ REQUESTTIME + " VARCHAR,"
					+ ARGS + " VARCHAR "
					+ " )";
			mDB.creatTable(cthTable, TABLE_NAME);
		}
	}
	
	/**
	 * Builds a new instance on each call; an exception from createTable is printed and the
	 * instance is still returned.
	 */
	public static HttpLogDALEx get() {
		HttpLogDALEx dalEx = null;
		if (dalEx == null) {
			EtionDB mDB = getDB();
			dalEx = new HttpLogDALEx();
			try {
				dalEx.createTable(mDB);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dalEx;
	}
	
	
	/**
	 * 将对象转换为ContentValues
	 * 
	 * @param dalex
	 * @return
	 */
	public ContentValues tranform2Values(HttpLogDALEx dalex) {
		// Keys are the column constants and must match createTable; the autoincrement id column is
		// left for SQLite to fill.
		ContentValues values = new ContentValues();
		values.put(APINAME, dalex.getApiname());
		values.put(METHOD, dalex.getMethod());
		values.put(RESPONSECODE, dalex.getResponseCode());
		values.put(RESPONSEMESSAGE, dalex.getResponseMessage());
		values.put(REQUESTTIME, dalex.getRequestTime());
		values.put(REQUESTID, dalex.getRequestId());
		values.put(ARGS, dalex.getArgs());
		return values;
	}

	/**
	 * 将Cursor转换为HttpLogDALEx
	 * 
	 * @param dalex
	 * @param cursor
	 * @return boolean
	 */
	public boolean setPropertyByCursor(HttpLogDALEx dalex, Cursor cursor) {
		// Fills dalex from the cursor's current row, so the caller must position the cursor first;
		// true is returned also for a null or closed cursor, and false when a column read throws.
		boolean flag = false;
		try {
			if (cursor != null && !cursor.isClosed()) {
				dalex.setApiname(cursor.getString(cursor.getColumnIndex(APINAME)));
				dalex.setMethod(cursor.getString(cursor.getColumnIndex(METHOD)));
				dalex.setResponseCode(cursor.getString(cursor.getColumnIndex(RESPONSECODE)));
				dalex.setResponseMessage(cursor.getString(cursor.getColumnIndex(RESPONSEMESSAGE)));
				dalex.setRequestTime(cursor.getString(cursor.getColumnIndex(REQUESTTIME)));
				dalex.setRequestId(cursor.getString(cursor.getColumnIndex(REQUESTID)));
				dalex.setArgs(cursor.getString(cursor.getColumnIndex(ARGS)));
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Inserts without checking requestId, so calling it twice with the same id leaves two rows,
	 * which queryById then resolves to the last one read.
	 */
	public void save(HttpLogDALEx dalex) {
		EtionDB mDB = null;
		Cursor cursor = null;
		try {
			mDB = getDB();
			mDB.getConnection().beginTransaction();
			ContentValues values = tranform2Values(dalex);
			mDB.save(TABLE_NAME, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// The transaction is marked successful and ended whenever a database was obtained,
			// even after an exception.
			if (mDB != null) {
				mDB.getConnection().setTransactionSuccessful();
				mDB.getConnection().endTransaction();
			}
		}
	}
	
	public List<HttpLogDALEx> queryAll(){
		List<HttpLogDALEx> list = new ArrayList<HttpLogDALEx>();
		Cursor cursor = null;
		try {
			EtionDB mDB = getDB();
			if (mDB.isTableExits(TABLE_NAME)) {
				// SQLite's datetime() parses requestTime as a date string; values it cannot parse
				// yield NULL, which sorts after all dates in descending order, so such rows come
				// last.
				cursor = mDB.find("select * from " + TABLE_NAME+" order by datetime("+REQUESTTIME+") desc ", new String[]{});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						HttpLogDALEx dalex = new HttpLogDALEx();
						setPropertyByCursor(dalex, cursor);
						list.add(dalex);
					}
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
	 * Every matching row overwrites dalex, so with duplicates the last row read wins; null means
	 * no match, no table, or an error.
	 */
	public HttpLogDALEx queryById(String requestId){
		Cursor cursor = null;
		HttpLogDALEx dalex = null;
		try {
			EtionDB mDB = getDB();
			if (mDB.isTableExits(TABLE_NAME)) {
				cursor = mDB.find("select * from " + TABLE_NAME
						+ " where "+REQUESTID+"=?", new String[]{requestId});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						dalex = new HttpLogDALEx();
						setPropertyByCursor(dalex, cursor);
					}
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
	
	/**
	 * Each record is looked up by requestId inside one shared transaction; a hit updates every row
	 * with that id, and a miss inserts a new row.
	 */
	public void save(List<HttpLogDALEx> list) {
		EtionDB mDB = null;
		try {
			mDB = getDB();
			mDB.getConnection().beginTransaction();
			for (HttpLogDALEx dalex : list) {
				ContentValues values = tranform2Values(dalex);
				Cursor cursor  = null;
				// The inner try limits a failing record to a printed stack trace, so the loop goes
				// on with the next record, and it closes that record's cursor each time.
				try {
					cursor = mDB.find("select * from  " + TABLE_NAME+" where "+REQUESTID +"=? ",new String[] { dalex.getRequestId() });
					if (cursor != null && cursor.moveToNext()) {
						mDB.update(TABLE_NAME, values, REQUESTID+"=?",new String[] { dalex.getRequestId() });
					} else {
						mDB.save(TABLE_NAME, values);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(cursor!=null && !cursor.isClosed()){
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDB != null) {
				mDB.getConnection().setTransactionSuccessful();
				mDB.getConnection().endTransaction();
			}
		}
	}
	
	public String getApiname() {
		return apiname;
	}
	public void setApiname(String apiname) {
		this.apiname = apiname;
	}
	public String getArgs() {
		return args;
	}
	public void setArgs(String args) {
		this.args = args;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	public String getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
}
