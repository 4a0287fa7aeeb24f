/*
 * Shared helpers for tables that hold extension-field values as one varchar column per field,
 * keyed by entityid. fillColumnByDescript widens such a table, adding a column for each qualifying
 * descriptor that the table lacks. tranform2Values turns a field-name map into the ContentValues
 * that a subclass writes with update or save.
 */
package net.quarora.crm.data.dalex.exfieldvalue;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public abstract class BaseExfieldValueDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	
	protected static final String ENTITYID = "entityid";
	
	protected void alterColumn(String tableName,String columnName){
		Cursor cursor = null;
		try{
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				boolean isColumnExsit = false;
				// The condition is never true, so the query returns no rows. The cursor still
				// reports the table's column names, so the schema is read without scanning any
				// data.
				cursor = db.find("select * from " + tableName + " where 1<>1", new String[]{});
				if(cursor != null){
					String[] columnNames = cursor.getColumnNames();
					for(String cName : columnNames){
						if(cName.equals(columnName))
							isColumnExsit = true;
					}
				}
				if(!isColumnExsit){
					System.out.println("alert column " + columnName);
					// The new column is a quoted varchar. Rows that already exist get NULL in it.
					db.execSQL("alter Table " + tableName + " add column '" + columnName + "' varchar");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	public void fillColumnByDescript(String tableName,FieldDescriptDALEx[] descripts){
		fillColumnByDescript(tableName, Arrays.asList(descripts));
	}
	
	public void fillColumnByDescript(String tableName,List<FieldDescriptDALEx> descripts){
		for(FieldDescriptDALEx descript : descripts){
			String columnName = descript.getXwfieldname();
			// A column is added only for a descriptor whose field name is non-empty and whose
			// xwfieldtype is 2; all other descriptors are skipped.
			if(!TextUtils.isEmpty(columnName) && descript.getXwfieldtype() == 2){
				alterColumn(tableName, columnName);
			}
		}
	}
	
	protected ContentValues tranform2Values(String entityid,Map<String,String> map,List<FieldDescriptDALEx> descripts){
		ContentValues values = new ContentValues();
		values.put(ENTITYID, entityid);
		// Copies only the fields a descriptor names, and a null value becomes an empty string.
		// Example: descriptors a and b with the map {a=null, c=x} give {entityid, a=""}. c is
		// dropped, and because b is absent an update leaves b's stored value untouched.
		for(FieldDescriptDALEx descript : descripts){
			String name = descript.getXwfieldname();
			if(map.containsKey(descript.getXwfieldname())){
				String value = map.get(descript.getXwfieldname());
				if(value == null)
					value = "";
				values.put(name, value);
			}
		}
		return values;
	}
}
