/*
 * Posts a group id and a type to the server to change whether messages from that chat group are
 * received, then copies the change into the local group record. A server error comes back as its
 * error_msg, success as "200", and an empty reply or any exception as null.
 */
package net.quarora.crm.data.entity.chatmessage;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUnReceiveMsgEntity extends ResponseEntity {
	
	String response_params;
	
	public String request(String groupid,int type) {
		String url = CrmAppContext.Api.API_SetUnReceiveMsg;
		String args = createArgs(groupid,type);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String lastSession = CrmAppContext.getInstance().getLastSession();

			// A malformed stored session makes UUID.fromString throw, which the catch below turns
			// into a null result.
			String json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSession), account, "");
			
			if (json != null && !json.equals("")) {
				Gson gson = new Gson();
				SetUnReceiveMsgEntity responseObj = gson.fromJson(json,SetUnReceiveMsgEntity.class);
				// A non-empty error_code means the server refused, so the local record is left
				// unchanged.
				if (responseObj.error_code != null && !responseObj.error_code.equals("")) 
					return responseObj.error_msg;
				
				ChatGroupDALEx dalex = ChatGroupDALEx.get().queryById(groupid);
				if(dalex != null){
					// Type 1 stores isreceive 0 and any other type stores 1; type 2, for example,
					// saves 1. A group missing locally is skipped, but "200" is still returned.
					if (type == 1) {
						dalex.setIsreceive(0);
					}else {
						dalex.setIsreceive(1);
					}
					dalex.save(dalex);
				}
				return "200";
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String createArgs(String xwgroupid,int type) {
		JSONObject job = new JSONObject();
		try {
			job.put("xwgroupid", xwgroupid);
			job.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return job.toString();
	}
}
