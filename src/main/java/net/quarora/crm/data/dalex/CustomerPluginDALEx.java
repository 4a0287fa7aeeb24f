/*
 * Keeps the user's plugin entries in a local SQLite table and joins each row with its PluginDALEx
 * record when read. Rows are keyed by orginpluginid and carry an index, a data-collection value,
 * an update time and a menu position. Writes go through the base class's operatorWithTransaction,
 * reads through queryByCursor with a listener that fills objects from the cursor. queryById and
 * queryAll attach the newest plugin that getTheNewPlugin picks for the row's orginpluginid, and
 * updateOrder rewrites only the menu position and update time.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CustomerPluginDALEx extends SqliteBaseDALEx {
	private static final long serialVersionUID = 1L;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String orginpluginid;
	
	/**
	 * Stored under the column plugin_index because INDEX is an SQL keyword.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, fieldName="plugin_index")
	private String index;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String datacollect;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String updatetime;
	
	/**
	 * The primary sort key in queryAll, ascending, with ties broken by updatetime newest first.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int menuorder;
	
	/**
	 * Not a table column; filled from PluginDALEx on every read.
	 */
	private PluginDALEx plugin;
	
	public CustomerPluginDALEx() {
		
	}
	
	/**
	 * Every call creates a new instance and runs createTable, printing and swallowing any error.
	 */
	public static CustomerPluginDALEx get() {
		CustomerPluginDALEx dalex = null;
		if (dalex == null) {
			EtionDB db = getDB();
			dalex = new CustomerPluginDALEx();
			try {
				dalex.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dalex;
	}
	
	/**
	 * Upsert by primary key in one transaction: update when orginpluginid already exists, insert
	 * otherwise; a null argument does nothing.
	 */
	public void save(final CustomerPluginDALEx dalex) {
		if (dalex == null) return;
		operatorWithTransaction(new OnTransactionListener(){

			@Override
			public boolean onTransaction(EtionDB db) {
				ContentValues values = dalex.tranform2Values();
				// The check runs on this instance's table, which is the same table the passed
				// record maps to.
				if(isExist(dalex.getOrginpluginid())){
					db.update(TABLE_NAME, values, getPrimaryKey()+"=?",new String[]{ dalex.getOrginpluginid() });
				}else{
					db.save(TABLE_NAME, values);
				}
				return true;
			}
		});
	}

	/**
	 * Same upsert as the single save, for every element within one transaction; a null array does
	 * nothing.
	 */
	public void save(final CustomerPluginDALEx[] list) {
		if (list == null) return;
		operatorWithTransaction(new OnTransactionListener(){

			@Override
			public boolean onTransaction(EtionDB db) {
				for (CustomerPluginDALEx dalex : list) {
					ContentValues values = dalex.tranform2Values();
					if(isExist(dalex.getOrginpluginid())){
						db.update(TABLE_NAME, values, getPrimaryKey()+"=?",new String[]{ dalex.getOrginpluginid()});
					}else{
						db.save(TABLE_NAME, values);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Returns an object even when no row matches or the query fails; its plugin is set only when
	 * PluginDALEx holds at least one record with this orginpluginid.
	 */
	public CustomerPluginDALEx queryById(String id) {
		final CustomerPluginDALEx dalex = new CustomerPluginDALEx();
		String sql = "select * from "+TABLE_NAME +"  where "+getPrimaryKey()+"=? ";
		String[] params = new String[]{ id};
		queryByCursor(sql,params,new OnQueryListener(){
			@Override
			public void onResult(Cursor cursor) {
				dalex.setAnnotationField(cursor);
				List<PluginDALEx> plugins = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
				if(plugins.size() != 0){
					dalex.setPlugin(PluginDALEx.getTheNewPlugin(plugins));
				}
			}
			@Override
			public void onException(Exception e) {
				
			}
		});
		return dalex;
	}
	
	/**
	 * Deletes by primary key outside any transaction; exceptions are printed and dropped.
	 */
	@Override
	public void deleteById(String id) {
		try {
			EtionDB db = getDB();
			db.delete(TABLE_NAME, getPrimaryKey()+"=?",new String[]{ id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns only rows that have at least one matching PluginDALEx record; rows without one are
	 * read but left out.
	 */
	public List<CustomerPluginDALEx> queryAll(){
		final List<CustomerPluginDALEx> list = new ArrayList<CustomerPluginDALEx>();
		// datetime(updatetime) makes the descending order compare times, so this relies on
		// updatetime being in a format SQLite's datetime() parses.
		String sql = "select * from "+TABLE_NAME+" order by menuorder,datetime(updatetime) desc";
		String[] params = new String[]{};
		queryByCursor(sql, params, new OnQueryListener(){
			@Override
			public void onResult(Cursor cursor) {
				do {
					// Each row gets its own instance through get(), so that createTable runs again
					// once per row.
					final CustomerPluginDALEx dalex = CustomerPluginDALEx.get();
					dalex.setAnnotationField(cursor);
					List<PluginDALEx> plugins = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
					if(plugins.size() != 0){
						dalex.setPlugin(PluginDALEx.getTheNewPlugin(plugins));
						list.add(dalex);
					}
				} while (cursor.moveToNext());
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

	/**
	 * Writes only updatetime and menuorder for each element, matched by orginpluginid, in one
	 * transaction; elements with no stored row change nothing, since no insert is done.
	 */
	public void updateOrder(final CustomerPluginDALEx[] list) {
		if (list == null) return;
		operatorWithTransaction(new OnTransactionListener(){
			@Override
			public boolean onTransaction(EtionDB db) {
				for (CustomerPluginDALEx dalex : list) {
					ContentValues values = new ContentValues();
					values.put("updatetime", dalex.getUpdatetime());
					values.put("menuorder", dalex.getMenuorder());
					db.update(TABLE_NAME, values, "orginpluginid=? ",new String[]{ dalex.getOrginpluginid() });
				}
				return true;
			}
		});
		
	}

	
}
