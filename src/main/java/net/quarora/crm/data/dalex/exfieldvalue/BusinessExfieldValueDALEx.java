/*
 * Keeps extension-field values for 商机 records, one row per entityid with one column per field.
 * save finds the 商机 descriptors, filters the incoming map down to the fields those descriptors
 * name, and writes the row within one transaction. queryByEntityid returns the stored columns,
 * minus entityid, as a map. The entityid accessors let an instance carry the key of the record it
 * stands for.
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

public class BusinessExfieldValueDALEx extends BaseExfieldValueDALEx {

	private static final long serialVersionUID = 1L;
	/**
	 * Marks entityid as the table's varchar primary key, which lets save pick between update and
	 * insert by that id.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	protected String entityid;	
	
	
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	/**
	 * Returns a new instance each time, after calling createTable. Errors from createTable are
	 * printed, not thrown.
	 */
	public static BusinessExfieldValueDALEx get() {
		BusinessExfieldValueDALEx dalex = null;
		if(dalex == null){
			EtionDB db = getDB();
			dalex = new BusinessExfieldValueDALEx();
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
			// The descriptors are fetched again on every save, so the set of columns written
			// follows the current field description.
			ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("商机");
			// Without a 商机 description nothing is written; the empty transaction is still
			// marked successful, so a save that encloses this one is not rolled back.
			if(info == null){
				db.getConnection().setTransactionSuccessful();
				return;
			}
			List<FieldDescriptDALEx> descripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
			ContentValues values = tranform2Values(opporid,value,descripts);
			// When isExist finds the id, the row is updated, touching only the columns in values.
			// Otherwise a new row is inserted.
			if(isExist(ENTITYID,opporid)){
				db.update(TABLE_NAME,values,ENTITYID + "=?",new String[]{opporid});
			}else{
				db.save(TABLE_NAME,values);
			}
			db.getConnection().setTransactionSuccessful();
		}catch(Exception e){
			// The exception is printed and swallowed. endTransaction in finally then closes a
			// transaction that was never marked successful.
			e.printStackTrace();
		}finally{
			if(isSave && !cursor.isClosed())
				cursor.close();
			if(db != null){
				db.getConnection().endTransaction();
			}
		}
	}
	
	public Map<String,String> queryByEntityid(String custid){
		Map<String,String> result = new HashMap<String,String>();
		Cursor cursor = null;
		try{
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find("select * from " + TABLE_NAME +"  where "+ENTITYID + "=? ", new String[]{custid});
				if(cursor != null){
					// Reads a single row, since the primary key allows no duplicates. A missing
					// table, an unknown id or an error all yield an empty map.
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
