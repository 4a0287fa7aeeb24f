/*
 * Stores user feedback records (a type, text content and up to three image strings, keyed by
 * feedbackid) in a SQLite table the class creates itself. get() builds an instance and makes sure
 * the table exists. tranform2Values and setPropertyByCursor map between the fields and the columns
 * named by the string constants, and save and queryById use those two mappings for writes and
 * reads. Saving is an upsert on feedbackid, so a record saved twice with the same id ends up as
 * one row.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class FeedbackDALEx extends SqliteBaseDALEx{
	private static final long serialVersionUID = 1L;
	private static final String FEEDBACKID = "feedbackid";
	private static final String FEEDBACKTYPE = "feedbacktype";
	private static final String CONTENT = "content";
	private static final String IMAGE1 = "image1";
	private static final String IMAGE2 = "image2";
	private static final String IMAGE3 = "image3";
	
	/**
	 * Public labels for feedback categories; nothing in this class checks that feedbacktype holds
	 * one of them.
	 */
	public static final String FeedbackType_Bug = "程序报错";
	public static final String FeedbackType_Improve = "现有功能改进";
	public static final String FeedbackType_Suggest = "新功能建议";
	public static final String FeedbackType_OtherBug = "其他";
	
	private String feedbackid;
	private String feedbacktype;
	private String content;
	private String image1;
	private String image2;
	private String image3;
	

	@Override
	protected void createTable(EtionDB mDB) {
		// The existence check skips creation once the table is present, so adding a column
		// constant here does not change a table that already exists on a device.
		if (!mDB.isTableExits(TABLE_NAME)) {
			String cthTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id integer primary key autoincrement, "
					+ FEEDBACKID + " VARCHAR,"
					+ FEEDBACKTYPE + " VARCHAR,"
					+ CONTENT + " VARCHAR,"
					+ IMAGE1 + " VARCHAR,"
					+ IMAGE2 + " VARCHAR,"
					+ IMAGE3 + " VARCHAR "
					+ " )";
			mDB.creatTable(cthTable, TABLE_NAME);
		}
	}
	
	/**
	 * Returns a new instance on every call, creating the table first if needed; a failure in
	 * createTable is printed and the instance is still returned.
	 */
	public static FeedbackDALEx get() {
		FeedbackDALEx dalEx = null;
		if (dalEx == null) {
			EtionDB mDB = getDB();
			dalEx = new FeedbackDALEx();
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
	public ContentValues tranform2Values(FeedbackDALEx dalex) {
		ContentValues values = new ContentValues();
		values.put(FEEDBACKID, dalex.getFeedbackid());
		values.put(FEEDBACKTYPE, dalex.getFeedbacktype());
		values.put(CONTENT, dalex.getContent());
		values.put(IMAGE1, dalex.getImage1());
		values.put(IMAGE2, dalex.getImage2());
		values.put(IMAGE3, dalex.getImage3());
		return values;
	}

	/**
	 * 将Cursor转换为FeedbackDALEx
	 * 
	 * @param dalex
	 * @param cursor
	 * @return boolean
	 */
	public boolean setPropertyByCursor(FeedbackDALEx dalex, Cursor cursor) {
		// Reads only the cursor's current row, so the caller must have moved it onto a row first;
		// returns true also when the cursor is null or closed, leaving dalex untouched, and false
		// if a column lookup or read throws.
		boolean flag = false;
		try {
			if (cursor != null && !cursor.isClosed()) {
				dalex.setFeedbacktype(cursor.getString(cursor.getColumnIndex(FEEDBACKTYPE)));
				dalex.setFeedbackid(cursor.getString(cursor.getColumnIndex(FEEDBACKID)));
				dalex.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				dalex.setImage1(cursor.getString(cursor.getColumnIndex(IMAGE1)));
				dalex.setImage2(cursor.getString(cursor.getColumnIndex(IMAGE2)));
				dalex.setImage3(cursor.getString(cursor.getColumnIndex(IMAGE3)));
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	public void save(FeedbackDALEx dalex) {
		EtionDB mDB = null;
		try {
			mDB = getDB();
			mDB.getConnection().beginTransaction();
			ContentValues values = tranform2Values(dalex);
			// A row with this feedbackid is updated in place; otherwise a new row is inserted,
			// which keeps one row per id.
			boolean checked = isExist(FEEDBACKID, dalex.getFeedbackid());
			if (checked) {
				mDB.update(TABLE_NAME, values, FEEDBACKID + "=?", new String[] { dalex.getFeedbackid() });
			} else {
				mDB.save(TABLE_NAME, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Whenever a database was obtained, the transaction is marked successful and ended
			// here, so it is closed even after an exception.
			if (mDB != null) {
				mDB.getConnection().setTransactionSuccessful();
				mDB.getConnection().endTransaction();
			}
		}
	}

	/**
	 * Same upsert as the single save, but all records share one transaction; an exception stops
	 * the loop, and records handled before it stay written.
	 */
	public void save(FeedbackDALEx[] list) {
		EtionDB mDB = null;
		try {
			mDB = getDB();
			mDB.getConnection().beginTransaction();
			for (FeedbackDALEx dalex : list) {
				ContentValues values = tranform2Values(dalex);
				boolean checked = isExist(FEEDBACKID, dalex.getFeedbackid());
				if (checked) {
					mDB.update(TABLE_NAME, values, FEEDBACKID + "=?", new String[] { dalex.getFeedbackid() });
				} else {
					mDB.save(TABLE_NAME, values);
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
	
	public FeedbackDALEx queryById(String id){
		Cursor cursor = null;
		FeedbackDALEx dalex = null;
		try {
			EtionDB mDB = getDB();
			if (mDB.isTableExits(TABLE_NAME)) {
				cursor = mDB.find("select * from " + TABLE_NAME
						+ " where "+FEEDBACKID+"=?", new String[]{id});
				if (cursor != null) {
					// If several rows share the id, each one overwrites dalex, so the last row
					// read is returned; null means no match, no table, or an error.
					while (cursor.moveToNext()) {
						dalex = new FeedbackDALEx();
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
	
	public String getFeedbackid() {
		return feedbackid;
	}
	public void setFeedbackid(String feedbackid) {
		this.feedbackid = feedbackid;
	}
	public String getFeedbacktype() {
		return feedbacktype;
	}
	public void setFeedbacktype(String feedbacktype) {
		this.feedbacktype = feedbacktype;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage1() {
		return image1;
	}
	public void setImage1(String image1) {
		this.image1 = image1;
	}
	public String getImage2() {
		return image2;
	}
	public void setImage2(String image2) {
		this.image2 = image2;
	}
	public String getImage3() {
		return image3;
	}
	public void setImage3(String image3) {
		this.image3 = image3;
	}
}
