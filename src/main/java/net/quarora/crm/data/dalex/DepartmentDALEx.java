/*
 * Department record stored through the annotation-driven SQLite layer: each @DatabaseField member
 * becomes a column, and get() hands back the instance SqliteDao keeps for this class, which serves
 * as the entry point for queries. Objects are plain holders that callers fill and read through the
 * getters and setters.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class DepartmentDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field marked as primary key, so it is the value that identifies a row.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String departmentid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String departmentname;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String departmentcode;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String codepath;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String pdepartmentid;
	/**
	 * issystem and status are INT columns while the rest are VARCHAR; as Java ints they read 0
	 * until set.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int issystem;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String departmentpinyin;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int status;

	/**
	 * Returns the object SqliteDao supplies for this class instead of a new one, so query methods
	 * are called on that shared object.
	 */
	public static DepartmentDALEx get() {
		return SqliteDao.getDao(DepartmentDALEx.class);
	}

	public String getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getDepartmentcode() {
		return departmentcode;
	}

	public void setDepartmentcode(String departmentcode) {
		this.departmentcode = departmentcode;
	}

	public String getCodepath() {
		return codepath;
	}

	public void setCodepath(String codepath) {
		this.codepath = codepath;
	}

	public String getPdepartmentid() {
		return pdepartmentid;
	}

	public void setPdepartmentid(String pdepartmentid) {
		this.pdepartmentid = pdepartmentid;
	}

	public int getIssystem() {
		return issystem;
	}

	public void setIssystem(int issystem) {
		this.issystem = issystem;
	}

	public String getDepartmentpinyin() {
		return departmentpinyin;
	}

	public void setDepartmentpinyin(String departmentpinyin) {
		this.departmentpinyin = departmentpinyin;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
