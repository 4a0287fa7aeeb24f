/*
 * Queries the sub-customers linked to a customer id in a chosen sort order and returns the raw
 * reply text, or null if the post throws. createArgs turns the optional filter model into an
 * orderby clause.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;

import org.json.JSONObject;

public class CustomerSearchIdsEntity extends ResponseEntity{

	public CustomerDALEx[] response_params;
	
	public String request (String xwcustid , IFilterModel order){
		
		String url = CrmAppContext.Api.API_Customer_QuerySubCustByIds;
		String args = createArgs(xwcustid, order);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	/**
	 * A null filter sorts by "xwcreatetime desc". A filter id of "xwonlive" or "xwcreatetime"
	 * sorts by that field descending. Any other filter id leaves orderby as an empty string.
	 */
	private String createArgs(String xwcustid, IFilterModel order) {
		JSONObject jb = new JSONObject();
		try {
			String orderby = "";
			if(order == null){
				orderby = "xwcreatetime desc";
			}else{
				if(order.getFilterId().equals("xwonlive")){
					orderby = "xwonlive desc";
				}
				if(order.getFilterId().equals("xwcreatetime")){
					orderby = "xwcreatetime desc";
				}
			}
			// orderby is put before xwcustid, so if reading the filter id throws, the catch leaves
			// both keys out and "{}" is sent.
			jb.put("orderby", orderby);
			jb.put("xwcustid", xwcustid);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jb.toString();
	}

}
