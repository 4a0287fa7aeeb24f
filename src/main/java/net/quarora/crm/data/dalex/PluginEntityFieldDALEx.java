/*
 * Stores the field definitions of plugin entities, one row per field keyed by fieldid and tied to
 * an entity by entityid. PluginEntityDALEx sets those two ids and saves lists through save, then
 * reads them back with queryByEntityId. It uses status, isallowempty and the Controltype mapping
 * of controltype to build the entity tables.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class PluginEntityFieldDALEx extends SqliteBaseDALEx {


	private static final long serialVersionUID = 1L;
	
	/**
	 * Table creation errors are printed and the instance is returned anyway.
	 */
	public static PluginEntityFieldDALEx get()
	{
		EtionDB db = getDB();
		PluginEntityFieldDALEx dalex = new PluginEntityFieldDALEx();
		try
		{
			dalex.createTable(db);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return dalex;
	}
	
	/**
	 * 通过实体ID获取字段
	 * @param entityid
	 * @return
	 */
	public List<PluginEntityFieldDALEx> queryByEntityId(final String entityid)
	{
		final List<PluginEntityFieldDALEx> result = new ArrayList<PluginEntityFieldDALEx>();
		// Rows are matched by entityid, the value PluginEntityDALEx.save copies into each field.
		String sql = "select * from " + TABLE_NAME + "  where entityid =? ";
		String[] params = new String[]{entityid};
		queryByCursor(sql, params, new OnQueryListener() {
			
			@Override
			public void onResult(Cursor cursor) {
				// The current row is read before moveToNext, so the cursor must already be on its
				// first row.
				do{
					PluginEntityFieldDALEx dalex = new PluginEntityFieldDALEx();
					dalex.setAnnotationField(cursor);
					result.add(dalex);
				}while(cursor != null && cursor.moveToNext());
			}
			
			@Override
			public void onException(Exception e) {
				
			}
		});
		
		return result;
	}
	
	public void save(final List<PluginEntityFieldDALEx> list)
	{
		operatorWithTransaction(new OnTransactionListener() {
			
			@Override
			public boolean onTransaction(EtionDB db) {
				for(PluginEntityFieldDALEx dalex: list)
				{
					ContentValues values = dalex.tranform2Values();
					// Upsert by fieldid: a fieldid already present is updated in place, otherwise
					// a new row is saved.
					if(isExist(dalex.getFieldid()))
					{
						db.update(TABLE_NAME, values, getPrimaryKey() +"=?", new String[]{dalex.getFieldid()});
					}else{
						db.save(TABLE_NAME, values);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Maps the numeric controltype to the SQL column type: 1 gives VARCHAR, 5 gives INT and 6
	 * gives DECIMAL.
	 */
	public enum Controltype{
		Varchar(1, "VARCHAR"),
		Integer(5, "INT"),
		Float(6, "DECIMAL");
		
		public int code;
		public String type;
		Controltype(int _code, String _type)
		{
			this.code = _code;
			this.type = _type;
		}
		
		public static String match(int code){
			for(Controltype t: Controltype.values())
			{
				if(t.code == code)
				{
					return t.type;
				}
			}
			
			// Any other code falls back to VARCHAR, so controltype 0 or 3 still yields a text
			// column.
			return Varchar.type;
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsallowempty() {
		return isallowempty;
	}

	public void setIsallowempty(int isallowempty) {
		this.isallowempty = isallowempty;
	}

	public int getIsreadonly() {
		return isreadonly;
	}

	public void setIsreadonly(int isreadonly) {
		this.isreadonly = isreadonly;
	}

	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public int getFieldlength() {
		return fieldlength;
	}

	public void setFieldlength(int fieldlength) {
		this.fieldlength = fieldlength;
	}

	public String getFieldlabel() {
		return fieldlabel;
	}

	public void setFieldlabel(String fieldlabel) {
		this.fieldlabel = fieldlabel;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	//字段主键
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey=true)  
	private String fieldid;
	
	//所属表格
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey=false)
	private String entityid;		
	
	//字段描述
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR,  primaryKey=false)
	private String fieldlabel;
	
	//字段名称
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR,  primaryKey=false)
	private String fieldname;
	
	//控件类型
	@DatabaseField(Type=DatabaseField.FieldType.INT,  primaryKey=false)
	private int controltype;
	
	//字段长度
	@DatabaseField(Type=DatabaseField.FieldType.INT,  primaryKey=false)
	private int fieldlength;
	
	@DatabaseField(Type=DatabaseField.FieldType.INT,  primaryKey=false)
	private int isreadonly;  //是否只读
	
	/**
	 * getCreateTableSql adds NOT NULL unless this is exactly 1.
	 */
	@DatabaseField(Type=DatabaseField.FieldType.INT,  primaryKey=false)
	private int isallowempty;  //是否允许为空
	
	/**
	 * A field with status 0 gets no column when entity tables are built or extended.
	 */
	@DatabaseField(Type=DatabaseField.FieldType.INT,  primaryKey=false)
	private int status;  //字段状态
}
