/*
 * Submits a feedback entry, made of a type, text content and three image fields, and reduces the
 * server's reply to a status string. request posts the body from createArgs with the last account
 * and session, then parses the reply with Gson: a non-empty error_code yields error_msg, anything
 * else yields "200". A null or empty reply is returned as is; an exception after the post leaves
 * the raw reply, one before it leaves null.
 */
package net.quarora.crm.data.entity.user;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FeedbackDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈接口
 */
public class FeedbackEntity extends ResponseEntity {

	 public String request(FeedbackDALEx feedback) {
	        String url = CrmAppContext.Api.API_FeedBack;
	        String args = createArgs(feedback);
	        String json =null;
	        try {
	        	 String lastAccount = CrmAppContext.getInstance()
	                     .getLastAccount();
	             String lastSessionid = CrmAppContext.getInstance()
	                     .getLastSession();
				json = HttpUtil.interactPostWithServer(url, args,
						UUID.fromString(lastSessionid), lastAccount, "");
	        	  if (json != null && !json.equals("")) {
	                  FeedbackEntity response = new Gson().fromJson(
	                          json, FeedbackEntity.class);
	                  if (response.error_code != null && !response.error_code.equals("")) {
	                      json = response.error_msg;
	                  } else {
	                      json = "200";
	                  }
	              }
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        return json;
	    }

	    private String createArgs(FeedbackDALEx feedback) {
	        JSONObject jb = new JSONObject();
	        try {
				// JSONObject.put with a null value removes the key, so any image or content the
				// DALEx leaves null is simply absent from the body.
				jb.put("feedbacktype",feedback.getFeedbacktype());
				jb.put("content",feedback.getContent());
				jb.put("image1",feedback.getImage1());
				jb.put("image2",feedback.getImage2());
				jb.put("image3",feedback.getImage3());
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return jb.toString();
	    }
}
