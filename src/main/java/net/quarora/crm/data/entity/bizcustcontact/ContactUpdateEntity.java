/*
 * Sends edits to an existing contact and, once the reply is handled as a success, overwrites the
 * local copy. request serialises the contact with createArgs into a "main" object plus an
 * "expandfields" object and posts it with the last account and session. It passes the reply to
 * handleResponse rather than handleSubmitResponse. Unlike the add path, the update body carries no
 * msg_key or content, and no customer or opportunity counters are touched.
 */
package net.quarora.crm.data.entity.bizcustcontact;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BCContactExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUpdateEntity extends ResponseEntity {
	public String request(final BizCustContactDALEx dalex){		
		String url = CrmAppContext.Api.API_UpdateContact;
		String args = createArgs(dalex);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			// A missing or malformed session string makes UUID.fromString throw; the catch then
			// returns null.
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			json = handleResponse(json, new OnResponseListener() {
				
				@Override
				public void onTimeout() {}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					// This runs only through the listener. It saves the same object that was sent,
					// so the local record matches the request body; the reply json is not read
					// here.
					BizCustContactDALEx.get().save(dalex);
					// Extra field values are stored keyed by the contact id, separately from the
					// contact row.
					BCContactExfieldValueDALEx.get().save(dalex.getXwcontactid(), dalex.getExpandfields());
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	private String createArgs(BizCustContactDALEx dalex){
		JSONObject jb = new JSONObject();
		try {
			JSONObject jbMain = new JSONObject();			
			jbMain.put("xwcontactid", dalex.getXwcontactid());  
			jbMain.put("xwimagepath", dalex.getXwimagepath());
			jbMain.put("xwcontactname", dalex.getXwcontactname());
			jbMain.put("xwcontacttype", dalex.getXwcontacttype());
			jbMain.put("xwsex", dalex.getXwsex());
			jbMain.put("xwposition", dalex.getXwposition());
			jbMain.put("xwcustid", dalex.getXwcustid());
			jbMain.put("xwopporid", dalex.getXwopporid());
			jbMain.put("xwmobile", dalex.getXwmobile());
			jbMain.put("xwtelephone", dalex.getXwtelephone());
			jbMain.put("xwemail", dalex.getXwemail());
			jbMain.put("xwaddress", dalex.getXwaddress());
			jbMain.put("xwbirthday", dalex.getXwbirthday());
			jbMain.put("xwnature", dalex.getXwnature());
			jbMain.put("xwinterest", dalex.getXwinterest());
			jbMain.put("xwdesc", dalex.getXwdesc());
			jbMain.put("xwaddress", dalex.getXwaddress());
			jb.put("main", jbMain);
			
			
			JSONObject jbExfields = new JSONObject();
			Map<String, String> expandfields = dalex.getExpandfields();
			// A null expandfields map throws NullPointerException, which the JSONException catch
			// does not handle. Since createArgs is called before request's try, it propagates out
			// of request.
			for (Map.Entry<String, String> entry : expandfields.entrySet()) {
				jbExfields.put(entry.getKey(), entry.getValue());
			}
			jb.put("expandfields", jbExfields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
