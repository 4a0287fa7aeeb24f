/*
 * Syncs list type 3 against locally stored public businesses, deleting any missing from the
 * server's reply.
 */
package net.quarora.crm.data.entity.business.list;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;

public class BizPublicEntity extends AbstractListEntity {
	@Override
	protected List<BusinessDALEx> queryLocal() {
		return BusinessDALEx.get().queryPublicBusiness(null, null);
	}
	@Override
	protected int setType() {
		return 3;
	}
}
