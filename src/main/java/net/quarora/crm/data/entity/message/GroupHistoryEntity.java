package net.quarora.crm.data.entity.message;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupHistoryEntity extends ResponseEntity{

	/**
	 * 获取群组消息记录
		参数列表：
		参数名称	参数描述      参数类型		是否必须
		count	返回条数        int                   是
		groupid	群组ID          String                是
		xwmessageid	拉去从这条信息开始向之前翻页，如果是上拉刷新新消息，此参数为空. String
	 */
	
	MessageDALEx[] response_params;

	private String createArgs(final String xwmessageid, final String groupid) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("count", 50);
			jb.put("groupid", groupid);
			jb.put("xwmessageid", xwmessageid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	public String request(final String xwmessageid, final String groupid) {
		String url = CrmAppContext.Api.API_ChatHistoryList;
		String args = createArgs(xwmessageid, groupid);
		
		String lastOrganization = "";
		String jsonResult;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			jsonResult = HttpUtil.interactPostWithServer(url, args, UUID.fromString(session), account, lastOrganization);
			if (null != jsonResult && !jsonResult.equals("")) {
				Gson gson = new Gson();
				GroupHistoryEntity response_obj = gson.fromJson(jsonResult, GroupHistoryEntity.class);
				if (response_obj.error_code != null && !response_obj.error_code.equals("")) {
					return response_obj.error_msg;
				}else {
					MessageDALEx.get().save(response_obj.response_params);
				}
				new Thread(new Runnable() {
					public void run() {
						new RemoveUnreadMarkEntity().request(groupid, "", xwmessageid, 1);
					}
				}).start();
					return "200";
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		return null;
		}

}
