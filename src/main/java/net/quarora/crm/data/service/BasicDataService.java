package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.basicdata.CountdataEntity;
import net.quarora.crm.data.entity.basicdata.IncrementdataEntity;

/**
 * Requests of the basic data. Each method creates a fresh entity and returns its request result
 * unchanged.
 */
public class BasicDataService {

	/**
	 * 统计数据
	 */
	public String countdata() {
		CountdataEntity entity = new CountdataEntity();
		return entity.request();
	}

	/**
	 * 基础数据的增量更新
	 */
	public String incrementdata() {
		IncrementdataEntity entity = new IncrementdataEntity();
		return entity.request();
	}
}
