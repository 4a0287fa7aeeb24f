/*
 * Builds a query from opportunity ids, a customer-name search text and a sort choice, posts it to
 * the QueryBC API and returns the raw reply; response_params types the expected array of
 * businesses but is not set here.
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

public class BizQueryBCEntity extends ResponseEntity {

	public BusinessDALEx[] response_params;

	/**
	 * Returns null on an invalid session or a failed post. order must be non-null with a non-null
	 * filter id, because createArgs runs before the try and reads it.
	 */
	public String request(String ids, String custname, IFilterModel order) {
		String apiurl = CrmAppContext.Api.API_Business_QueryBC;
		String args = createArgs(ids, custname, order);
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

	private String createArgs(String ids, String custname,
                              IFilterModel order) {
		JSONObject jb = new JSONObject();

		try {
			// Sort mapping: "xwonlive" or "xwcreatetime" become that field plus " desc"; anything
			// else sends an empty orderby, e.g. a filter id "name" gives "".
			String orderby = "";
			if(order.getFilterId().equals("xwonlive")){
				orderby = "xwonlive desc";
			}
			if(order.getFilterId().equals("xwcreatetime")){
				orderby = "xwcreatetime desc";
			}
			jb.put("orderby", orderby);
			jb.put("opporids", ids);
			jb.put("search", custname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}

}
