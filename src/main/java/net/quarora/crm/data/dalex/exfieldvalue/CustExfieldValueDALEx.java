/*
 * Holds a customer's extension-field values, one row per entityid and one column per field. save
 * gets the 客户 entity's descriptors from ExpandinfoDALEx and FieldDescriptDALEx. It filters the
 * given map down to the fields those descriptors name and upserts the row inside one transaction.
 * queryByEntityid returns the stored columns, except entityid, as a map. The getter and setter
 * carry the key on an instance.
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

public class CustExfieldValueDALEx extends BaseExfieldValueDALEx {

	private static final long serialVersionUID = 1L;
	/**
	 * entityid is the varchar primary key, which keeps one row per customer.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String entityid;

	/**
	 * Creates a new instance on each call and runs createTable on it. A failure there is printed,
	 * not thrown.
	 */
	public static CustExfieldValueDALEx get() {
		CustExfieldValueDALEx dalex = null;
		if (dalex == null) {
			EtionDB db = getDB();
			dalex = new CustExfieldValueDALEx();
			try {
				dalex.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return dalex;
	}
	
	public void save(String custid, Map<String,String> value){
		EtionDB db = null;
		Cursor cursor = null;
		boolean isSave = false;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("客户");
			// Without a 客户 description nothing is written; the empty transaction is still
			// marked successful, so a save that encloses this one is not rolled back.
			if(info == null){
				db.getConnection().setTransactionSuccessful();
				return;
			}
			// Descriptors are read fresh on each save, so the columns written follow the current
			// field description.
			List<FieldDescriptDALEx> descripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
			ContentValues values = tranform2Values(custid,value,descripts);
			// Updates the customer's row when isExist finds the id, changing only the columns in
			// values. Otherwise a new row is saved.
			if(isExist(ENTITYID,custid)){
				db.update(TABLE_NAME,values,ENTITYID + "=?",new String[]{custid});
			}else{
				db.save(TABLE_NAME,values);
			}
			db.getConnection().setTransactionSuccessful();
		}catch(Exception e){
			// Any exception is printed and dropped. The finally block still ends the transaction,
			// which was not marked successful in that case.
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
			// Without the table, the map comes back empty.
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find("select * from " + TABLE_NAME +"  where "+ENTITYID + "=? ", new String[]{custid});
				if(cursor != null){
					// Reads one row at most, because entityid is unique. entityid is omitted from
					// the map, and NULL columns are stored as null values.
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

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}
	
	
}
