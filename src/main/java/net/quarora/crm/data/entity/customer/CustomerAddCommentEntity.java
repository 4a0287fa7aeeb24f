/*
 * Sends a new comment to the server and saves the same comment object locally only once the submit
 * reply is handled as a success. The body carries the comment id, its dynamic id and its text. The
 * value returned is whatever handleSubmitResponse returns, or null if the post throws.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddCommentEntity extends ResponseEntity {


	/**
	 * The parameter is final so the anonymous listener below can capture it and save it on
	 * success.
	 */
	public String request(final CommentDALEx comment) {
		String url = CrmAppContext.Api.API_Customer_AddComment;
		String args = createArgs(comment);

		String json = null;
		try {
			String from = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
			json = handleSubmitResponse(json, new OnResponseListener() {
                @Override
                public void onSuccess(String json, ResponseEntity entity) {
                    CommentDALEx.get().save(comment);
                }

                @Override
                public void onError(String code, String message) {
                }

                @Override
                public void onTimeout() {
                    //接口访问超时
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs(CommentDALEx comment) {
		JSONObject jb = new JSONObject();
		try {
			// The keys commentid and dynamicid differ from the getter names; only the content
			// keeps its xw prefix.
			jb.put("commentid", comment.getXwcommentid());
			jb.put("dynamicid", comment.getXwdynamicid());
			jb.put("xwcontent", comment.getXwcontent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();

	}
}
