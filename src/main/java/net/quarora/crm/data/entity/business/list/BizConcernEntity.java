/*
 * Syncs list type 2 against locally stored followed businesses, deleting any missing from the
 * server's reply.
 */
package net.quarora.crm.data.entity.business.list;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;

public class BizConcernEntity extends AbstractListEntity {
	@Override
	protected List<BusinessDALEx> queryLocal() {
		return BusinessDALEx.get().queryConcernBusiness(null, null);
	}

	@Override
	protected int setType() {
		return 2;
	}
}
