/*
 * Fetches contact changes since the last stored update time and saves them locally. request sends
 * "" for a full fetch when no contacts are stored or no "update_contact" marker exists; otherwise
 * it sends the marker's time. The reply goes through handleResponse, whose success callback calls
 * dealResponse to store the new service time, stamp a "Refresh_contact" time and save the returned
 * contacts. request returns null in every case, so callers see the outcome only in the stored
 * data.
 */
package net.quarora.crm.data.entity.contact;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsInfoEntity extends ResponseEntity{

	
	public ResponseParams response_params;
	
	public String request(){
		String updataTime="";
		List<ContactDALEx> constracts=ContactDALEx.get().queryAllContact();
		// An empty contact table forces a full fetch even if an old marker is still stored.
		if(constracts.size()==0){
			updataTime="";
		}else{
			IncUpdateDALEx increm= IncUpdateDALEx.get().queryByName("update_contact");
			
			if(increm==null){
				updataTime="";
			}else{
			updataTime=increm.getUpdatetime();
			}
		}
		
		
		String url =CrmAppContext.Api.API_ContactsList;
		String args = createArgs(updataTime);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			String json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), account, "");
			
			// Errors and timeouts are ignored here, so neither marker moves and no contacts are
			// saved.
			handleResponse(json , new OnResponseListener() {	
				@Override
				public void onTimeout() {
				}				
				@Override
				public void onSuccess(String json, ResponseEntity response) {
	
					ContactsInfoEntity responseEntity = (ContactsInfoEntity) response;
					dealResponse(responseEntity.response_params);
				}			
				@Override
				public void onError(String errorCode, String errorMsg) {					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void dealResponse(ResponseParams param){
		// The markers advance only when the server sends a servicetime; the returned contacts are
		// saved either way.
		if(!TextUtils.isEmpty(param.servicetime)){
			
			IncUpdateDALEx increm_contact=IncUpdateDALEx.get();
			increm_contact.setIncrementname("update_contact");
			increm_contact.setUpdatetime(param.servicetime);
			IncUpdateDALEx.get().save(increm_contact);
			
			RefreshUpdateDALEx refreshDalEx=RefreshUpdateDALEx.get();
			refreshDalEx.setIncrementname("Refresh_contact");
			refreshDalEx.setRefreshtime(CommonUtil.getTime());
			RefreshUpdateDALEx.get().save(refreshDalEx);
		}
		ContactDALEx.get().save(param.contactinfo);
	}
	
	/**
	 * Gson target for the response_params object: the server's time plus the changed contacts.
	 */
	public class ResponseParams{
		
		public String servicetime;
		public ContactDALEx[] contactinfo;
		
	}
	
	public String createArgs(String updatetime) {
		JSONObject job = new JSONObject();
		try {
			job.put("updatetime", updatetime);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return job.toString();
	}
	
}
