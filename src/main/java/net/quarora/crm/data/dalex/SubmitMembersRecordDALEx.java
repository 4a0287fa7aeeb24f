/*
 * Stores one members string per submit name, with the name as primary key, so each name has at
 * most one row. get prepares the table, save upserts a row by name and queryByName reads it back.
 * Four public string constants are provided, each equal to its own name.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class SubmitMembersRecordDALEx extends SqliteBaseDALEx{
	private static final long serialVersionUID = 1L;
	private static final String SUBMITNAME = "submitname";
	public static final String Submit_Daily_Receivenumbers = "Submit_Daily_Receivenumbers" ;
	public static final String Submit_Weekly_Receivenumbers = "Submit_Weekly_Receivenumbers" ;
	public static final String Submit_Daily_CCnumbers = "Submit_Daily_CCnumbers" ;
	public static final String Submit_Weekly_CCnumbers = "Submit_Weekly_CCnumbers" ;

    @DatabaseField(Type=FieldType.VARCHAR)
	private String members;
    @DatabaseField(Type=FieldType.VARCHAR,primaryKey=true)
	private String submitname;

    
	 /**
	  * Each call builds a new instance and runs createTable on the database from getDB before
	  * returning it; a failure there is printed and the instance is still returned.
	  */
	 public static SubmitMembersRecordDALEx get() {
		 
	        SubmitMembersRecordDALEx submitMembersDALEx = null;
	        EtionDB db = null;
	        if (submitMembersDALEx == null) {
	        	db = getDB();
	            submitMembersDALEx = new SubmitMembersRecordDALEx();
	            try {
	            	submitMembersDALEx.createTable(db);
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
	        }
	        return submitMembersDALEx;
	    }
	 
	 /**
	  * Upserts by submitname: an existing row with that name is overwritten, otherwise a new one
	  * is inserted, inside one transaction.
	  */
	 public void save(SubmitMembersRecordDALEx submitMembersDALEx){
		EtionDB db = null;
		Cursor cursor = null;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = submitMembersDALEx.tranform2Values();
			
			if(isExist(SUBMITNAME, submitMembersDALEx.getSubmitname())){
				db.update(TABLE_NAME, value , SUBMITNAME+"=?", new String[]{submitMembersDALEx.getSubmitname()});
			}else{
				db.save(TABLE_NAME, value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
		
	 }
	 
	  /**
	   * Returns the first row with this name, or null when none exists, the table is missing or
	   * the query fails.
	   */
	  public SubmitMembersRecordDALEx queryByName(String submitname) {
		
		SubmitMembersRecordDALEx submitMembersDALEx = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select * from " + TABLE_NAME + "  where submitname=? ";
				cursor = db.find(sql, new String[] { submitname });
				while (cursor != null && cursor.moveToNext()) {
					submitMembersDALEx = new SubmitMembersRecordDALEx();
					submitMembersDALEx.setAnnotationField(cursor);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return submitMembersDALEx;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getSubmitname() {
		return submitname;
	}

	public void setSubmitname(String submitname) {
		this.submitname = submitname;
	}   
	
	
	
}
