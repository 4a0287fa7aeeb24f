package net.quarora.crm.data.entity.message;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.util.HttpUtil;

public class LeaveMessageEntity extends ResponseEntity{

	/**
	 * 获取离线消息未读未通知计数(定时器)接口
	 */
	ResponseParams response_params;
	
	/*拉取服务器消息数量*/
	public String request() {
		String url = CrmAppContext.Api.API_GetLeaveMessage;
		String args = "";
		String lastOrganization = "";
		String jsonResult;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			jsonResult = HttpUtil.interactGetWithServer(url, args, UUID.fromString(session), account, lastOrganization);
			if (null!= jsonResult && !jsonResult.equals("")) {
				Gson gson = new Gson();
				LeaveMessageEntity entity = gson.fromJson(jsonResult, LeaveMessageEntity.class);
				if (entity.error_code != null && !entity.error_code.equals("")) {
					return entity.error_msg;
				}else {
					dealResponse(entity.response_params);
					return "200";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void dealResponse(ResponseParams params) {
		boolean isRefresh = false;
		for (final ResponseParams.ContactCount contactcount : params.contact) {
			if (CrmAppContext.getInstance().getLastAccount().equals(contactcount.senderno +"")) {
				
			}else {
				ContactDALEx contact = ContactDALEx.get().queryByUsernumber(contactcount.senderno + "");
				if (null != contact) {
					contact.setUnread(contact.getUnread() + contactcount.count);
					ContactDALEx.get().save(contact);
				}
			}
			new LeavePrivateHistoryEntity().request("", contactcount.senderno + "");
		}
		for (final ResponseParams.GroupCount groupcount : params.group) {
			ChatGroupDALEx group = ChatGroupDALEx.get().queryById(groupcount.groupid);
			if (null == group || groupcount.ischanged == 1) {
				isRefresh = true;
			}
		}
		if (isRefresh) {
			new ChatGroupService().getGroupList();
		}
		/*获取业务圈消息*/
		for (ResponseParams.GroupCount groupcount_business : params.group) {
			new LeaveGroupHistoryEntity().request("", groupcount_business.groupid);
		}
	}

	public class ResponseParams{
		ArrayList<ContactCount> contact;
		ArrayList<GroupCount> group;
		class ContactCount{
			int senderno;//发送者员工号
			int count;		//未读数量
		}
		class GroupCount{
			String groupid;// 群组id
			int ischanged;//是否修改
			int count;	   //未读数量
		}
	}
}
