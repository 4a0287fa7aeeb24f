/*
 * Keeps purchase-mode rows (id, name, status) in SQLite using the base DAO's cursor callbacks and
 * transaction helper. save swaps the table's contents for the given array, queryAll collects
 * status-1 rows, and queryById reads one row by primary key. The instance from get is the DAO; the
 * query methods create fresh instances to carry row data.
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

public class PurchasemodeDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	/*
	 * 物理列名
	 */
	public static final String XWMODEID = "xwmodeid";
	public static final String XWMODENAME = "xwmodename";
	public static final String XWSTATUS = "xwstatus";

	/*
	 * 类变量
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwmodeid;//购买方式id,物理id
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwmodename;//购买方式
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwstatus;//状态

	/*
	 * 构造函数
	 */

	public PurchasemodeDALEx() {
	}

	/*
	 * 其它方法
	 */

	public static PurchasemodeDALEx get() {
		return SqliteDao.getDao(PurchasemodeDALEx.class);
	}

	/**
	 * Never returns null: the object exists before the query runs, so with no match its fields
	 * keep their defaults, and the empty onException drops any reported failure.
	 */
	public PurchasemodeDALEx queryById(String id) {
		final PurchasemodeDALEx dalex = new PurchasemodeDALEx();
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

	public List<PurchasemodeDALEx> queryAll() {
		final List<PurchasemodeDALEx> list = new ArrayList<PurchasemodeDALEx>();
		String sql = "select * from " + TABLE_NAME + " where xwstatus=1 ";
		String[] params = new String[0];
		queryByCursor(sql, params, new OnQueryListener() {
			@Override
			public void onResult(Cursor cursor) {
				// The do-while reads the row the cursor is already on before advancing, so it
				// relies on onResult being given a cursor positioned on a first row. Each later
				// row is then read until moveToNext returns false.
				do {
					PurchasemodeDALEx purchasemodeDALEx = new PurchasemodeDALEx();
					purchasemodeDALEx.setAnnotationField(cursor);
					list.add(purchasemodeDALEx);
				} while (cursor.moveToNext());
			}

			@Override
			public void onException(Exception e) {

			}
		});
		return list;
	}

	public void save(final PurchasemodeDALEx[] list) {
		operatorWithTransaction(new OnTransactionListener() {

			@Override
			public boolean onTransaction(EtionDB db) {
				// Every existing row is removed first, so after the transaction the table holds
				// exactly the given array, or nothing if the array is empty.
				db.execSQL("delete from " + TABLE_NAME);
				for (PurchasemodeDALEx dalex : list) {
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

	public String getXwmodename() {
		return xwmodename;
	}

	public void setXwmodename(String xwmodename) {
		this.xwmodename = xwmodename;
	}

	public String getXwmodeid() {
		return xwmodeid;
	}

	public void setXwmodeid(String xwmodeid) {
		this.xwmodeid = xwmodeid;
	}

}
