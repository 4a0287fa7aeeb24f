/*
 * Stores the region tree as flat rows linked by parentid. save swaps the whole table for a new set
 * in one transaction, and queryByParentid walks the tree one level at a time, starting from the
 * top with an empty parent.
 */
package net.quarora.crm.data.dalex;

import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 地区（省、市、区县）树，客户的 xwregionid 指向 regionid
 */
public class RegionInfoDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String REGIONID = "regionid";
	public static final String PARENTID = "parentid";

	/** 地区id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String regionid;

	/** 地区名称 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String regionname;

	/** 上级地区id，顶级为空 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String parentid;

	public static RegionInfoDALEx get() {
		return SqliteDao.getDao(RegionInfoDALEx.class);
	}

	/**
	 * Replaces all regions with the given ones in one transaction.
	 */
	public boolean save(final RegionInfoDALEx[] regions) {
		return operatorWithTransaction(new OnTransactionListener() {
			@Override
			public boolean onTransaction(EtionDB db) {
				// All rows go first, so regions missing from the new set disappear; a null array
				// leaves the table empty.
				db.delete(TABLE_NAME, null, null);
				if (regions != null) {
					for (RegionInfoDALEx region : regions) {
						db.save(TABLE_NAME, region.tranform2Values());
					}
				}
				// Result handed to operatorWithTransaction, whose result save returns.
				return true;
			}
		});
	}

	/**
	 * 下级地区；parentid 为空时为顶级地区
	 */
	public List<RegionInfoDALEx> queryByParentid(String parentid) {
		// Null and empty both mean top level, and the SQL matches both NULL and '' because either
		// may mark a root.
		if (parentid == null || parentid.length() == 0) {
			return findList("select * from " + TABLE_NAME + " where " + PARENTID + " is null or " + PARENTID
					+ "='' order by " + REGIONID, null);
		}
		// regionid is VARCHAR, so ordering is textual: 10 sorts before 9.
		return findList("select * from " + TABLE_NAME + " where " + PARENTID + "=? order by " + REGIONID,
				new String[]{parentid});
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
}
