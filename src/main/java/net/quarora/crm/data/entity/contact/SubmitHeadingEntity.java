/*
 * Sends a new head image URL to the server. When the reply's value is "True", the URL is also
 * written as the logo of the current account's contact and user records. The method returns
 * error_msg on a server error and "200" on any other parsed reply. A null or empty reply is
 * returned unchanged.
 */
package net.quarora.crm.data.entity.contact;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitHeadingEntity extends ResponseEntity{
	
	public Response response_params;
	
	public String request(String url){
		 String requesturl =CrmAppContext.Api.API_Headimg;
		 String args = createHeadimgArgs(url);
		 String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			 json = HttpUtil.interactPostWithServer(requesturl, args, UUID.fromString(lastSessionid), account, "");
			 if(json!=null && !json.equals("")){
				 Gson gson=new Gson();
				 // The reply is parsed into the nested HeadimgtResponseObject, because its
				 // Response carries the value field; the public Response class below has no
				 // fields.
				 HeadimgtResponseObject responseObj=gson.fromJson(json, HeadimgtResponseObject.class);
				 if(responseObj.error_code!=null && !responseObj.error_code.equals("")){
					 json = responseObj.error_msg;
				 }else{
					 // Only the exact string "True" updates the local records; any other value
					 // still yields "200".
					 if(responseObj.response_params.value.equals("True")){
						ContactDALEx contact=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());  
						contact.setLogourl(url);
						ContactDALEx.get().save(contact);
						
						UserDALEx user=UserDALEx.get().getUserByUsernumber(CrmAppContext.getInstance().getLastAccount());
						user.setLogourl(url);
						UserDALEx.get().save(user);
					 }
					json = "200";
				 }
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String createHeadimgArgs(String url) {
		JSONObject job = new JSONObject();
		try {
			job.put("img", url);
			return job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	class HeadimgtResponseObject extends ResponseEntity{
		Response response_params;
		
		class Response{
			String value;
		}	
	}
	public class Response{
		
	
	}
	
}
