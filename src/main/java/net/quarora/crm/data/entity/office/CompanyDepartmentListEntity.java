/*
 * Fetches the company's department list with an empty JSON body and stores it through the
 * ResponseEntity.handleResponse callback flow. The class passes itself as the listener, so
 * onSuccess receives the parsed entity and saves or updates its department array. The error and
 * timeout callbacks do nothing. request returns handleResponse's result, or the value it held when
 * an exception was thrown.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DepartmentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class CompanyDepartmentListEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

	DepartmentDALEx[] response_params;

	public String request() {
		String result = null;
		String url = CrmAppContext.Api.API_Office_CompanyDepartmentList;
		// The endpoint is called with no parameters, so an empty JSON object is sent.
		String args = "{}";
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			result = this.handleResponse(result, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onSuccess(String response, ResponseEntity entity) {
		CompanyDepartmentListEntity entityInfo = (CompanyDepartmentListEntity) entity;
		DepartmentDALEx.get().saveOrUpdate(entityInfo.response_params);
	}

	@Override
	public void onError(String errorCode, String errorMessage) {

	}

	@Override
	public void onTimeout() {

	}

}
