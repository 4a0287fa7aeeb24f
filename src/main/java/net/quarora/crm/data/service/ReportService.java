package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.report.AccomplishmentEntity;
import net.quarora.crm.data.entity.report.NewopporEntity;
import net.quarora.crm.data.entity.report.NewsignedEntity;
import net.quarora.crm.data.entity.report.SalesfunnelEntity;

/**
 * Report requests. Each method creates a fresh entity and returns its request result unchanged.
 */
public class ReportService {

	/**
	 * 新签约
	 */
	public String newsigned() {
		// Takes no period argument, unlike salesfunnel and accomplishment.
		NewsignedEntity entity = new NewsignedEntity();
		return entity.request();
	}

	/**
	 * 新商机
	 */
	public String newoppor() {
		NewopporEntity entity = new NewopporEntity();
		return entity.request();
	}

	/**
	 * 销售漏斗
	 */
	public String salesfunnel(int quarter) {
		// The quarter goes through as a plain int; no range is enforced here.
		SalesfunnelEntity entity = new SalesfunnelEntity();
		return entity.request(quarter);
	}

	/**
	 * 业绩完成情况
	 */
	public String accomplishment(int quarter) {
		// The quarter is left unchecked, as in salesfunnel.
		AccomplishmentEntity entity = new AccomplishmentEntity();
		return entity.request(quarter);
	}
}
