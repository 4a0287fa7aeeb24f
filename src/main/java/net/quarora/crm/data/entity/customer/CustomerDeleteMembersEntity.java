/*
 * Removes one member from a customer on the server. When the response value stays empty, it
 * deletes that relation locally and saves the activity record. request keeps custid, memberId and
 * the dynamic on the instance because onSuccess uses them, runs handleResponse with this object as
 * listener, discards its result and returns response_params.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.CustomerRelatedPersonDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDeleteMembersEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

	public String response_params = "";
	public String custid;
	public String memberId;
	private CustomerDynamicDALEx dynamic;

	/**
	 * 客户删除联络人
	 */
	public String request(String custid, String memberId, CustomerDynamicDALEx dynamic) {
		this.dynamic = dynamic;
		String url = CrmAppContext.Api.API_Customer_DeleteMembers;
		this.custid = custid;
		this.memberId = memberId;
		// createArgs reads the dynamic's id, content and type, so dynamic must be non-null; this
		// call sits outside the try.
		String args = createArgs(custid, memberId, dynamic);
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

	public String createArgs(String custid, String number, CustomerDynamicDALEx dynamic) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustid", custid);
			// Only one member is sent here, under the singular key member.
			jb.put("member", number);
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
		CustomerDeleteMembersEntity response = (CustomerDeleteMembersEntity) entity;

		// Unlike the add request, the dynamic is saved only inside this empty check, together with
		// the relation removal.
		if (TextUtils.isEmpty(response.response_params)) {
			CustomerRelatedPersonDALEx.get().deleteCustomerRelations(this.custid, this.memberId);
			dynamic.save();
		}
	}

	@Override
	public void onError(String code, String message) {
		//接口调用失败
	}

	@Override
	public void onTimeout() {
		//接口访问超时
	}
}
