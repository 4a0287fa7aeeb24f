package net.quarora.crm.data.dalex;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.data.dalex.exfieldvalue.BCContactExfieldValueDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BaseExfieldValueDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BusinessExfieldValueDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.ContractExfieldValueDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.CustExfieldValueDALEx;

/**
 * 业务实体的字段配置：每个实体（客户、商机、联系人、合同、赢单）一行，key 为实体id，
 * 其字段描述保存在 FieldDescriptDALEx 中
 */
public class ExpandinfoDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String KEY = "key";
	public static final String NAME = "name";

	/** 实体id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String key;

	/** 实体名称：客户、商机、联系人、合同、赢单 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String name;

	/** 该实体的字段描述 */
	private FieldDescriptDALEx[] fieldinfo;

	public static ExpandinfoDALEx get() {
		return SqliteDao.getDao(ExpandinfoDALEx.class);
	}

	/**
	 * Saves each entity with its field descriptions in one transaction: the entity row is updated
	 * or inserted, its descriptions replaced, and the columns of its extended fields added to the
	 * entity's extended value table.
	 */
	public void save(final ExpandinfoDALEx[] list) {
		if (list == null) {
			return;
		}
		operatorWithTransaction(new OnTransactionListener() {
			@Override
			public boolean onTransaction(EtionDB db) {
				for (ExpandinfoDALEx info : list) {
					ContentValues values = info.tranform2Values();
					// isExist runs a separate lookup on the key, so each entity keeps exactly one
					// row: it is updated when the key is already stored and inserted otherwise.
					if (isExist(KEY, info.getKey())) {
						db.update(TABLE_NAME, values, "`" + KEY + "`=?", new String[]{info.getKey()});
					} else {
						db.save(TABLE_NAME, values);
					}
					// Descriptions are replaced even when the entity row was only updated. A null
					// fieldinfo deletes all stored descriptions of the entity and adds none.
					FieldDescriptDALEx.get().saveByEntityregid(db, info.getKey(), info.getFieldinfo());
					// Only 客户, 商机, 联系人 and 合同 have a value table. For 赢单, an unknown name or a
					// null fieldinfo, the column step is skipped.
					BaseExfieldValueDALEx valueDALEx = exfieldValueDALEx(info.getName());
					if (valueDALEx != null && info.getFieldinfo() != null) {
						List<FieldDescriptDALEx> descripts = Arrays.asList(info.getFieldinfo());
						// Columns are derived from the same descriptions that were just saved, so
						// the value table follows the latest field set.
						valueDALEx.fillColumnByDescript(valueDALEx.getTableName(), descripts);
					}
				}
				return true;
			}
		});
	}

	/**
	 * The table that keeps the extended field values of the named entity, or null.
	 */
	private static BaseExfieldValueDALEx exfieldValueDALEx(String name) {
		if ("客户".equals(name)) {
			return CustExfieldValueDALEx.get();
		} else if ("商机".equals(name)) {
			return BusinessExfieldValueDALEx.get();
		} else if ("联系人".equals(name)) {
			return BCContactExfieldValueDALEx.get();
		} else if ("合同".equals(name)) {
			return ContractExfieldValueDALEx.get();
		}
		return null;
	}

	/**
	 * @param name 客户、商机、联系人、合同 or 赢单
	 * @return null when no such entity is stored
	 */
	public ExpandinfoDALEx queryByName(String name) {
		// The name must match the stored value exactly. The lookup is by name, not by key.
		return findOne("select * from " + TABLE_NAME + " where " + NAME + "=?", new String[]{name});
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FieldDescriptDALEx[] getFieldinfo() {
		return fieldinfo;
	}

	public void setFieldinfo(FieldDescriptDALEx[] fieldinfo) {
		this.fieldinfo = fieldinfo;
	}
}
