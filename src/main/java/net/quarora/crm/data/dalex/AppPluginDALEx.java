/*
 * Persists plugin menu entries keyed by orginpluginid and pairs each one with a PluginDALEx looked
 * up by the same id. Writes go through operatorWithTransaction as upserts, with isExist choosing
 * update or insert for each entry. Reads fill fields from the cursor with setAnnotationField, then
 * attach the plugin that PluginDALEx.getTheNewPlugin picks. queryAll drops entries that have no
 * plugin rows, while queryById keeps them with a null plugin. isTableEmpty counts only entries
 * joined to a plugin row whose status is 1.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class AppPluginDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;
	@DatabaseField(primaryKey=true,Type=DatabaseField.FieldType.VARCHAR)
	 private String orginpluginid;
	 @DatabaseField(fieldName="plugin_index",Type=DatabaseField.FieldType.VARCHAR)
	 private String index;
	 private PluginDALEx plugin;
	 @DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	 private String datacollect;
	 @DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	 private String updatetime;
	 @DatabaseField(Type=DatabaseField.FieldType.INT)
	 private int menuorder;
	 		
	 

	 /**
	  * Builds a new instance on every call and runs createTable on it, so callers can query right
	  * away; a failure there is only printed, and the instance is still returned.
	  */
	 public static AppPluginDALEx get() {
	        AppPluginDALEx dalex = null;
	        if(dalex == null){
	            EtionDB db = getDB();
	            dalex = new AppPluginDALEx();
	            try {
	            	dalex.createTable(db);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return dalex;
	    }
	 
	 public void save(final AppPluginDALEx dalex){
		 if(dalex!=null){
			 operatorWithTransaction(new OnTransactionListener() {
				
				@Override
				public boolean onTransaction(EtionDB db) {
					 ContentValues values = dalex.tranform2Values();
					 // Upsert by primary key: an existing orginpluginid is updated in place,
					 // otherwise a new row is inserted.
					 if(isExist(dalex.getOrginpluginid())){
	                    	db.update(TABLE_NAME, values, getPrimaryKey() + "=?", new String[]{dalex.getOrginpluginid()});
	                 }else{
	                	 db.save(TABLE_NAME, values);
	                 }
					return true;
				}
			});
		 }
	 }
	 
	 public void save(final AppPluginDALEx[] list){
		 if(list!=null){
			 operatorWithTransaction(new OnTransactionListener() {
				
				@Override
				public boolean onTransaction(EtionDB db) {
					// All entries share one transaction, and each is upserted the same way as in
					// the single-entry save.
					for(AppPluginDALEx dalex:list){
						 ContentValues values = dalex.tranform2Values();
						 if(isExist(dalex.getOrginpluginid())){
		                    	db.update(TABLE_NAME, values, getPrimaryKey() + "=?", new String[]{dalex.getOrginpluginid()});
		                 }else{
		                	 db.save(TABLE_NAME, values);
		                 }
					}
					return true;
				}
			});
		 }
	 }
	 
	 public AppPluginDALEx queryById(String id){
		 // Created before the query, so a non-null object is returned even if onResult never runs;
		 // its fields then keep their defaults.
		 final AppPluginDALEx dalex =new AppPluginDALEx();
		 String sql = "select * from " + TABLE_NAME + "  where " + getPrimaryKey() + "=? ";
	        String[] params=new String[]{id};
		 queryByCursor(sql, params, new OnQueryListener() {
			
			@Override
			public void onResult(Cursor cursor) {
				 dalex.setAnnotationField(cursor);
				List<PluginDALEx> plugins = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
				// With no matching plugin rows the entry is still returned, just with a null
				// plugin.
				if(plugins.size()==0){
					return ;
				}
				dalex.setPlugin(PluginDALEx.getTheNewPlugin(plugins));
			}
			
			@Override
			public void onException(Exception e) {
				
			}
		});
		
		return dalex;
	 }
	 
		/**
		 * Deletes outside any transaction; errors are printed, not thrown.
		 */
		@Override
		public void deleteById(String id){
			 try {
	                EtionDB db = getDB();
	               db.delete(TABLE_NAME, getPrimaryKey() + "=?", new String[]{id});
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	 }
	 
	 public List<AppPluginDALEx> queryAll(){
		 final List<AppPluginDALEx> list = new ArrayList<AppPluginDALEx>();
		 // Sorts by menuorder ascending, then by updatetime (parsed with SQLite datetime())
		 // descending, so entries with equal menuorder fall back to the later time first.
		 final String sql = "select * from " + TABLE_NAME +" order by menuorder,datetime(updatetime) desc";
		 String[] params=new String[]{};
		 queryByCursor(sql, params, new OnQueryListener() {
			
			@Override
			public void onResult(Cursor cursor) {
				// The do-while reads the row the cursor is on before advancing, so it relies on
				// being handed a cursor already positioned on the first row.
				do{
					AppPluginDALEx dalex = AppPluginDALEx.get();
					dalex.setAnnotationField(cursor);
					List<PluginDALEx> plugins = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
					if(plugins.size()==0){
						// In a do-while, continue jumps to the moveToNext test, so entries without
						// plugins are skipped rather than ending the loop.
						continue ;
					}
					dalex.setPlugin(PluginDALEx.getTheNewPlugin(plugins));
					list.add(dalex);
				}while(cursor.moveToNext());
				
			}
			
			@Override
			public void onException(Exception e) {
				
			}
		});
		 return list;
	 }





	public String getOrginpluginid() {
		return orginpluginid;
	}





	public void setOrginpluginid(String orginpluginid) {
		this.orginpluginid = orginpluginid;
	}





	public String getIndex() {
		return index;
	}





	public void setIndex(String index) {
		this.index = index;
	}





	public PluginDALEx getPlugin() {
		return plugin;
	}





	public void setPlugin(PluginDALEx plugin) {
		this.plugin = plugin;
	}





	public String getDatacollect() {
		return datacollect;
	}





	public void setDatacollect(String datacollect) {
		this.datacollect = datacollect;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getMenuorder() {
		return menuorder;
	}

	public void setMenuorder(int menuorder) {
		this.menuorder = menuorder;
	}

	@Override
	 public boolean isTableEmpty() {
		int count = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				// The where clause on b.status drops rows with no matching plugin, so only entries
				// linked to a status-1 plugin are counted; an entry matching two such plugin rows
				// counts twice.
				String sql = "select count(*) from " + TABLE_NAME + "  a left join " 
									+ PluginDALEx.get().getTableName() + " b  on a.orginpluginid = b.orginpluginid  where b.status = 1 ";
				cursor = db.find(sql,new String[0]);
				if (cursor != null && cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Also true when the table does not exist or the query throws, since count then stays 0.
		return count == 0;
   }

	public void updateOrder(final AppPluginDALEx[] list){
		 if(list!=null){
			 operatorWithTransaction(new OnTransactionListener() {
				 
				 @Override
				 public boolean onTransaction(EtionDB db) {
					 // Only updatetime and menuorder are written, and ids not already in the table
					 // are not inserted.
					 for(AppPluginDALEx dalex:list){
						 ContentValues values = new ContentValues();
						 values.put("updatetime", dalex.getUpdatetime());
						 values.put("menuorder", dalex.getMenuorder());
						 db.update(TABLE_NAME, values, "orginpluginid=? ",new String[]{dalex.getOrginpluginid()});
					 }
					 return true;
				 }
			 });
		 }
		
		
		
	}
	 
}
