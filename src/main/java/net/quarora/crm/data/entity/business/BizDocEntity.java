/*
 * Fetches the document list for one business or customer id and reconciles it with local storage.
 * request stores the id, posts it with a document type to the document-list API, and hands the
 * reply to the inherited handler with this object as listener. onSuccess receives the parsed
 * entity and saves every returned document. It then marks as deleted each local document the reply
 * lacks, and syncs the stored document count on the matching business or, failing that, the
 * matching customer. onSuccess reads the id saved by request, so request must run first on the
 * same instance.
 */
package net.quarora.crm.data.entity.business;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDocumentDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class BizDocEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {
	/**
	 * Filled from the parsed reply; null when the server sends no array, which onSuccess treats as
	 * zero documents.
	 */
	public BizDocumentDALEx[] response_params;

	private String bizId;

	public BizDocEntity() {
	}

	/**
	 * Returns the handler's result. Returns null when the stored session is null or not a UUID
	 * string, or when any step throws, since the catch only prints the error.
	 */
	public String request(String bizId, int doctype) {
		// Stored before anything can fail, because onSuccess later uses this id to query local
		// documents and the business or customer that owns the count.
		this.bizId = bizId;

		String apiurl = CrmAppContext.Api.API_Application_DocumentList;
		String args = createArgs(bizId, doctype);
		String response = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionId = CrmAppContext.getInstance().getLastSession();

			response = HttpUtil.interactPostWithServer(apiurl, args, UUID.fromString(sessionId), account, "");
			response = handleResponse(response, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String bizId, int doctype) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("bizId", bizId);
			jb.put("type", doctype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	@Override
	public void onSuccess(String response, ResponseEntity mResponseEntity) {
		BizDocumentDALEx dao = BizDocumentDALEx.get();
		BizDocEntity responseEntity = (BizDocEntity) mResponseEntity;
		// Keyed by document id so the deletion pass below can test membership; duplicate ids in
		// the reply collapse to one entry.
		HashMap<String, BizDocumentDALEx> serviceMap = new HashMap<String, BizDocumentDALEx>();

		// The server may return no array when the business has no documents; that is treated as
		// an empty list.
		if (responseEntity.response_params != null) {
			for (BizDocumentDALEx document : responseEntity.response_params) {
				serviceMap.put(document.getXwdocumentid(), document);
			}
			dao.saveOrUpdate(responseEntity.response_params);
		}

		// Runs after the save, so the local list already includes the documents just saved; those
		// are all found in the map and kept, and only documents absent from the reply are marked
		// deleted.
		List<BizDocumentDALEx> localDocs = dao.queryAllEntityDoc(bizId);
		for (BizDocumentDALEx local : localDocs) {
			if (serviceMap.get(local.getXwdocumentid()) == null) {
				local.markDelete();
				local.saveOrUpdate();
			}
		}
		// A business with this id takes precedence, and the customer table is only checked when
		// none exists. The count is rewritten only when it differs from the reply size: a stored 3
		// with 5 returned sets 5 and broadcasts, while a stored 0 with no array changes nothing.
		BusinessDALEx business = BusinessDALEx.get().queryById(bizId);
		if(business != null){
			if((responseEntity.response_params == null && business.getXwdocumentcount() != 0)
					||(responseEntity.response_params != null && business.getXwdocumentcount()!=responseEntity.response_params.length)){
				if((responseEntity.response_params == null && business.getXwdocumentcount() != 0)
						||(responseEntity.response_params != null && business.getXwdocumentcount()!=responseEntity.response_params.length)){
					Intent intent=new Intent("broadcast_refresh_customerinfo");
					if(responseEntity.response_params == null){
						business.setXwdocumentcount(0);
					}else{
						business.setXwdocumentcount(responseEntity.response_params.length);
					}
					business.saveOrUpdate();
					// The refresh broadcast goes out only after the new count has been saved.
					CrmAppContext.getContext().sendBroadcast(intent);
				}
			}
		}else{
			// Same count sync as above, applied to a customer with this id.
			CustomerDALEx customerDALEx = CustomerDALEx.get().queryById(bizId);
			if(customerDALEx != null){
				if((responseEntity.response_params == null && customerDALEx.getXwdocumentcount() != 0)
						||(responseEntity.response_params != null && customerDALEx.getXwdocumentcount()!=responseEntity.response_params.length)){
					Intent intent=new Intent("broadcast_refresh_customerinfo");
					if(responseEntity.response_params == null){
						customerDALEx.setXwdocumentcount(0);
					}else{
						customerDALEx.setXwdocumentcount(responseEntity.response_params.length);
					}
					customerDALEx.saveOrUpdate();
					CrmAppContext.getContext().sendBroadcast(intent);
				}
			}
		}

	}

	@Override
	public void onError(String error_code, String error_msg) {

	}

	@Override
	public void onTimeout() {

	}
}
