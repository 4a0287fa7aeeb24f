/*
 * Base for syncing a business list with the local store. request posts {"type": n} to the
 * my-business endpoint and returns what handleResponse gives back for the reply, passing this
 * object as listener. onSuccess saves the server's records, deletes local ones the server omitted
 * and stamps a refresh time. Subclasses pick n through setType and the local set through
 * queryLocal. queryLocal must return a non-null list because onSuccess iterates it.
 */
package net.quarora.crm.data.entity.business.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractListEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{
	BusinessDALEx[] response_params;
	/**
	 * Set during field initialisation, before any subclass constructor body runs, so a setType
	 * override returning a constant works but one reading subclass fields would see defaults.
	 */
	int type = setType();
	public AbstractListEntity(){
		
	}
	public String request() {
		String url = CrmAppContext.Api.API_Business_MyBusinessChance;
		String args = createArgs(type);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, 
					UUID.fromString(lastSessionid), 
					lastAccount, "");
			json = this.handleResponse(json, this);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return json;
	}
	private String createArgs(int type){
		JSONObject jb = new JSONObject();
		try {
			jb.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	protected int setType(){
		return 0;
	}
	protected List<BusinessDALEx> queryLocal() {
		return null;
	}
	/**
	 * Errors and timeouts leave the local store untouched.
	 */
	@Override
	public void onError(String errorCode, String errorMsg) {
		
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		AbstractListEntity response = (AbstractListEntity)entity;
		List<BusinessDALEx> local = queryLocal();
		Map<String, BusinessDALEx> localBizsMap = new HashMap<String, BusinessDALEx>();
		for (BusinessDALEx localDALEx : local)
			localBizsMap.put(localDALEx.getXwopporid(), localDALEx);
		
		// A missing list counts as empty, so every local record in the queried set is then
		// deleted.
		if (response.response_params == null)
			response.response_params = new BusinessDALEx[0];
		Map<String, BusinessDALEx> serviceBizsMap = new HashMap<String, BusinessDALEx>();
		for (BusinessDALEx dalex : response.response_params)
			serviceBizsMap.put(dalex.getXwopporid(), dalex);
		// Records are saved before pruning; e.g. local {A,B} and server {B,C}: B and C are saved,
		// then A is deleted.
		BusinessDALEx.get().save(response.response_params);
		
		// drop local records that the server no longer returns
		for (BusinessDALEx localDALEx : local){
			if(serviceBizsMap.get(localDALEx.getXwopporid())==null){
				BusinessDALEx.get().deleteById(localDALEx.getXwopporid());
			}
		}
		// The refresh time is written only when the server returned at least one record, and
		// always under the same name whatever the list type.
		if(response.response_params.length != 0){
			RefreshUpdateDALEx update = RefreshUpdateDALEx.get();
			update.setIncrementname("Refresh_mybusiness");
			update.setRefreshtime(CommonUtil.getTime());
			RefreshUpdateDALEx.get().save(update);
		}
	}

	@Override
	public void onTimeout() {
		
	}

}
