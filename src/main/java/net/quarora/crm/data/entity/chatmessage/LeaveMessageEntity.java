package net.quarora.crm.data.entity.chatmessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.util.HttpUtil;

/**
 * Queries per-contact and per-group counts of offline messages and syncs each conversation.
 */
public class LeaveMessageEntity extends ResponseEntity{

	
	public class ResponseParams{
		class ContactCount{
			int senderno;
			int count;
		}
		class GroupCount{
			String groupid;
			int count;
			int ischanged;
		}
		
		ArrayList<ContactCount> contact;
		ArrayList<GroupCount> group;
	}
	
	
	ResponseParams response_params;
	
	public String request() {

		String responseText = null;
		String url = CrmAppContext.Api.API_GetLeaveMessage;
		String args = "";
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSession = CrmAppContext.getInstance().getLastSession();
			responseText = HttpUtil.interactGetWithServer(url, args,
					UUID.fromString(lastSession), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				Gson gson = new Gson();
				LeaveMessageEntity response = gson.fromJson(responseText,
						LeaveMessageEntity.class);
				// dealResponse runs on the calling thread and issues further blocking requests for
				// every contact and group.
				if (response.error_code == null
						|| response.error_code.equals("")) {
					dealResponse(response.response_params);
					
					return "200";
				} else {
					return response.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public void dealResponse(ResponseParams params) {
		boolean groupHasChange = false;
		// A null contact or group list throws here; request catches it and returns null.
		for (ResponseParams.ContactCount contactCount : params.contact) {
			String me = CrmAppContext.getInstance().getLastAccount();
			String xwsender = "" + contactCount.senderno;
			// Own-account senders add no unread count, yet their history is still fetched.
			if(!me.equals(xwsender)){
				ChatUnreadDALEx.get().increaseUnread(xwsender, contactCount.count);
			}
			new LeavePrivateHistoryEntity().request("", xwsender);
		}
		for (ResponseParams.GroupCount groupCount : params.group) {
			ChatUnreadDALEx.get().increaseUnread("" + groupCount.groupid, groupCount.count);
			ChatGroupDALEx group = ChatGroupDALEx.get().queryById(groupCount.groupid);
			// A group not yet stored locally, or flagged ischanged == 1, forces one group-list
			// reload.
			if(group==null || groupCount.ischanged==1){
				groupHasChange = true;
			}
		}
		if(groupHasChange){
			// The group list is refreshed before history is fetched so new groups exist locally
			// first.
			new ChatGroupService().getGroupList();
		}
		for (ResponseParams.GroupCount groupCount : params.group) {
			new LeaveGroupHistoryEntity().request("", groupCount.groupid);
		}

	}


}
