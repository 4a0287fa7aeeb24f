/*
 * Fetches, with a GET that carries no arguments, the customers the current account may transfer.
 * It returns the reply string untouched, or null when the call throws.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.CanTransferCustParams;
import net.quarora.crm.util.HttpUtil;

/**
 * 当前用户可以转移的客户列表
 */
public class CanTransferCustomerEntity extends ResponseEntity {

	public CanTransferCustParams response_params;

	public OnResponseListener response = null;

	public String request() {
		String url = CrmAppContext.Api.API_Customer_CanTransferCustomers;
		String from = null;
		String json = null;
		try {
			from = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			// The session string must parse as a UUID; otherwise the exception is caught and null
			// is returned.
			json = HttpUtil.interactGetWithServer(url, null, UUID.fromString(sessionid), from, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
