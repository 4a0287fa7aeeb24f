/*
 * Starts an approval workflow for a win record instead of recording the win directly. createArgs
 * reuses the "main"/"expandfields" layout of the direct win submission and adds the
 * WorkflowRequestParams fields: flow, business ids, app data, handler, copy users, remark and step
 * name. request posts that body with the current account and session and returns the raw reply, or
 * null when the post throws.
 */
package net.quarora.crm.data.entity.business;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizYingdanapplyEntity extends ResponseEntity {
	public BusinessDALEx response_params;
	public  String request(BusinessWinDALEx dalex,WorkflowRequestParams params) {
		String url = CrmAppContext.Api.API_Business_yingdanapply;
		// createArgs runs before the try and catches only JSONException, so a null dalex or params
		// throws straight out of request.
		String args = createArgs(dalex,params);
		String json = null;
		try {
			// Session lookup sits inside the try, so a malformed session id is printed and yields
			// null rather than propagating.
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, 
					UUID.fromString(lastSessionid), 
					lastAccount, "");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return json;
	}
	/**
	 * 请求参数创建json
	 * @param dalex BusinessWinDALEx对象
	 */
	private String createArgs(BusinessWinDALEx dalex,WorkflowRequestParams params){
		JSONObject jb = new JSONObject();
		try {
			JSONObject jbMain = new JSONObject();
			JSONObject jbExfields = new JSONObject();
			if(dalex.getExpandfields()!=null){
				Map<String, String> expandfields = dalex.getExpandfields();
				for (Map.Entry<String, String> entry : expandfields.entrySet()) {
					jbExfields.put(entry.getKey(), entry.getValue());
				}
			}
			jbMain.put("xwyingdanid", dalex.getXwyingdanid());
			jbMain.put("xwopporid",dalex.getXwopporid());
			jbMain.put("xwcustid",dalex.getXwcustid());
			jbMain.put("xwsignedtime",dalex.getXwsignedtime());
			jbMain.put("xwremark",dalex.getXwremark());
			jb.put("main", jbMain);
			jb.put("expandfields", jbExfields);
			// Any null workflow field is left out of the body, since org.json put with a null
			// value removes the key.
			jb.put("flowid", params.flowid);
			jb.put("flowname", params.flowname);
			jb.put("flowuserid", params.flowuserid);
			jb.put("flowusername", params.flowusername);
			jb.put("bizid1", params.bizid1);
			jb.put("bizid2", params.bizid2);
			jb.put("appid", params.appid);
			jb.put("appdata", params.appdata);
			jb.put("handeruserid", params.handeruserid);
			jb.put("handerusername", params.handerusername);
			JSONArray array = new JSONArray();
			// copyuser is always sent as an array; null gives [], and {3, 7} gives [3,7].
			if(params.copyuser!=null){
				for (int user : params.copyuser) {
					array.put(user);
				}
			}
			jb.put("copyuser",array);
			jb.put("remark", params.remark);
			jb.put("stepname", params.stepname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
