/*
 * Stores competitor records in a SQLite table with a mapping written by hand instead of field
 * annotations. get makes a new instance and creates the table if it is missing. tranform2Values
 * turns an object into a row and setPropertyByCursor turns a row back into an object, and both use
 * the same column constants as the CREATE TABLE statement. The single save always passes the
 * values to db.save. The list save looks up each competitor id and either saves or updates it.
 * Queries return all rows, or the first row matching a competitor id.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CompetitorDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names shared by the CREATE TABLE statement, the ContentValues keys and the cursor
	 * lookups. A change here must agree with the columns an existing table already has, because
	 * createTable never alters a table that exists.
	 */
	private static final String XWCOMPETITORID = "xwcompetitorid";
	private static final String XWCOMPETITORNAME = "xwcompetitorname";
	private static final String XWADDRES = "xwaddres";
	private static final String XWWEBSITE = "xwwebsite";
	private static final String XWPROVINCECITY = "xwprovincecity";
	private static final String XWSCALE = "xwscale";
	private static final String XWCREATEBY = "xwcreateby";
	private static final String XWCREATYNAME = "xwcreatyname";
	private static final String XWCREATETIME = "xwcreatetime";
	private static final String XWDESC = "xwdesc";
	private static final String XWHEADPHOTO = "xwheadphoto";
	private static final String XWSTATUS = "xwstatus";

	private String xwcompetitorid;

	private String xwcompetitorname;
	private String xwaddres;
	private String xwwebsite;
	private String xwprovincecity;
	private String xwscale;
	private int xwcreateby;
	private String xwcreatyname;
	private String xwcreatetime;
	private String xwdesc;
	private String xwheadphoto;
	private int xwstatus;

	public String getXwcompetitorid() {
		return xwcompetitorid;
	}
	public void setXwcompetitorid(String xwcompetitorid) {
		this.xwcompetitorid = xwcompetitorid;
	}
	public String getXwcompetitorname() {
		return xwcompetitorname;
	}
	public void setXwcompetitorname(String xwcompetitorname) {
		this.xwcompetitorname = xwcompetitorname;
	}
	public String getXwaddres() {
		return xwaddres;
	}
	public void setXwaddres(String xwaddres) {
		this.xwaddres = xwaddres;
	}
	public String getXwwebsite() {
		return xwwebsite;
	}
	public void setXwwebsite(String xwwebsite) {
		this.xwwebsite = xwwebsite;
	}
	public String getXwprovincecity() {
		return xwprovincecity;
	}
	public void setXwprovincecity(String xwprovincecity) {
		this.xwprovincecity = xwprovincecity;
	}
	public String getXwscale() {
		return xwscale;
	}
	public void setXwscale(String xwscale) {
		this.xwscale = xwscale;
	}
	public int getXwcreateby() {
		return xwcreateby;
	}
	public void setXwcreateby(int xwcreateby) {
		this.xwcreateby = xwcreateby;
	}



	public String getXwcreatyname() {
		return xwcreatyname;
	}
	public void setXwcreatyname(String xwcreatyname) {
		this.xwcreatyname = xwcreatyname;
	}
	public String getXwcreatetime() {
		return xwcreatetime;
	}
	public void setXwcreatetime(String xwcreatetime) {
		this.xwcreatetime = xwcreatetime;
	}
	public String getXwdesc() {
		return xwdesc;
	}
	public void setXwdesc(String xwdesc) {
		this.xwdesc = xwdesc;
	}
	public String getXwheadphoto() {
		return xwheadphoto;
	}
	public void setXwheadphoto(String xwheadphoto) {
		this.xwheadphoto = xwheadphoto;
	}
	public int getXwstatus() {
		return xwstatus;
	}
	public void setXwstatus(int xwstatus) {
		this.xwstatus = xwstatus;
	}
	/**
	 * Each call builds a fresh instance and makes sure the table exists. If table creation throws,
	 * the error is printed and the instance is still returned.
	 */
	public static CompetitorDALEx get() {
		CompetitorDALEx dalx = null;
		if (dalx == null) {
			EtionDB db = getDB();
			dalx = new CompetitorDALEx();
			try {
				dalx.createTable(db);
			} catch (Exception e) {
             e.printStackTrace();
			}
		}
		return dalx;
	}
	@Override
	protected void createTable(EtionDB db) {
		if (!db.isTableExits(TABLE_NAME)) {
			db.creatTable("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (id integer primary key autoincrement, "+
							XWCOMPETITORID +" VARCHAR,"+XWCOMPETITORNAME+" VARCHAR,"+XWADDRES+" VARCHAR,"+XWWEBSITE+" VARCHAR,"
							+XWPROVINCECITY+" VARCHAR,"+XWSCALE+" VARCHAR,"+XWCREATEBY+" INT,"+XWCREATYNAME+" VARCHAR,"
							+XWCREATETIME+" VARCHAR,"+XWDESC+" VARCHAR,"+XWHEADPHOTO+" VARCHAR,"+XWSTATUS+" INT )", TABLE_NAME);
		}
	}

	/**
	 * Reads every value from obj, not from this, so any instance, such as the one get returns, can
	 * convert any competitor. The autoincrement id is never put in, so the database assigns it on
	 * insert.
	 */
	public ContentValues tranform2Values(CompetitorDALEx obj) {
		ContentValues values = new ContentValues();

		values.put(XWCOMPETITORID, obj.getXwcompetitorid());
		values.put(XWCOMPETITORNAME, obj.getXwcompetitorname());
		values.put(XWADDRES, obj.getXwaddres());
		values.put(XWWEBSITE, obj.getXwwebsite());
		values.put(XWPROVINCECITY, obj.getXwprovincecity());
		values.put(XWSCALE, obj.getXwscale());
		values.put(XWCREATEBY, obj.getXwcreateby());
		values.put(XWCREATYNAME, obj.getXwcreatyname());
		values.put(XWCREATETIME, obj.getXwcreatetime());
		values.put(XWDESC, obj.getXwdesc());
		values.put(XWHEADPHOTO, obj.getXwheadphoto());
		values.put(XWSTATUS, obj.getXwstatus());

		return values;
	}

	/**
	 * Reads each column by name through getColumnIndex, so column order in the query does not
	 * matter. If reading a field throws, the error is printed and false is returned, and the
	 * fields set before it stay on obj.
	 */
	public boolean setPropertyByCursor(CompetitorDALEx obj, Cursor cursor) {
		try {
			// a missing or closed cursor is skipped but still counts as success
			if (cursor != null && !cursor.isClosed()) {
			obj.setXwcompetitorid(cursor.getString(cursor
					.getColumnIndex(XWCOMPETITORID)));
			obj.setXwcompetitorname(cursor.getString(cursor
					.getColumnIndex(XWCOMPETITORNAME)));
			obj.setXwaddres(cursor.getString(cursor
					.getColumnIndex(XWADDRES)));
			obj.setXwwebsite(cursor.getString(cursor
					.getColumnIndex(XWWEBSITE)));
			obj.setXwprovincecity(cursor.getString(cursor
					.getColumnIndex(XWPROVINCECITY)));
			obj.setXwscale(cursor.getString(cursor
					.getColumnIndex(XWSCALE)));
			obj.setXwcreateby(cursor.getInt(cursor
					.getColumnIndex(XWCREATEBY)));

			obj.setXwcreatyname(cursor.getString(cursor
					.getColumnIndex(XWCREATYNAME)));
			obj.setXwcreatetime(cursor.getString(cursor
					.getColumnIndex(XWCREATETIME)));
			obj.setXwdesc(cursor.getString(cursor
					.getColumnIndex(XWDESC)));
			obj.setXwheadphoto(cursor.getString(cursor
					.getColumnIndex(XWHEADPHOTO)));
			obj.setXwstatus(cursor.getInt(cursor
					.getColumnIndex(XWSTATUS)));
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes without checking for an existing competitor id, so saving the same competitor twice
	 * this way leaves two rows with that id.
	 */
	public void save(CompetitorDALEx obj) {
		EtionDB db = null;
		Cursor cursor = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = tranform2Values(obj);
				db.save(TABLE_NAME, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
			if(db !=null){
			   db.getConnection().setTransactionSuccessful();
			   db.getConnection().endTransaction();
			}
		}
	}
	/**
	 * Returns every row in the order the database gives, as no ORDER BY is used. The result of
	 * setPropertyByCursor is ignored, so an object that was only partly filled is still added to
	 * the list.
	 */
	public List<CompetitorDALEx> queryAll() {
		List<CompetitorDALEx> list = new ArrayList<CompetitorDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME, new String[] {});
				while (cursor != null && cursor.moveToNext()) {
					CompetitorDALEx obj = new CompetitorDALEx();
				 	setPropertyByCursor(obj, cursor);
					list.add(obj);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Returns the first row matching the competitor id, or null when there is none, when the table
	 * is missing, or when the query fails.
	 */
	public CompetitorDALEx queryCompetitorById(String id) {
		CompetitorDALEx result = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME +"  where " + XWCOMPETITORID +"=? ", new String[] { id });
				while (cursor != null && cursor.moveToNext()) {
					result = new CompetitorDALEx();
					setPropertyByCursor(result, cursor);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}
	/**
	 * Saves or updates each competitor by its id inside one transaction, using its own lookup
	 * cursor per item. Exceptions for a single item are caught inside the loop, so the remaining
	 * items are still processed.
	 */
	public void save(List<CompetitorDALEx> objs) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (CompetitorDALEx o : objs) {
				ContentValues value = tranform2Values(o);
				Cursor cursor = null;
				try {
					cursor = db.find("select * from  "+ TABLE_NAME + " where  " + XWCOMPETITORID
							+ "=? ", new String[] { o.getXwcompetitorid() });
					// A null cursor or one with no rows means no stored competitor has this id, so
					// the values go to db.save. Otherwise every row with that id is updated.
					if (cursor == null ||(cursor!=null&& !cursor.moveToNext())) {
						db.save(TABLE_NAME, value);
					} else {
						db.update(TABLE_NAME, value, XWCOMPETITORID + "=?",
								new String[] { o.getXwcompetitorid() });
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor!=null&&!cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db !=null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}


}
