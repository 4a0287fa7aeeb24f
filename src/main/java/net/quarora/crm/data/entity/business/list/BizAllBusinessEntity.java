/*
 * Syncs list type 0 against every stored business record, so a refresh deletes any stored record
 * missing from the server's reply.
 */
package net.quarora.crm.data.entity.business.list;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;

public class BizAllBusinessEntity extends AbstractListEntity{
	@Override
	protected List<BusinessDALEx> queryLocal() {
		return BusinessDALEx.get().queryAll();
	}
	@Override
	protected int setType() {
		return 0;
	}
}
