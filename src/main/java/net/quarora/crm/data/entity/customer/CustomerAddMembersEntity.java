/*
 * Adds members to a customer on the server and records the change locally. request joins the
 * member numbers into a comma list and posts them with the dynamic's id, content and type. It then
 * runs handleResponse with this object as listener, drops its return value and returns
 * response_params instead, which starts as an empty string.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.CustomerRelatedPersonDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddMembersEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

	/**
	 * The default is an empty string; onSuccess saves relations only while the received entity's
	 * value is still empty.
	 */
	public String response_params = "";
	CustomerDALEx customerDALEx;
	CustomerDynamicDALEx dynamic;
	public String request(CustomerDALEx dalex, CustomerDynamicDALEx dynamic) {
		this.dynamic = dynamic;
		String url = CrmAppContext.Api.API_Customer_AddMembers;
		customerDALEx = dalex;
		String members = "";
		int[] tem = dalex.getMembers();
		// Joins without a trailing comma: [3, 7] gives "3,7" and an empty array gives "". The
		// array must not be null, because its length is read outside the try.
		for (int i = 0; i < tem.length; i++) {
			members += tem[i];
			if (i != tem.length - 1)
				members += ",";
		}
		String args = createArgs(customerDALEx, members, dynamic);
		String json = null;
		String from = CrmAppContext.getInstance().getLastAccount();
		String sessionid = CrmAppContext.getInstance().getLastSession();
		try {
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid),
					from, "");
			handleResponse(json, this);
			json = response_params;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public String createArgs(CustomerDALEx dalex, String members, CustomerDynamicDALEx dynamic) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustid", dalex.getXwcustid());
			jb.put("members", members);
			jb.put("msg_key", dynamic.getXwcustdynamicid());
			jb.put("content", dynamic.getXwcontent());
			jb.put("msg_formattype", dynamic.getXwdynamictype());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		CustomerAddMembersEntity response = (CustomerAddMembersEntity) entity;
		if(TextUtils.isEmpty(response.response_params)){
			CustomerRelatedPersonDALEx.get().saveCustomerRelations(customerDALEx);
		}
		// The dynamic is saved whenever it is non-null, even if relations were not saved.
		if(dynamic != null){
			dynamic.save();
		}
	}

	@Override
	public void onError(String code, String message) {
	}

	@Override
	public void onTimeout() {
		//接口访问超时
	}
	
	
}
