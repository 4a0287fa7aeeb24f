/*
 * Posts a sender name with a start and end time as a JSON body to the weekly-infos query endpoint,
 * signed with the stored account and session. It returns the raw reply text unparsed;
 * ResponseParams describes the weekly entities and ids that reply can be mapped onto.
 */
package net.quarora.crm.data.entity.office;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryWeeklyInfosEntity extends ResponseEntity {
	public ResponseParams response_params;
	
	/**
	 * Returns null if UUID.fromString rejects the stored session or the post throws, since all
	 * exceptions are caught and printed.
	 */
	public String request(String sendername, String starttime, String endtime){
		String url = CrmAppContext.Api.API_Office_QueryWeeklyInfos;
		String args = createArgs(sendername, starttime, endtime);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(String sendername, String starttime, String endtime){
		JSONObject jb = new JSONObject();
		try {
			jb.put("sendername", sendername);
			jb.put("starttime", starttime);
			jb.put("endtime", endtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	public class ResponseParams{
		public List<WeeklyDALEx> weeklyentities;
		public List<String> weeklyids;
	}
}
