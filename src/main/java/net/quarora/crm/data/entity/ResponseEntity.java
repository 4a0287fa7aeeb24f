/*
 * Base class for server replies: it holds the request id, error code and message that each reply
 * shares, and turns a raw JSON reply into a status string while calling an optional listener.
 * Subclasses add their own response_params field and call handleResponse, which parses into the
 * subclass type so that field is filled. handleSubmitResponse is used where response_params is a
 * plain string.
 */
package net.quarora.crm.data.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.util.SystemLogicHelper;

public class ResponseEntity {
	public String request_id;
	public String error_code;
	public String error_msg;

	protected OnResponseListener onResponseListener;

	/**
	 * Gson target for submit replies, where response_params is a string. A non-empty string there
	 * counts as a failure even when there is no error code.
	 */
	private class SubmitResponseEntity extends ResponseEntity{
		public String response_params;
	}
	
	public String getErrorMessage() {
		// For example, code "5" and message "x" give "5_x". A null field prints as "null".
		return error_code + "_" + error_msg;
	}

	public interface OnResponseListener {
		public void onSuccess(String json, ResponseEntity entity);
		public void onError(String error_code, String error_msg);
		public void onTimeout();
	}
	
	public void setOnResponseListener(OnResponseListener listener) {
		onResponseListener=listener;
	}
	
	// 返回"200"为正常，否则为错误信息；无响应时返回null
	public String handleSubmitResponse(String json, OnResponseListener listener) {
		
		try {
			if (json==null || json.equals("")) {
				if (listener!=null) listener.onTimeout();
				return null;
			}
			Gson gson = new Gson();
			SubmitResponseEntity rsp = gson.fromJson(json, SubmitResponseEntity.class);
			if (rsp.error_code!=null && !rsp.error_code.equals("")) {
				// Code -25003 runs the config-change routine and returns an empty string without
				// calling the listener. Callers get neither "200" nor null.
				if (rsp.error_code.equals("-25003")) {
					SystemLogicHelper helper = new SystemLogicHelper();
					helper.runConfigChange();
					return "";
				}
				if (listener!=null) listener.onError(rsp.error_code, rsp.error_msg);
				return rsp.error_msg;
			} else {
				// With no error code, an empty response_params means success. Any text in it goes
				// to onError with an empty code and is also returned.
				if (TextUtils.isEmpty(rsp.response_params)) {
					if (listener!=null) listener.onSuccess(json, rsp);
					return "200";	
				}
				if (listener!=null) listener.onError("", rsp.response_params);
				return rsp.response_params;
			}	
		} catch (Exception e) {
			e.printStackTrace();
			if (listener!=null) listener.onTimeout();
			return null;
		}
	}

	// 返回"200"为正常，否则为错误信息；无响应时返回null
	public String handleResponse(String json, OnResponseListener listener) {
		try {
			if (json==null || json.equals("")) {
				if (listener!=null) listener.onTimeout();
				return null;
			}
			Gson gson = new Gson();
			// Parsing into this.getClass() fills the subclass's own fields, such as its
			// response_params. That is why the onSuccess callbacks can cast the entity back to
			// their subclass.
			ResponseEntity rsp = gson.fromJson(json, this.getClass());
			if (rsp.error_code!=null && !rsp.error_code.equals("")) {
				// Code -25001 is reported as "200" but onSuccess is not called, so nothing gets
				// stored. Codes -25003 and 900 return "" without calling the listener.
				if (rsp.error_code.equals("-25001")) {
					return "200";
				} else if (rsp.error_code.equals("-25003")) {
					SystemLogicHelper helper = new SystemLogicHelper();
					helper.runConfigChange();
					return "";
				} else if (rsp.error_code.equals("900")) {
					new SystemLogicHelper();
					SystemLogicHelper.runAlertError(rsp.error_msg);
					return "";
				}
				if (listener!=null) listener.onError(rsp.error_code, rsp.error_msg);
				return rsp.error_msg;
			} else {
				if (listener!=null) listener.onSuccess(json, rsp);
				return "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener!=null) listener.onTimeout();
			return null;
		}
	}
}
