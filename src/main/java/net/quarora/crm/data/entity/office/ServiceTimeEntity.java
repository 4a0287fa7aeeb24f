/*
 * Fetches the server clock with a GET request. If the phone clock is within ten minutes of it, the
 * time is stored in the app context as both the current and the login server time, and the
 * context's service timer is started. The result is "200", the server's error_msg, a clock-drift
 * warning, or the raw reply, which is null if a call throws.
 */
package net.quarora.crm.data.entity.office;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.HttpUtil;

public class ServiceTimeEntity {
	ResponseParams response_params;
	String error_msg;
	
	public String request(){
		String url = CrmAppContext.Api.API_ServiceTime;
		String args = "";
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactGetWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println("服务器时间:" + json);
			
			if(json != null && !json.equals("")){
				ServiceTimeEntity response = new Gson().fromJson(json, ServiceTimeEntity.class);
				if(response != null){
					// an error reply (an expired session) has no time: its message is the answer
					if(response.response_params == null){
						return response.error_msg;
					}
					//手机时间与服务器相差超过十分钟时，提示调整手机时间
					long serviceTime = Long.valueOf(response.response_params.servicetime);
					long now = System.currentTimeMillis();
					// Example: a gap of 700,000 ms exceeds the 600,000 ms limit, so the warning is
					// returned and nothing is stored or started. If servicetime is not numeric,
					// the parse above throws, the throw is caught below, and the raw reply is
					// returned.
					if(Math.abs(now - serviceTime) > 10 * 60 * 1000){
						return "手机本地时间偏差过大，为了正常使用系统，请调整手机时间。";
					}
					
					CrmAppContext.getInstance().setServiceTime(response.response_params.servicetime);
                    CrmAppContext.getInstance().setLoginServiceTime(response.response_params.servicetime);
                    CrmAppContext.getInstance().getServiceTimer().start();
				}
				// Reached as well when Gson yields null, so that case also returns "200" without
				// touching the context.
				json = "200";
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	class ResponseParams{
		String servicetime;
	}
}
