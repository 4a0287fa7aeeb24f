/*
 * Fetches changed basic data and contacts in one package request and stores both locally.
 * createArgs sends the last basic-data and contact sync times kept in IncUpdateDALEx. request
 * posts them, logs the elapsed milliseconds after the post and after handling, and passes the
 * reply to handleResponse with this object as listener. onSuccess expects the parsed entity of
 * this same class: it advances the basic-data timestamp to the server's time, then hands each part
 * to its own handler.
 */
package net.quarora.crm.data.entity.packagedata;

import android.util.Log;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BasicDataDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.basicdata.BasicdatainfoEntity;
import net.quarora.crm.data.service.ContactService;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgBasicDataEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{
	
	ResponseParams response_params;
	
	public String request() {
		String url = CrmAppContext.Api.API_PackageData_Basicdata;
		String args = createArgs();		
		String json = null;
		try {	
			String username = CrmAppContext.getInstance().getLastAccount();
			String sessionId= CrmAppContext.getInstance().getLastSession();
			long star= System.currentTimeMillis();  
			Log.d("pkgBasicData"," getServerData 0");
			json = HttpUtil.interactPostWithServer(url, args,UUID.fromString(sessionId),username,"");
			Log.d("pkgBasicData"," getServerData "+(System.currentTimeMillis()-star));
			json = handleResponse(json, this);
			Log.d("pkgBasicData"," dealData "+(System.currentTimeMillis()-star));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(){
		  JSONObject jb = new JSONObject();
		  try {
			jb.put("infotype","524287");
			jb.put("basic_updatetime", IncUpdateDALEx.get().getTimeByName("update_basicdatainfo"));
			jb.put("contact_updatetime", IncUpdateDALEx.get().getTimeByName("update_contact"));
		  } catch (JSONException e) {
			e.printStackTrace();
		 }
		return jb.toString();
	}

	/**
	 * Empty, as is onError, so a failed or timed-out fetch writes no timestamp and the next
	 * request sends the same times again.
	 */
	@Override
	public void onTimeout() {
	

	}

	@Override
	public void onSuccess(String responseObject, ResponseEntity responseEntity) {
		PkgBasicDataEntity pgkentity=(PkgBasicDataEntity)responseEntity;
		// Only the basic-data timestamp is written here, taken from the server's servicetime
		// rather than the device clock. The contact time read in createArgs is not updated in this
		// method.
		IncUpdateDALEx incrementdata=IncUpdateDALEx.get();
		incrementdata.setIncrementname("update_basicdatainfo");
		incrementdata.setUpdatetime(pgkentity.response_params.basicinfo.getServicetime());
		IncUpdateDALEx.get().save(incrementdata);
		new BasicdatainfoEntity().dealResponse(pgkentity.response_params.basicinfo);
		new ContactService().dealResponse(pgkentity.response_params.contactinfo);
		

	}

	@Override
	public void onError(String responseObject, String responseEntity) {
	

	}
	/**
	 * Gson fills these fields from the reply's response_params object by matching the field names
	 * basicinfo and contactinfo.
	 */
	class ResponseParams{
		BasicDataDALEx   basicinfo;
		ContactDALEx[] contactinfo;
	}

}
