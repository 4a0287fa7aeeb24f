/*
 * Runs an advanced customer search on the server. createArgs turns the chosen filters into a query
 * object and the chosen sort fields into an orderby array, then adds the search type. request logs
 * that body, posts it under the last account and session, and returns the raw reply.
 * SearchResponse describes the reply's shape but is not filled here.
 */
package net.quarora.crm.data.entity.customer;

import android.util.Log;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAdvancedSearchEntity extends ResponseEntity {

	public SearchResponse response_params;

	public String request(List<IFilterModel> filters, IFilterModel[] orders, int type) {
		String url = CrmAppContext.Api.API_Customer_AdvancedSearch;
		String args = createArgs(filters, orders, type);
		// Logs the full request body at verbose level, so search values appear in the log.
		Log.v("bug调试", this.getClass().getSimpleName() + " request args = " + args);

		String json = null;
		try {
			String from = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs(List<IFilterModel> filters, IFilterModel[] orders, int type) {
		JSONObject jb = new JSONObject();
		try {
			JSONObject query = new JSONObject();
			JSONArray orderby = new JSONArray();

			// Each known filter id copies its value under the same key; an unknown id is ignored,
			// and a repeated id keeps the last value because put replaces.
			for (IFilterModel filter : filters) {
				if (filter.getFilterId().equals("xwcustname")) {
					query.put("xwcustname", filter.getValue());
				}
				if (filter.getFilterId().equals("xwregionid")) {
					query.put("xwregionid", filter.getValue());
				}
				if (filter.getFilterId().equals("xwcustlevelid")) {
					query.put("xwcustlevelid", filter.getValue());
				}
				if (filter.getFilterId().equals("xwindustryid")) {
					query.put("xwindustryid", filter.getValue());
				}
				if (filter.getFilterId().equals("xwscaleid")) {
					query.put("xwscaleid", filter.getValue());
				}
				if (filter.getFilterId().equals("xwmobile")) {
					query.put("xwmobile", filter.getValue());
				}
				if (filter.getFilterId().equals("xwfax")) {
					query.put("xwfax", filter.getValue());
				}
				if (filter.getFilterId().equals("xwwebsite")) {
					query.put("xwwebsite", filter.getValue());
				}
				if (filter.getFilterId().equals("xwaddress")) {
					query.put("xwaddress", filter.getValue());
				}
				if (filter.getFilterId().equals("CreatorName")) {
					query.put("CreatorName", filter.getValue());
				}
				if (filter.getFilterId().equals("ModifierName")) {
					query.put("ModifierName", filter.getValue());
				}
				if (filter.getFilterId().equals("xwcuststatus")) {
					query.put("xwcuststatus", filter.getValue());
				}
				if (filter.getFilterId().equals("xwcreatetime")) {
					query.put("xwcreatetime", filter.getValue());
				}
				if (filter.getFilterId().equals("xwupdatetime")) {
					query.put("xwupdatetime", filter.getValue());
				}
				if (filter.getFilterId().equals("xwonlive")) {
					query.put("xwonlive", filter.getValue());
				}
				// The one renamed key: a filter with id xwprincipalname is sent as PrincipalName.
				if (filter.getFilterId().equals("xwprincipalname")) {
					query.put("PrincipalName", filter.getValue());
				}
				if (filter.getFilterId().equals("DepartmentId")) {
					query.put("DepartmentId", filter.getValue());
				}
				if (filter.getFilterId().equals("xwsuperiorname")) {
					query.put("xwsuperiorname", filter.getValue());
				}
			}

			// Only xwonlive and xwcreatetime sort, both descending, in the order given: orders
			// xwcreatetime then xwonlive yield ["xwcreatetime desc","xwonlive desc"]. Other ids
			// add nothing, and a repeated id appends a second entry.
			for (IFilterModel filter : orders) {
				if (filter.getFilterId().equals("xwonlive")) {
					orderby.put("xwonlive desc");
				}
				if (filter.getFilterId().equals("xwcreatetime")) {
					orderby.put("xwcreatetime desc");
				}
			}

			jb.put("orderby", orderby);
			jb.put("query", query);
			// The type is passed through unchanged from the caller.
			jb.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	/**
	 * The reply shape, with an array of customer records and an array of id strings.
	 */
	public class SearchResponse {
		public CustomerDALEx[] detail;
		public String[] custids;
	}
}
