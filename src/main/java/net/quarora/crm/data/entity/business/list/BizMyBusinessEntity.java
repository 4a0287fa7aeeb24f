/*
 * Syncs list type 1 against locally stored own businesses, deleting any missing from the server's
 * reply.
 */
package net.quarora.crm.data.entity.business.list;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;

public class BizMyBusinessEntity extends AbstractListEntity {
	@Override
	protected List<BusinessDALEx> queryLocal() {
		return BusinessDALEx.get().queryMyBusiness(null, null);
	}
	@Override
	protected int setType() {
		return 1;
	}
}
