/*
 * Registers this device for push messages by posting its device id, device model and SDK level to
 * the bind API with the stored session and account. bindService returns "200" on success, the
 * server's message when the nested error code is "-900", and a fixed failure text for anything
 * else, including exceptions.
 */
package net.quarora.crm.data.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttBindService {
	
	public static class ResponseParam{
		public String error_code;
		public String error_msg;
		public String request_id;
	}
	
	static class BindResponse extends ResponseEntity{
		public ResponseParam response_params;
	}
	
	
	
	public String bindService(Context context, String device_id) {
		String args = "";
		String bindurl = CrmAppContext.Api.API_BaiduPushBind;
		args = createArgs(device_id);
		
		try {
			String username = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			// A session that is not in UUID form makes UUID.fromString throw, and the failure text
			// is returned.
			String result = HttpUtil.interactPostWithServer(bindurl, args, UUID.fromString(sessionid),username,"");
			System.out.println(result);
				
				String error_code = null;
				ResponseParam pms = null;
				BindResponse bindResponse = null;
				if(result != null && !result.equals("")){
					
					JSONObject json = new JSONObject(result);
					// getString throws when the reply has no response_params, which ends in the
					// failure text; an empty value leaves bindResponse null and still counts as
					// success.
					String data = json.getString("response_params");
					if (!TextUtils.isEmpty(data)) {
						Gson gson = new Gson();
						bindResponse = gson.fromJson(result,
								BindResponse.class);
					}
					if(bindResponse!= null){
						error_code = bindResponse.error_code;
					}
					if(error_code==null || error_code.equals("")){
						if(bindResponse!=null){
							pms = bindResponse.response_params;
							
							if(pms.error_code.equals("-900")){//-900 时返回服务端的错误信息
								return pms.error_msg;
							}
						}
						
						System.out.println("推送服务绑定成功");
						return "200";
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return "推送绑定失败";
	}


	private String createArgs(String device_id) {
		JSONObject jb = new JSONObject();
		try {
			// The device id fills both token and devicekey.
			jb.put("token", device_id);
			jb.put("devicetype", 3);
			jb.put("deploystatus", 2);
			jb.put("devicekey", device_id);
			jb.put("deviceinfo", Build.MODEL+","+Build.VERSION.SDK_INT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
