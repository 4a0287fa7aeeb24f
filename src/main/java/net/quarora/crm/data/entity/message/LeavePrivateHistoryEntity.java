package net.quarora.crm.data.entity.message;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeavePrivateHistoryEntity extends ResponseEntity{

	/**
	 * 获取单聊聊天记录
			参数列表：
		参数名称	参数描述      参数类型		是否必须
		interlocutor	用户员工号  int               否  
		xwmessageid	                String
	 */
	MessageDALEx[] response_params;
		
	public String createArgs(String xwmessageid,int chaterid) {
			JSONObject job = new JSONObject();
			try {
				job.put("interlocutor", chaterid);
				job.put("xwmessageid", xwmessageid);
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
			return job.toString();
		}

	/*获取服务器离线聊天接口 上线更新单聊聊天记录*/
	public String request(final String xwmessageid, final String chaterid) {
		String url = CrmAppContext.Api.API_PrivacyMessage;
		String args = createArgs(xwmessageid,Integer.valueOf(chaterid));
		Gson gson = new Gson();
		String lastOrganization = "";
		String jsonResult;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			jsonResult = HttpUtil.interactPostWithServer(url, args, UUID.fromString(session), account, lastOrganization);
			if (null != jsonResult && !jsonResult.equals("")) {
				LeavePrivateHistoryEntity entity = gson.fromJson(jsonResult,LeavePrivateHistoryEntity.class);
				if (entity.error_code != null && !entity.error_code.equals("")) {
					return entity.error_msg;
				} else {
					for (MessageDALEx dalex : entity.response_params) {
						dalex.setXwchateraccount(chaterid);
						MessageDALEx.get().save(dalex);
						RecentlyMessageDALEx.get().save(dalex);
					}
				}
				new Thread(new Runnable() {
					public void run() {
						new RemoveUnreadMarkEntity().request("", chaterid, xwmessageid, 2);
					}
				}).start();
				return "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
