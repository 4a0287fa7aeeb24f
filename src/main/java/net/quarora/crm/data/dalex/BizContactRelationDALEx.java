/*
 * Keeps links between opportunities and contacts in their own table, one row per link keyed by
 * relationid. It offers deletes by opportunity, by contact, or by one id on one side against
 * several on the other. countRelations counts a contact's links whose opportunity row still exists
 * in BusinessDALEx's table. Every method catches and prints exceptions rather than throwing, so a
 * failure shows up as nothing deleted or a count of 0.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * [商机客户关联]
 * 
 */
public class BizContactRelationDALEx extends SqliteBaseDALEx {

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String relationid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwopporid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcontactid;

	/**
	 * Returns the DAO instance supplied by SqliteDao for this class.
	 */
	public static BizContactRelationDALEx get() {
		return SqliteDao
				.getDao(BizContactRelationDALEx.class);
	}
	
	/**
	 * Removes all contact links of one opportunity.
	 */
	public void deleteRelations(String xwopporid) {
		try {
			EtionDB db = this.getDB();
			db.delete(TABLE_NAME, "xwopporid=?", new String[]{xwopporid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The correlated EXISTS subquery skips links whose opportunity is absent from the business
	 * table, so orphan rows are not counted.
	 */
	public int countRelations(String contactid){
		int count = 0;
		Cursor cursor = null;
		String busniessTableName = BusinessDALEx.get().getTableName();
		String sql = "select count(*) from "+ TABLE_NAME + " where xwcontactid=? "
				+ " and  EXISTS( select null from "+busniessTableName + " where "
				+ TABLE_NAME +".xwopporid =  "+ busniessTableName + ".xwopporid)";
		try {
			EtionDB db = this.getDB();
			// When the relation table has not been created yet, no query runs and 0 is returned.
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find(sql, new String[]{contactid});
				// count(*) returns one row, so only the first row is read.
				if(cursor!=null && cursor.moveToNext()){
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The cursor is closed in finally so that it is released on both success and failure.
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}
	
	/**
	 * Removes every opportunity link of the contact.
	 */
	public void deleteContactRelations(String contactid) {
		try {
			EtionDB db = this.getDB();
			db.delete(TABLE_NAME, "xwcontactid=?", new String[]{contactid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one "?" placeholder per opportunity id, and args begins with contactid so it binds to
	 * the first placeholder. For example, ids o1,o2 with contact c give "xwcontactid=? and
	 * xwopporid in(?,?)" bound to c,o1,o2.
	 */
	public void deleteRelations(String[] xwopporids, String contactid) {
		try {
			List<String> list = new ArrayList<String>();
			List<String> args = new ArrayList<String>();
			args.add(contactid);
			for (String xwopporid : xwopporids) {
				list.add("?");
				// String.valueOf turns a null id into the text "null", which is then matched
				// literally.
				args.add(String.valueOf(xwopporid));
			}
			EtionDB db = this.getDB();
			db.delete(TABLE_NAME, "xwcontactid=? and xwopporid in("+TextUtils.join(",", list)+")", args.toArray(new String[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirror of the method above: the opportunity id binds first, then one placeholder per contact
	 * id.
	 */
	public void deleteRelations(String xwopporid, String[] contactids) {
		try {
			List<String> list = new ArrayList<String>();
			List<String> args = new ArrayList<String>();
			args.add(xwopporid);
			for (String contactid : contactids) {
				list.add("?");
				args.add(String.valueOf(contactid));
			}
			EtionDB db = this.getDB();
			db.delete(TABLE_NAME, "xwopporid=? and xwcontactid in("+TextUtils.join(",", list)+")", args.toArray(new String[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getXwopporid() {
		return xwopporid;
	}

	public void setXwopporid(String xwopporid) {
		this.xwopporid = xwopporid;
	}

	public String getXwcontactid() {
		return xwcontactid;
	}

	public void setXwcontactid(String xwcontactid) {
		this.xwcontactid = xwcontactid;
	}

	public String getRelationid() {
		return relationid;
	}

	public void setRelationid(String relationid) {
		this.relationid = relationid;
	}

}
