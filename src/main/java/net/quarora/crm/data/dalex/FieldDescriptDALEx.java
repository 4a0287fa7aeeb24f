/*
 * Keeps the form field descriptions of each business entity and form type in one table keyed by
 * field id. Entity descriptions are written only through saveByEntityregid, which runs inside a
 * transaction the caller owns, as ExpandinfoDALEx.save does for each entity it stores. Reads come
 * back sorted by xworder, either by entity id, by entity name resolved to its key through
 * ExpandinfoDALEx, or by form type id.
 */
package net.quarora.crm.data.dalex;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 表单字段描述：某个业务实体（客户、商机、联系人、合同、赢单）或某个表单类型的一个字段，
 * 表单按这些描述生成输入项。字段类型 1 为系统字段，2 为扩展字段（其值存在扩展字段表里）
 */
public class FieldDescriptDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names built into the SQL below; they must match the field names, since the where and
	 * order by clauses use them as written.
	 */
	public static final String XWFIELDID = "xwfieldid";
	public static final String XWENTITYREGID = "xwentityregid";
	public static final String XWTYPEID = "xwtypeid";
	public static final String XWORDER = "xworder";

	/** 系统字段 */
	public static final int FieldType_System = 1;
	/** 扩展字段 */
	public static final int FieldType_Expand = 2;

	/** 字段id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String xwfieldid;

	/** 所属业务实体（ExpandinfoDALEx 的 key） */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwentityregid;

	/** 所属表单类型（FormTypeDALEx 的 xwtypeid），没有时为空 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwtypeid;

	/** 字段名 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwfieldname;

	/** 显示名称 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwfieldlabel;

	/** 字段类型：1系统字段，2扩展字段 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwfieldtype;

	/** 控件类型 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwcontroltype;

	/** 长度 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwfieldlength;

	/** 可选值 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwoptional;

	/** 是否可见：1可见 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwoptisvisible;

	/** 是否只读：1只读 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwisreadonly;

	/** 是否可为空：1可为空 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwisallowempty;

	/** 校验的正则表达式 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwregx;

	/** 分组线名称 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwlinename;

	/** 排序 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xworder;

	/** 状态：1启用 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwstatus;

	/**
	 * Access object from SqliteDao through which the save and query methods are called.
	 */
	public static FieldDescriptDALEx get() {
		return SqliteDao.getDao(FieldDescriptDALEx.class);
	}

	/**
	 * Replaces the descriptions of one entity with the given ones, in the caller's transaction.
	 */
	public void saveByEntityregid(EtionDB db, String entityregid, FieldDescriptDALEx[] descripts) {
		// The delete and inserts below go straight to db, so the table must exist first; on the
		// first sync it is created here inside the caller's transaction.
		if (!db.isTableExits(TABLE_NAME)) {
			createTable(db);
		}
		// Deleting every row of the entity before inserting means fields dropped from the new set
		// vanish; a null array therefore just clears the entity's fields, and an empty one does
		// the same.
		db.delete(TABLE_NAME, XWENTITYREGID + "=?", new String[]{entityregid});
		if (descripts == null) {
			return;
		}
		for (FieldDescriptDALEx descript : descripts) {
			// Each description is rebound to this entity before saving, whatever id it carried, so
			// the delete above catches it next time; this changes the caller's objects too.
			descript.setXwentityregid(entityregid);
			db.save(TABLE_NAME, descript.tranform2Values());
		}
	}

	/**
	 * 某业务实体的字段，按排序
	 */
	public List<FieldDescriptDALEx> queryByEntityregid(String entityregid) {
		// Ascending by xworder; rows with the same order value come back in no fixed order.
		return findList("select * from " + TABLE_NAME + " where " + XWENTITYREGID + "=? order by " + XWORDER,
				new String[]{entityregid});
	}

	/**
	 * 按业务实体名称（客户、商机、联系人、合同、赢单）查字段；没有该实体时为空
	 */
	public List<FieldDescriptDALEx> queryByEntityregFieldName(String name) {
		// Two steps: the name finds the entity row, then its key selects the fields. Example: 客户
		// resolves to its key and the customer form fields come back sorted.
		ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName(name);
		if (info == null) {
			// An empty list rather than null, so callers can iterate without a check.
			return new ArrayList<FieldDescriptDALEx>();
		}
		return queryByEntityregid(info.getKey());
	}

	/**
	 * 某表单类型的字段，按排序
	 */
	public List<FieldDescriptDALEx> queryByFormTypeId(String typeid) {
		// Uses the xwtypeid kept on each row as saved, ordered like queryByEntityregid.
		return findList("select * from " + TABLE_NAME + " where " + XWTYPEID + "=? order by " + XWORDER,
				new String[]{typeid});
	}

