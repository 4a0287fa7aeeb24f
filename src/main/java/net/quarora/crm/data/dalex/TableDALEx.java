/*
 * Lists the names of tables that SQLite records in its sqlite_sequence table and wraps each one in
 * a TableDALEx. It also defines its own table with an autoincrement id and one name column.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class TableDALEx extends SqliteBaseDALEx{
	private static final long serialVersionUID = 1L;
	private static final String CRMTABLENAME = "crmtablename";
	private String crmTablename;
	private String crmtablename;
	
    @Override
    protected void createTable(EtionDB db){
        if(!db.isTableExits(TABLE_NAME)){
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME); 
            sql.append(" (id integer primary key autoincrement, "); 
            sql.append(CRMTABLENAME + " VARCHAR ");
            sql.append(")");
            db.creatTable(sql.toString(), TABLE_NAME);
        }
    }
	
	 /**
	  * Returns a new instance on every call; unlike the other DALEx classes here, it does not
	  * create its table.
	  */
	 public static TableDALEx get() {
		 
	        TableDALEx tableDALEx = null;
	        if (tableDALEx == null) {
	            tableDALEx = new TableDALEx();
	        }
	        return tableDALEx;
	    }


	public String getCrmTablename() {
		return crmTablename;
	}


	public void setCrmTablename(String crmTablename) {
		this.crmTablename = crmTablename;
	}
	
	
	/**
	 * sqlite_sequence holds a row only for AUTOINCREMENT tables that have had a row inserted, so
	 * other tables are not listed, and the list is empty when it does not exist. Each name is
	 * stored through setCrmTablename and read back with getCrmTablename.
	 */
	public List<TableDALEx> queryAllTable(EtionDB db){
		List<TableDALEx> tableList = new ArrayList<TableDALEx>();
		Cursor cursor = null;
		try {
			String sql1 = "sqlite_sequence";
			if (db.isTableExits(sql1)) {
				String sql = "select * from "+ sql1 +" ";
				cursor = db.find(sql, new String[] {});
				while (cursor != null && cursor.moveToNext()) {
					TableDALEx crmTableDALEx = new TableDALEx();
					crmTableDALEx.setCrmTablename(cursor.getString(cursor.getColumnIndex("name")));
					tableList.add(crmTableDALEx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return tableList;
	}


	public String getCrmtablename() {
		return crmtablename;
	}


	public void setCrmtablename(String crmtablename) {
		this.crmtablename = crmtablename;
	}
	
	

}
