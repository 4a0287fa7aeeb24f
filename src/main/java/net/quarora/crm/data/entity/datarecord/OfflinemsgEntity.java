/*
 * Asks the server for pending offline activity messages with a GET request and applies each one to
 * local data. request parses the reply with Gson and hands response_params to dealResponse, which
 * routes each message by its numeric type: types 1 and 2 update a stored time on a customer or
 * business record, types 3 and 4 fetch a weekly or daily report through OfficeService, and type 5
 * fetches a notice and sets its unread count. request returns "200" on success, the server's
 * error_msg when error_code is set, and the raw reply when that is null or empty.
 */
package net.quarora.crm.data.entity.datarecord;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.NoticeService;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.util.HttpUtil;

public class OfflinemsgEntity extends ResponseEntity {

	public class ResponseParams {
		public Activitymsg[] activitymsg;

		/**
		 * One message names a record by xwbusinessid, its kind by xwbusinesstype, an update time,
		 * and a count that only type 5 uses.
		 */
		public class Activitymsg {
			public String xwbusinessid;
			public int xwbusinesstype;
			public String xwupdatetime;
			public int count;
		}
	}

	public ResponseParams response_params;

	public String request() {
		String result = null;
		String url = CrmAppContext.Api.API_DataRecord_offlinemsg;
		String args = "";

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			result = HttpUtil.interactGetWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			// A null or empty reply is returned as it came, without parsing.
			if (result == null || result.equals("")) {
				return result;
			}

			Gson gson = new Gson();
			// The reply is parsed into a new instance, so the response_params of the object
			// request was called on stays unset.
			OfflinemsgEntity response = gson.fromJson(result,
					OfflinemsgEntity.class);
			if (response.error_code != null && !response.error_code.equals("")) {
				result = response.error_msg;
			} else {
				// A reply with no activitymsg array still counts as success and returns "200".
				if (response.response_params != null && response.response_params.activitymsg != null) {
					dealResponse(response.response_params);
				}
				result = "200";
			}

		} catch (Exception e) {
			// If the exception is thrown after the HTTP call, result still holds the raw reply
			// text, which is what gets returned.
			e.printStackTrace();
		}
		return result;
	}

	public void dealResponse(ResponseParams responseParams) {
		// The null check here lets dealResponse be called directly with a missing or empty
		// payload.
		if (responseParams != null && responseParams.activitymsg != null)
			for (ResponseParams.Activitymsg msg : responseParams.activitymsg) {
				// Types other than 1 to 5 fall through and are ignored. For example, type 3 with
				// id "w1" calls weeklyInfo("w1").
				switch (msg.xwbusinesstype) {
				case 1:
					CustomerDALEx.get().updateOnliveTime(msg.xwbusinessid,
							msg.xwupdatetime);
					break;
				case 2:
					BusinessDALEx.get().updateOnliveTime(msg.xwbusinessid,
							msg.xwupdatetime);
					break;
				case 3:
					String weeklyid = msg.xwbusinessid;
					OfficeService entity = new OfficeService();
					entity.weeklyInfo(weeklyid);
					break;
				case 4:
					String dailyid = msg.xwbusinessid;
					OfficeService dentity = new OfficeService();
					dentity.dailyInfo(dailyid);
					break;
				case 5:
					String noticeId = msg.xwbusinessid;
					NoticeService nentity = new NoticeService();
					nentity.noticeNew(noticeId);
					NoticeDALEx.get().updateUnread(noticeId, msg.count);
					break;
				}

			}
	}

}