/********************************GETTER AND SETTER***************************************/
	public String getXwfieldid() {
		return xwfieldid;
	}

	public void setXwfieldid(String xwfieldid) {
		this.xwfieldid = xwfieldid;
	}

	public String getXwentityregid() {
		return xwentityregid;
	}

	public void setXwentityregid(String xwentityregid) {
		this.xwentityregid = xwentityregid;
	}

	public String getXwtypeid() {
		return xwtypeid;
	}

	public void setXwtypeid(String xwtypeid) {
		this.xwtypeid = xwtypeid;
	}

	public String getXwfieldname() {
		return xwfieldname;
	}

	public void setXwfieldname(String xwfieldname) {
		this.xwfieldname = xwfieldname;
	}

	public String getXwfieldlabel() {
		return xwfieldlabel;
	}

	public void setXwfieldlabel(String xwfieldlabel) {
		this.xwfieldlabel = xwfieldlabel;
	}

	/**
	 * Compare against FieldType_System or FieldType_Expand rather than the bare 1 or 2.
	 */
	public int getXwfieldtype() {
		return xwfieldtype;
	}

	public void setXwfieldtype(int xwfieldtype) {
		this.xwfieldtype = xwfieldtype;
	}

	public int getXwcontroltype() {
		return xwcontroltype;
	}

	public void setXwcontroltype(int xwcontroltype) {
		this.xwcontroltype = xwcontroltype;
	}

	public int getXwfieldlength() {
		return xwfieldlength;
	}

	public void setXwfieldlength(int xwfieldlength) {
		this.xwfieldlength = xwfieldlength;
	}

	public String getXwoptional() {
		return xwoptional;
	}

	public void setXwoptional(String xwoptional) {
		this.xwoptional = xwoptional;
	}

	public int getXwoptisvisible() {
		return xwoptisvisible;
	}

	public void setXwoptisvisible(int xwoptisvisible) {
		this.xwoptisvisible = xwoptisvisible;
	}

	public int getXwisreadonly() {
		return xwisreadonly;
	}

	public void setXwisreadonly(int xwisreadonly) {
		this.xwisreadonly = xwisreadonly;
	}

	public int getXwisallowempty() {
		return xwisallowempty;
	}

	public void setXwisallowempty(int xwisallowempty) {
		this.xwisallowempty = xwisallowempty;
	}

	public String getXwregx() {
		return xwregx;
	}

	public void setXwregx(String xwregx) {
		this.xwregx = xwregx;
	}

	public String getXwlinename() {
		return xwlinename;
	}

	public void setXwlinename(String xwlinename) {
		this.xwlinename = xwlinename;
	}

	/**
	 * Sort key for both list queries; descriptions are not reordered in memory.
	 */
	public int getXworder() {
		return xworder;
	}

	public void setXworder(int xworder) {
		this.xworder = xworder;
	}

	public int getXwstatus() {
		return xwstatus;
	}

	public void setXwstatus(int xwstatus) {
		this.xwstatus = xwstatus;
	}
}
