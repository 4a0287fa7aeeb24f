package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.packagedata.PkgBasicDataEntity;
import net.quarora.crm.data.entity.packagedata.PkgListDataEntity;
import net.quarora.crm.data.entity.packagedata.PkgSynchronousEntity;

/**
 * Requests of the data packages loaded at login and on synchronisation. Each method creates a
 * fresh entity and returns its request result unchanged.
 */
public class PackageService {

	/**
	 * 基础数据和通讯录
	 */
	public String pkgBasicData() {
		PkgBasicDataEntity entity = new PkgBasicDataEntity();
		return entity.request();
	}

	/**
	 * 群组、商机和客户
	 */
	public String pkgListData(String customer_updatetime) {
		// The customer update time goes through as given; a null or empty time is not replaced
		// here.
		PkgListDataEntity entity = new PkgListDataEntity();
		return entity.request(customer_updatetime);
	}

	/**
	 * 同步业务数据和基础数据的增量
	 */
	public String pkgSynchronousData() {
		// Takes no time argument, so nothing here chooses where the increment starts.
		PkgSynchronousEntity entity = new PkgSynchronousEntity();
		return entity.request();
	}
}
