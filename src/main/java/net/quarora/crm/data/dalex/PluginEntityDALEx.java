/*
 * Stores plugin entity definitions in a SQLite table and builds one more table for each entity
 * from its field list. save writes the field rows through PluginEntityFieldDALEx first, then
 * inserts or updates each entity row inside operatorWithTransaction and creates or widens that
 * entity's own table. The query methods read entity rows and attach field lists from
 * PluginEntityFieldDALEx.queryByEntityId. pluginEntityOperate and pluginEntitySelect run raw SQL,
 * and the second turns each result row into a map from column name to value.
 */
package net.quarora.crm.data.dalex;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class PluginEntityDALEx extends SqliteBaseDALEx {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Asks the base class to create the table, then returns the new instance; a failure there is
	 * only printed, so the instance comes back even when no table was made.
	 */
	public static PluginEntityDALEx get()
	{
		EtionDB db = getDB();
		PluginEntityDALEx dalex = new PluginEntityDALEx();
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
	 * 保存插件实体信息及其字段信息
	 * @param list
	 */
	public void save(final List<PluginEntityDALEx> list)
	{
		//保存实体字段信息
		for(PluginEntityDALEx entity: list)
		{
			// Field rows get their key and owning entity before they are written, so each stored
			// fieldid is the entity id, an underscore and the field name: entity "e1" with field
			// "phone" gives "e1_phone".
			if(entity.getFields() != null)
			{
				for(PluginEntityFieldDALEx f: entity.getFields())
				{
					f.setFieldid(entity.getEntityid() + "_" + f.getFieldname());
					f.setEntityid(entity.getEntityid());
				}
				PluginEntityFieldDALEx.get().save(entity.getFields());
			}
		}
		
		operatorWithTransaction(new OnTransactionListener() {
			
			@Override
			public boolean onTransaction(EtionDB db) {
				for(PluginEntityDALEx dalex: list)
				{
					ContentValues values = dalex.tranform2Values();
					// Upsert by entity id: an existing row is updated, otherwise a new row is
					// saved.
					if(isExist(dalex.getEntityid()))
					{
						db.update(TABLE_NAME, values, getPrimaryKey() +"=?", new String[]{dalex.getEntityid()});
					}else{
						db.save(TABLE_NAME, values);
					}
					
					// Runs for every entity, new or updated, so an entity whose table already
					// exists still gets columns for fields added later.
					createEntityTable(dalex);
				}
				return true;
			}
		});
	}
	
	public PluginEntityDALEx queryById(final String id)
	{
		final PluginEntityDALEx dalex = new PluginEntityDALEx();
		String sql = "select * from " + TABLE_NAME + "  where " + getPrimaryKey() +"=? ";
		String[] params = new String[]{id};
		queryByCursor(sql, params, new OnQueryListener() {
			
			@Override
			public void onResult(Cursor cursor) {
				// dalex is filled from the current row, and its fields are then loaded by the
				// entity id read from that row.
				dalex.setAnnotationField(cursor);
				
				//应用字段
				dalex.setFields(PluginEntityFieldDALEx.get().queryByEntityId(dalex.getEntityid()));
			}
			
			@Override
			public void onException(Exception e) {
				
			}
		});
		
		// dalex is returned whether or not a row matched, and onException is empty, so callers get
		// an object and never null.
		return dalex;
	}
	
	/**
	 * 通过插件ID获取实体
	 * @param pluginid
	 * @return
	 */
	public List<PluginEntityDALEx> queryByOrginpluginId(final String pluginid)
	{
		final List<PluginEntityDALEx> result = new ArrayList<PluginEntityDALEx>();
		String sql = "select * from " + TABLE_NAME + "  where pluginid =? ";
		String[] params = new String[]{pluginid};
		queryByCursor(sql, params, new OnQueryListener() {
			
			@Override
			public void onResult(Cursor cursor) {
				// The do-while reads the current row before moving, so it relies on the cursor
				// already sitting on the first row when onResult is called; each row also costs
				// one more query for its fields.
				do{
					PluginEntityDALEx dalex = new PluginEntityDALEx();
					dalex.setAnnotationField(cursor);
					
					//应用字段
					dalex.setFields(PluginEntityFieldDALEx.get().queryByEntityId(dalex.getEntityid()));
					
					result.add(dalex);
				}while(cursor != null && cursor.moveToNext());
			}
			
			@Override
			public void onException(Exception e) {
				
			}
		});
		
		return result;
	}

	@Override
	public void deleteById(String id) {
		try
		{
			EtionDB db = getDB();
			// Only the entity row is removed; its field rows and its own table stay.
			db.delete(TABLE_NAME, getPrimaryKey() + "=?", new String[]{id});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查实体表格是否存在
	 * @param entity
	 * @return
	 */
	private boolean createEntityTable(PluginEntityDALEx entity)
	{
		boolean b = true;
		EtionDB db = null;
		try
		{
			db = getDB();
			// A missing table is created from the full field list; an existing one only gains the
			// columns it lacks. Any exception makes the result false.
			if(!db.isTableExits(entity.getEntityTablename()))
			{
				b = db.execSQL(getCreateTableSql(entity));
			}else{
				addMissingColumns(db, entity);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	/**
	 * 为已存在的实体表格补充新增字段
	 * @param db
	 * @param entity
	 */
	private void addMissingColumns(EtionDB db, PluginEntityDALEx entity)
	{
		if(entity.getFields() == null)
		{
			return;
		}
		List<String> columns = new ArrayList<String>();
		// The condition 1<>1 matches no row, so the cursor is empty but its column names still
		// describe the table.
		Cursor cursor = db.find("select * from " + entity.getEntityTablename() + " where 1<>1", new String[]{});
		for(String column : cursor.getColumnNames())
		{
			columns.add(column.toLowerCase());
		}
		cursor.close();
		for(PluginEntityFieldDALEx entityField: entity.getFields())
		{
			String name = entityField.getFieldname();
			// Names are compared in lower case, so field "Phone" matches column "phone"; status 0
			// and blank names are skipped, as in getCreateTableSql.
			if(entityField.getStatus() == 0 || TextUtils.isEmpty(name) || columns.contains(name.toLowerCase()))
			{
				continue;
			}
			String type = PluginEntityFieldDALEx.Controltype.match(entityField.getControltype());
			// A column added here gets only its type, without the NOT NULL clause.
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN `%s` %s", entity.getEntityTablename(), name, type));
		}
	}
	
	/**
	 * 获得创建table的sql语句
	 * @return
	 */
	private String getCreateTableSql(PluginEntityDALEx entity)
	{
		String result = "";
		List<String> fieldsStrArray = new ArrayList<String>();
		fieldsStrArray.add("`_id` integer primary key autoincrement");
		if(entity.getFields() != null)
		{
			for(PluginEntityFieldDALEx entityField: entity.getFields())
			{
				if(entityField.getStatus() == 0)
				{
					continue;
				}
				if(TextUtils.isEmpty(entityField.getFieldname()))
				{
					continue;
				}
				String name = entityField.getFieldname();
				String type = PluginEntityFieldDALEx.Controltype.match(entityField.getControltype());
				// Example: name (controltype 1, isallowempty 1) and age (controltype 5,
				// isallowempty 0) on table t give CREATE TABLE IF NOT EXISTS t (`_id` integer
				// primary key autoincrement,`name` VARCHAR ,`age` INT NOT NULL).
				fieldsStrArray.add(String.format("`%s` %s %s", 
						name, type ,(entityField.getIsallowempty() == 1) ? "" :"NOT NULL"));
			}
		}

		String fieldsStr = TextUtils.join(",", fieldsStrArray);
		
		String table = entity.getEntityTablename();
		result = String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table, fieldsStr);
		
		return result;
	}
	
	/**
	 * 执行插入，更新，删除操作
	 * @param sql
	 * @return
	 */
	public boolean pluginEntityOperate(final String sql)
	{
		boolean b = true;

		b = operatorWithTransaction(new OnTransactionListener() {
			
			@Override
			public boolean onTransaction(EtionDB db) {
				return db.execSQL(sql);
			}
		});
			
		return b;
	}
	
	/**
	 * 执行select操作
	 * @param sql
	 * @return
	 */
	public List<Map<String, Object>> pluginEntitySelect(final String sql)
	{
		final List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		queryByCursor(sql, new String[]{}, new OnQueryListener() {
			
			// Cursor.getType needs API level 11, so the NewApi lint warning is suppressed.
			@SuppressLint("NewApi")
			@Override
			public void onResult(Cursor cursor) {
				do{
					Map<String, Object> map = new HashMap<String, Object>();
					for(int i=0; i< cursor.getColumnCount(); i++)
					{
						String key = cursor.getColumnName(i);
						Object value = null;
						// BLOB becomes byte[], FLOAT goes through getFloat, INTEGER through getInt
						// and TEXT stays a String; a NULL column matches no case and is put as
						// null.
						switch(cursor.getType(i))
						{
							case Cursor.FIELD_TYPE_BLOB: value = cursor.getBlob(i); break;
							case Cursor.FIELD_TYPE_FLOAT: value = cursor.getFloat(i); break;
							case Cursor.FIELD_TYPE_INTEGER: value = cursor.getInt(i); break;
							case Cursor.FIELD_TYPE_STRING: value = cursor.getString(i); break;
						}
						
						map.put(key, value);
					}
					
					result.add(map);
				}while(cursor.moveToNext());
			}
			
			@Override
			public void onException(Exception e) {
				
			}
		});
		return result;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getEntityTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getEntitylabel() {
		return entitylabel;
	}

	public void setEntitylabel(String entitylabel) {
		this.entitylabel = entitylabel;
	}

	public List<PluginEntityFieldDALEx> getFields() {
		return fields;
	}

	public void setFields(List<PluginEntityFieldDALEx> fields) {
		this.fields = fields;
	}

	public String getPluginid() {
		return pluginid;
	}

	public void setPluginid(String pluginid) {
		this.pluginid = pluginid;
	}

	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey=true)
	private String entityid;
	
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR,  primaryKey=false)
	private String tablename;		//表格名称
	
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR,  primaryKey=false)
	private String entitylabel;  //实体标签
	
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR,  primaryKey=false)
	private String pluginid;  //插件ID
	
	/**
	 * Has no DatabaseField annotation; the query methods fill it from PluginEntityFieldDALEx and
	 * save writes it through that class.
	 */
	private List<PluginEntityFieldDALEx> fields;  //字段信息
	
}
