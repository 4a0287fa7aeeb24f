/*
 * Fetches the shared chances with a GET to the share-chances API using an empty argument string
 * and returns the raw reply; the reply shape comes from BizSearchEntity.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.HttpUtil;

public class BizShareChancesEntity extends BizSearchEntity {
	
	public BizShareChancesEntity(){
		
	}
	
	public String request() {
		String apiurl = CrmAppContext.Api.API_Business_ShareChances;
		String args = "";
		String response = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionId = CrmAppContext.getInstance().getLastSession();

			// Returns null if the session is not a valid UUID or the request throws.
			response = HttpUtil.interactGetWithServer(apiurl, args,
					UUID.fromString(sessionId), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
