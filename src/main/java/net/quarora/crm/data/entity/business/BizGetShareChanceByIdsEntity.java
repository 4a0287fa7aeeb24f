/*
 * Posts opportunity ids and a sort choice to the shared-chance-by-ids API and returns the raw
 * reply string; response_params types the expected array of businesses but is not set here.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizGetShareChanceByIdsEntity extends ResponseEntity {
	
	public BusinessDALEx[] response_params;

	/**
	 * Returns null if the session is not a valid UUID or the post throws. createArgs runs outside
	 * the try, so a null order or filter id escapes as an exception.
	 */
	public String request(String ids, IFilterModel order) {
		String apiurl = CrmAppContext.Api.API_Business_GetShareChanceByIds;
		String args = createArgs(ids, order);
		String response = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionId = CrmAppContext.getInstance().getLastSession();

			response = HttpUtil.interactPostWithServer(apiurl, args,
					UUID.fromString(sessionId), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String ids, IFilterModel order) {
		JSONObject jb = new JSONObject();

		try {
			// Only two filter ids map to a sort clause: "xwonlive" gives "xwonlive desc" and
			// "xwcreatetime" gives "xwcreatetime desc"; any other id sends an empty orderby.
			String orderby = "";
			if(order.getFilterId().equals("xwonlive")){
				orderby = "xwonlive desc";
			}
			if(order.getFilterId().equals("xwcreatetime")){
				orderby = "xwcreatetime desc";
			}
			jb.put("orderby", orderby);
			jb.put("opporids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}
}
