/*
 * Pulls messages for the given message types from the server and files them locally. createArgs
 * builds the query, including a sendflag that depends on whether the local message table is empty.
 * The anonymous listener handed to handleResponse then stores each message, its undealt entry and
 * its receive record. Finally it passes the received ids to
 * ServiceFactory.TipMessageService.updateGetStatus.
 */
package net.quarora.crm.data.entity.tipmessage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.MessageReceiveDALEx;
import net.quarora.crm.data.dalex.MessageUndealDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchLatestMessageEntity extends ResponseEntity {

	public List<MessageDALEx> response_params;

	/**
	 * A null messageBelongs asks for all types. If the post throws, null is returned; if
	 * handleResponse throws, the raw reply is returned.
	 */
	public String request(int[] messageBelongs) {
		String response = null;
		String url = CrmAppContext.Api.API_TisMessage_FetchLatestMessage;
		String args = createArgs(messageBelongs);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			response = handleResponse(response, new OnResponseListener() {

				@Override
				public void onTimeout() { }

				@Override
				public void onSuccess(String response, ResponseEntity response2) {
					FetchLatestMessageEntity entity = (FetchLatestMessageEntity) response2;
					List<String> recordids = new ArrayList<String>();
					for (MessageDALEx messageDALEx : entity.response_params) {
						
						// An undealt entry with dealstatus 0 is added only for ids not yet
						// present, so a repeated fetch leaves an existing entry's status alone.
						if (!MessageUndealDALEx.get().isExist(messageDALEx.getRecordid())) {
							MessageUndealDALEx temp = new MessageUndealDALEx();
							temp.setDealstatus(0);
							temp.setMsgid(messageDALEx.getRecordid());
							temp.saveOrUpdate();
						}
						
						// Messages with status 1 are not written to the message table, but they
						// still get a receive record below whose read flag copies the status.
						if(messageDALEx.getStatus()!=1){
							MessageDALEx.get().save(messageDALEx);
						}
						MessageReceiveDALEx mesReceiveDalEx = new MessageReceiveDALEx();
						mesReceiveDalEx.setMsgid(messageDALEx.getRecordid());
						mesReceiveDalEx.setRead(messageDALEx.getStatus());
						mesReceiveDalEx.setMessagetype(messageDALEx.getMessagetype());
						mesReceiveDalEx.setReceive(0);
						mesReceiveDalEx.saveOrUpdate();
						recordids.add(messageDALEx.getRecordid());
					}
					// The service call is skipped when the reply held no messages.
					if (recordids.size() != 0) {
						ServiceFactory.TipMessageService.updateGetStatus(recordids);
						recordids.clear();
					}
					// The list is emptied after processing, so the entity does not keep holding
					// the received messages.
					entity.response_params.clear();
				}

				@Override
				public void onError(String xwstatus, String msg) { }
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(int[] messageBelongs) {
		JSONObject jb = new JSONObject();
		try {
			// A null array becomes "-1"; otherwise the types are comma-joined, so {1, 3} becomes
			// "1,3".
			jb.put("messagetype", messageBelongs == null ? "-1" : TextUtils.join(",", ArrayUtils.toObject(messageBelongs)));
			jb.put("status", 0);
			// sendflag is -1 while no message is stored locally, and 1 once the table has rows.
			if (MessageDALEx.get().isTableEmpty()) {
				jb.put("sendflag", -1);
			} else {
				jb.put("sendflag", 1);
			}
			jb.put("deviceid", CommonUtil.getDeviceUUID(CrmAppContext.getContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
