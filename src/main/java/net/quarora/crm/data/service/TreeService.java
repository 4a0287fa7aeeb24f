package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.tree.TreeCustomerEntity;

/**
 * Requests of the decision trees.
 */
public class TreeService {

	/**
	 * 客户的决策树
	 */
	public static String TreeCustomer(String custId) {
		return TreeCustomerEntity.request(custId);
	}
}
