/*
 * Maps an entity id, the primary key, to a readorwrite string held in its own SQLite table through
 * the annotated base class.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class PluginPermissionDALEx extends SqliteBaseDALEx {


	private static final long serialVersionUID = 1L;
	
	/**
	 * Table creation is attempted on every call; any exception is printed and the instance is
	 * still returned.
	 */
	public static PluginPermissionDALEx get()
	{
		EtionDB db = getDB();
		PluginPermissionDALEx dalex = new PluginPermissionDALEx();
		try
		{
			dalex.createTable(db);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return dalex;
	}
	
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getReadorwrite() {
		return readorwrite;
	}

	public void setReadorwrite(String readorwrite) {
		this.readorwrite = readorwrite;
	}
	
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey=true)
	private String entityid;
	
	/**
	 * Plain text; nothing here limits its values.
	 */
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey=false)
	private String readorwrite;
}
