/*
 * Stores contract records in a local SQLite table through the annotation-driven SqliteBaseDALEx
 * base. Each @DatabaseField field becomes a VARCHAR column, with xwcontractid as the primary key
 * that both upsert and lookup use. get() returns a fresh instance after making sure the table
 * exists, and callers use it to reach save and queryById. Both save overloads decide per record
 * between update and insert by checking whether its xwcontractid is already present, inside a
 * transaction on the EtionDB connection. queryById rebuilds a record from a "select *" row via
 * setAnnotationField.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class ContractDALEx extends SqliteBaseDALEx {
	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwopporid;
	
	/**
	 * The only primary key: save matches existing rows on it, and queryById looks rows up by it.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwcontractid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwtypeid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcontractname;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwproductid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwproductname;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwtotalmoney;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwbegintime;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwendtime;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsignedtime;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcontractcode;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwownsigner;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcustsigner;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwremark;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcustid;
	
	private Map<String,String> expandfields;
	
	/**
	 * Column name strings that match the annotated fields, for use in queries and key-value maps.
	 */
	public static final String XWOPPORID = "xwopporid";
	
	public static final String XWCONTRACTID = "xwcontractid";
	
	public static final String XWCONTRACTNAME = "xwcontractname";
	
	public static final String XWPRODUCTID = "xwproductid";
	
	public static final String XWPRODUCTNAME = "xwproductname";
	
	public static final String XWTOTALMONEY = "xwtotalmoney";
	
	public static final String XWBEGINTIME = "xwbegintime";
	
	public static final String XWENDTIME = "xwendtime";
	
	public static final String XWSIGNEDTIME = "xwsignedtime";
	
	public static final String XWCONTRACTCODE = "xwcontractcode";
	
	public static final String XWOWNSIGNER = "xwownsigner";
	
	public static final String XWCUSTSIGNER = "xwcustsigner";
	
	public static final String XWREMARK = "xwremark";
	
	/**
	 * Names no field of this class, so no column in this table matches it.
	 */
	public static final String XWOPPORNAME = "xwopporname";
	
	public ContractDALEx(){
		
	}
	
	/**
	 * Every call builds a new instance and runs createTable on the shared database; an exception
	 * there is printed and the instance is still returned.
	 */
	public static ContractDALEx get() {
		ContractDALEx dalex = null;
		if (dalex == null) {
			EtionDB db = getDB();
			dalex = new ContractDALEx();
			try {
				dalex.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dalex;
	}
	
	/**
	 * Upserts one record in a transaction: tranform2Values builds the column values, then the row
	 * is updated if its xwcontractid already exists and inserted otherwise.
	 */
	public void save(ContractDALEx dalex) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = dalex.tranform2Values();
			// Existence is checked before writing because a plain insert would clash with an
			// existing row on the primary key.
			if (isExist("xwcontractid", dalex.getXwcontractid())) {
				db.update(TABLE_NAME, values, "xwcontractid=?", new String[] { dalex.getXwcontractid() });
			} else {
				db.save(TABLE_NAME, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}

	/**
	 * Upserts the whole array in one transaction, in array order. An exception stops the loop, and
	 * the rows already written are rolled back.
	 */
	public void save(ContractDALEx[] list) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			// Each element is checked and written on its own, so an id repeated in the array is
			// inserted once and then updated by the later element, leaving the later element's
			// values.
			for (ContractDALEx dalex : list) {
				ContentValues values = dalex.tranform2Values();
				if (isExist("xwcontractid", dalex.getXwcontractid())) {
					db.update(TABLE_NAME, values, "xwcontractid=?", new String[] { dalex.getXwcontractid() });
				} else {
					db.save(TABLE_NAME, values);
				}
			}
			// Reached only when every element was written, which is the only case where the batch
			// is committed.
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.getConnection().endTransaction();
			}
		}
	}
	
	/**
	 * Returns null when the table is missing, no row matches or an exception occurs; otherwise a
	 * new object filled from the matching row.
	 */
	public ContractDALEx queryById(String id) {
		ContractDALEx dalex = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			// Checking that the table exists first means a lookup before any get() call returns
			// null instead of failing on a missing table.
			if (db.isTableExits(TABLE_NAME)) {
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ");
				sb.append(TABLE_NAME);
				sb.append(" where xwcontractid=?");
				cursor = db.find(sb.toString(), new String[] { id });
				// Each matching row replaces the object, so the last row would win; with
				// xwcontractid as primary key there is at most one.
				while (cursor != null && cursor.moveToNext()) {
					dalex = new ContractDALEx();
					dalex.setAnnotationField(cursor);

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

	public String getXwcontractid() {
		return xwcontractid;
	}
	
	public void setXwcontractid(String xwcontractid) {
		this.xwcontractid = xwcontractid;
	}
	
	public String getXwcontractname() {
		return xwcontractname;
	}
	public void setXwcontractname(String xwcontractname) {
		this.xwcontractname = xwcontractname;
	}
	public String getXwopporid() {
		return xwopporid;
	}
	public void setXwopporid(String xwopporid) {
		this.xwopporid = xwopporid;
	}
	public String getXwproductid() {
		return xwproductid;
	}
	public void setXwproductid(String xwproductid) {
		this.xwproductid = xwproductid;
	}
	public String getXwproductname() {
		return xwproductname;
	}
	public void setXwproductname(String xwproductname) {
		this.xwproductname = xwproductname;
	}
	public String getXwtotalmoney() {
		return xwtotalmoney;
	}
	public void setXwtotalmoney(String xwtotalmoney) {
		this.xwtotalmoney = xwtotalmoney;
	}
	public String getXwbegintime() {
		return xwbegintime;
	}
	public void setXwbegintime(String xwbegintime) {
		this.xwbegintime = xwbegintime;
	}
	public String getXwendtime() {
		return xwendtime;
	}
	public void setXwendtime(String xwendtime) {
		this.xwendtime = xwendtime;
	}
	public String getXwsignedtime() {
		return xwsignedtime;
	}
	public void setXwsignedtime(String xwsignedtime) {
		this.xwsignedtime = xwsignedtime;
	}
	public String getXwcontractcode() {
		return xwcontractcode;
	}
	public void setXwcontractcode(String xwcontractcode) {
		this.xwcontractcode = xwcontractcode;
	}
	public String getXwownsigner() {
		return xwownsigner;
	}
	public void setXwownsigner(String xwownsigner) {
		this.xwownsigner = xwownsigner;
	}
	public String getXwcustsigner() {
		return xwcustsigner;
	}
	public void setXwcustsigner(String xwcustsigner) {
		this.xwcustsigner = xwcustsigner;
	}
	public String getXwremark() {
		return xwremark;
	}
	public void setXwremark(String xwremark) {
		this.xwremark = xwremark;
	}
	public Map<String,String> getExpandfields() {
		return expandfields;
	}
	public void setExpandfields(Map<String,String> expandfields) {
		this.expandfields = expandfields;
	}

	public String getXwcustid() {
		return xwcustid;
	}

	public void setXwcustid(String xwcustid) {
		this.xwcustid = xwcustid;
	}

	public String getXwtypeid() {
		return xwtypeid;
	}

	public void setXwtypeid(String xwtypeid) {
		this.xwtypeid = xwtypeid;
	}

	
}
