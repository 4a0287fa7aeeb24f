/*
 * Submits a win record for a business opportunity to the server and returns the raw reply string.
 * request stores the record and builds the body with createArgs. It then posts the body with the
 * current account and session id. Any exception is printed and leaves the result null, including a
 * session id that UUID.fromString rejects. The body nests the record's id, opportunity, customer,
 * signed time and remark under "main" and its extra fields under "expandfields", and adds a feed
 * line, msg_key and the BusinessWin format code.
 */
package net.quarora.crm.data.entity.business;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizYingdanEntity extends ResponseEntity{
	BusinessWinDALEx dalex;
	public  String request(BusinessWinDALEx dalex) {
		this.dalex = dalex;
		String url = CrmAppContext.Api.API_Business_yingdan;
		String json = null;
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {
			String args = createArgs(dalex);
			json = HttpUtil.interactPostWithServer(url, args, 
					UUID.fromString(lastSessionid), 
					lastAccount, "");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return json;
	}
	/**
	 * 创建赢单json串 不需要onsuccess
	 */
	public String createArgs(BusinessWinDALEx dalex){
		JSONObject jb = new JSONObject();
		try {
			// Looked up before any JSON is built; a failed lookup with no exception leaves me
			// null, and that throws on the content line below, which request's catch handles.
			ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
			JSONObject jbMain = new JSONObject();
			JSONObject jbExfields = new JSONObject();
			// With no expand fields the body still carries "expandfields" as an empty object.
			if(dalex.getExpandfields() != null){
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
			jb.put("content",me.getUsername()+":赢单（赢率100%）");
			// msg_key repeats the same id sent as main.xwyingdanid.
			jb.put("msg_key",dalex.getXwyingdanid());
			jb.put("msg_formattype",IDynamic.DynamicType.BusinessWin.code);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException the keys added before the failure are still returned, so the body can
		// be partial.
		return jb.toString();
	}
}
