/*
 * Caches opportunity-source rows (id, name, status) in a local SQLite table through the shared
 * base DAO. save replaces the whole table from an array inside a transaction, queryAll returns
 * only rows with status 1, and queryById looks up one row by the primary-key column. Instances
 * serve both as row objects and, through get, as the DAO that runs the queries.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class OpporsourceDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	/*
	 * 物理列名
	 */
	public static final String XWSOURCEID = "xwsourceid";
	public static final String XWSOURCENAME = "xwsourcename";
	public static final String XWSTATUS = "xwstatus";

	/*
	 * 类变量
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwsourceid;// 机会来源id,物理id
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsourcename;// 机会来源名称
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwstatus;// 机会来源状态

	/*
	 * 构造函数
	 */

	public OpporsourceDALEx() {
	}

	/*
	 * 其它方法
	 */

	public static OpporsourceDALEx get() {
		return SqliteDao.getDao(OpporsourceDALEx.class);
	}

	/**
	 * Always returns a non-null object, because it is created before the query runs. If the
	 * listener fills nothing, its fields stay null and 0, and the empty onException drops any
	 * failure reported to it.
	 */
	public OpporsourceDALEx queryById(String id) {
		final OpporsourceDALEx dalex = new OpporsourceDALEx();
		String sql = "select * from " + TABLE_NAME + " where " + getPrimaryKey() + "=?";
		String[] params = new String[] { id };
		queryByCursor(sql, params, new OnQueryListener() {

			@Override
			public void onResult(Cursor cursor) {
				dalex.setAnnotationField(cursor);
			}

			@Override
			public void onException(Exception e) {

			}
		});
		return dalex;

	}

	public List<OpporsourceDALEx> queryAll() {
		// Status is compared with the literal 1, so rows with any other status are left out; the
		// empty array supplies no bind values.
		String sql = "select * from " + TABLE_NAME + " where xwstatus=1";
		return findList(sql, new String[0]);
	}


	public void save(final OpporsourceDALEx[] list) {
		operatorWithTransaction(new OnTransactionListener() {

			@Override
			public boolean onTransaction(EtionDB db) {
				// Deletes every row before inserting, so the table ends up holding exactly the
				// given array, and an empty array leaves it empty.
				db.execSQL("delete from " + TABLE_NAME);
				for (OpporsourceDALEx dalex : list) {
					ContentValues values = dalex.tranform2Values();
					db.save(TABLE_NAME, values);
				}
				return true;
			}
		});
	}

	/*
	 * 类变量的getter和setter方法
	 */

	public int getXwstatus() {
		return xwstatus;
	}

	public void setXwstatus(int xwstatus) {
		this.xwstatus = xwstatus;
	}

	public String getXwsourceid() {
		return xwsourceid;
	}

	public void setXwsourceid(String xwsourceid) {
		this.xwsourceid = xwsourceid;
	}

	public String getXwsourcename() {
		return xwsourcename;
	}

	public void setXwsourcename(String xwsourcename) {
		this.xwsourcename = xwsourcename;
	}

}
