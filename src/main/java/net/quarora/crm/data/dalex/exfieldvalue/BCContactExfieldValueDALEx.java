/*
 * Stores a contact's extension-field values in one row per entityid, with one column per field.
 * save finds the field descriptors of the 联系人 entity through ExpandinfoDALEx and
 * FieldDescriptDALEx. It keeps only the map entries those descriptors name, then updates or
 * inserts the row inside a transaction. queryByEntityid reads that row back as a column-to-value
 * map.
 */
package net.quarora.crm.data.dalex.exfieldvalue;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.annotation.DatabaseField;

public class BCContactExfieldValueDALEx extends BaseExfieldValueDALEx {

	private static final long serialVersionUID = 1L;
	/**
	 * Declares entityid as the varchar primary key of the table that createTable builds.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	protected String entityid;

	/**
	 * Builds a fresh instance on every call and runs createTable on it. A failure there is only
	 * printed, and the instance is returned anyway.
	 */
	public static BCContactExfieldValueDALEx get() {
		BCContactExfieldValueDALEx dalex = null;
		if (dalex == null) {
			EtionDB db = getDB();
			dalex = new BCContactExfieldValueDALEx();
			try {
				dalex.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return dalex;
	}
	
	public void save(String opporid, Map<String,String> value){
		EtionDB db = null;
		Cursor cursor = null;
		boolean isSave = false;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("联系人");
			// Without a 联系人 description nothing is written; the empty transaction is still
			// marked successful, so a save that encloses this one is not rolled back.
			if(info == null){
				db.getConnection().setTransactionSuccessful();
				return;
			}
			List<FieldDescriptDALEx> descripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
			ContentValues values = tranform2Values(opporid,value,descripts);
			// An existing row is updated in place by entityid. Only the columns present in values
			// change. Without an existing row, a new one is saved.
			if(isExist(ENTITYID,opporid)){
				db.update(TABLE_NAME,values,ENTITYID + "=?",new String[]{opporid});
			}else{
				db.save(TABLE_NAME,values);
			}
			db.getConnection().setTransactionSuccessful();
		}catch(Exception e){
			// Any failure is printed and swallowed. The transaction then ends without being marked
			// successful, and the caller gets no signal.
			e.printStackTrace();
		}finally{
			if(isSave && !cursor.isClosed())
				cursor.close();
			if(db != null){
				db.getConnection().endTransaction();
			}
		}
	}
	
	public Map<String,String> queryByEntityid(String contactid){
		Map<String,String> result = new HashMap<String,String>();
		Cursor cursor = null;
		try{
			EtionDB db = getDB();
			// If the table does not exist, the result is an empty map instead of an error.
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find("select * from " + TABLE_NAME +"  where "+ENTITYID + "=? ", new String[]{contactid});
				if(cursor != null){
					// Reads only the first matching row, which is at most one because entityid is
					// the key. NULL columns come back as null values, and entityid itself is left
					// out of the map.
					if(cursor.moveToNext()){
						for(int i = 0;i < cursor.getColumnCount();i ++){
							String columnName = cursor.getColumnName(i);
							String value = cursor.getString(i);
							if(!columnName.equals(ENTITYID))
								result.put(columnName, value);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}
	
}
