/*
 * Creates a new contact for a customer on the server, then mirrors it into local storage. request
 * builds a JSON body with createArgs: a "main" object of contact fields, an "expandfields" object,
 * a fresh random msg_key and a content string. It posts the body with the last account and session
 * and hands the reply to handleSubmitResponse with a listener. The local writes sit in onSuccess:
 * the contact and its extra field values are saved, and a contact-to-opportunity relation is added
 * when the contact names an opportunity. The opportunity's and the customer's contact counters are
 * then each raised by one.
 */
package net.quarora.crm.data.entity.bizcustcontact;

import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BCContactExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAddEntity extends ResponseEntity {
	public String request(final BizCustContactDALEx dalex, final CustomerDALEx customer){		
		String url = CrmAppContext.Api.API_AddContact;
		String content = "";
		// A new random UUID is made per call, so each submission carries its own msg_key.
		String msg_key = UUID.randomUUID().toString();
		String args = createArgs(dalex, msg_key, content);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			// UUID.fromString throws if the stored session is null or not in UUID form; the catch
			// below then leaves json null.
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			json = handleSubmitResponse(json, new OnResponseListener() {
				
				@Override
				public void onTimeout() {}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					// Local writes happen only through this callback, so they depend on
					// handleSubmitResponse calling onSuccess; onTimeout and onError write nothing.
					BizCustContactDALEx.get().save(dalex);
					BCContactExfieldValueDALEx.get().save(dalex.getXwcontactid(), dalex.getExpandfields());
					// TextUtils.isEmpty treats null and "" alike, so the relation and the
					// opportunity counter are skipped in both cases.
					if(!TextUtils.isEmpty(dalex.getXwopporid())){
						BizContactRelationDALEx relation = new BizContactRelationDALEx();
						// Each relation row gets a fresh random id rather than one derived from
						// the contact and opportunity ids.
						relation.setRelationid(UUID.randomUUID().toString());
						relation.setXwcontactid(dalex.getXwcontactid());
						relation.setXwopporid(dalex.getXwopporid());
						relation.saveOrUpdate();
						
						BusinessDALEx business = BusinessDALEx.get().queryById(dalex.getXwopporid());
						if(business != null){
							// The counter is read, incremented and saved; for example, an
							// opportunity showing 2 contacts is saved with 3. This is skipped when
							// the opportunity is not in the local cache.
							business.setContact(business.getContact()+1);
							BusinessDALEx.get().save(business);
						}
					}
					// Runs whether or not an opportunity was linked; for example, contactcount 3
					// becomes 4. The caller's customer object is changed in place as well as
					// saved.
					customer.setContactcount(customer.getContactcount()+1);
					CustomerDALEx.get().save(customer);
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	private String createArgs(BizCustContactDALEx dalex, String msg_key, String content){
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
			// expandfields must not be null: a NullPointerException is not caught by the
			// JSONException handler, and because createArgs runs before request's try block, it
			// reaches request's caller.
			for (Map.Entry<String, String> entry : expandfields.entrySet()) {
				jbExfields.put(entry.getKey(), entry.getValue());
			}
			jb.put("expandfields", jbExfields);
			
			jb.put("msg_key", msg_key);
			jb.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the exception is only printed and whatever was added so far is still
		// returned.
		return jb.toString();
	}
}
