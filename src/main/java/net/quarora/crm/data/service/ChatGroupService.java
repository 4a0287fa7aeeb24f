/*
 * Runs the chat group requests and keeps the local group table in step with them. Each method
 * builds a JSON argument object and calls post, which sends it with the last account and session
 * and parses the reply into a small reply type. List and info replies store the groups they carry.
 * Change requests go through change(), which stores the returned system messages; the caller then
 * updates or creates the local group only when the result is "200".
 */
package net.quarora.crm.data.service;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat group requests. Each answers "200" on success, the server's error_msg on an error, and
 * null when the server does not answer. The list and info replies carry the groups
 * (response_params), which are stored; the replies of a change carry the system chat messages
 * it made (response_params, filed under the request's msg_key), which are stored, and the change
 * is made to the local group too, so that the screens read it back at once.
 */
public class ChatGroupService {

	/** 讨论组 */
	private static final int GROUPTYPE_DISCUSSION = 1;

	/**
	 * 我的全部群组
	 */
	public String getGroupList() {
		// An empty argument object: which groups are listed is decided by the account and session
		// sent with every request.
		GroupListResponse response = post(CrmAppContext.Api.API_ChatGroup_GroupList, new JSONObject(), GroupListResponse.class);
		if (response == null) {
			return null;
		}
		// A non-empty error_code takes precedence over any groups in the reply, so nothing is
		// stored in that case.
		if (!TextUtils.isEmpty(response.error_code)) {
			return response.error_msg;
		}
		// A reply without groups still counts as success and stores nothing.
		if (response.response_params != null) {
			ChatGroupDALEx.get().save(response.response_params);
		}
		return "200";
	}

	/**
	 * 群组详情
	 */
	public String groupInfo(String groupid) {
		JSONObject args = new JSONObject();
		put(args, "xwgroupid", groupid);
		GroupInfoResponse response = post(CrmAppContext.Api.API_ChatGroup_GroupInfo, args, GroupInfoResponse.class);
		if (response == null) {
			return null;
		}
		if (!TextUtils.isEmpty(response.error_code)) {
			return response.error_msg;
		}
		if (response.response_params != null) {
			ChatGroupDALEx.get().save(response.response_params);
		}
		return "200";
	}

	/**
	 * 创建群组（讨论组），创建人为当前帐号
	 *
	 * @param members comma separated user numbers, the creator included
	 */
	public String addGroup(String groupid, String groupname, String members, String msg_key) {
		JSONObject args = new JSONObject();
		put(args, "xwgroupid", groupid);
		put(args, "xwgroupname", groupname);
		put(args, "members", members);
		put(args, "msg_key", msg_key);
		// The local group is created only after the server accepts the request; on an error or no
		// answer nothing is stored locally.
		String result = change(CrmAppContext.Api.API_ChatGroup_AddGroup, args);
		if ("200".equals(result)) {
			ChatGroupDALEx group = new ChatGroupDALEx();
			group.setXwgroupid(groupid);
			group.setXwgroupName(groupname);
			group.setGroupmembers(members);
			// Groups created here always get type 1, a discussion group.
			group.setGrouptype(GROUPTYPE_DISCUSSION);
			try {
				// The creator is the current account parsed as a number; if the account is not
				// numeric the creator is left unset and the group is still saved.
				group.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			ChatGroupDALEx.get().save(group);
		}
		return result;
	}

	/**
	 * 修改群名称
	 */
	public String editGroupBaseInfo(String groupid, String groupname, String msg_key) {
		JSONObject args = new JSONObject();
		put(args, "xwgroupid", groupid);
		put(args, "xwgroupname", groupname);
		put(args, "msg_key", msg_key);
		String result = change(CrmAppContext.Api.API_ChatGroup_EditGroupBaseInfo, args);
		// The stored group is looked up only on "200". If it is not stored locally, the server
		// change stands and nothing local is changed.
		ChatGroupDALEx group = "200".equals(result) ? ChatGroupDALEx.get().queryById(groupid) : null;
		if (group != null) {
			group.setXwgroupName(groupname);
			ChatGroupDALEx.get().save(group);
		}
		return result;
	}

	/**
	 * 邀请群成员
	 *
	 * @param members comma separated user numbers
	 */
	public String addGroupMembers(String groupid, String members, String msg_key) {
		JSONObject args = new JSONObject();
		put(args, "xwgroupid", groupid);
		put(args, "members", members);
		put(args, "msg_key", msg_key);
		String result = change(CrmAppContext.Api.API_ChatGroup_AddGroupMembers, args);
		ChatGroupDALEx group = "200".equals(result) ? ChatGroupDALEx.get().queryById(groupid) : null;
		if (group != null) {
			// Merges the new members into the stored list, dropping blanks and adding each number
			// once; for example stored [1, 2] plus members "2, 3" is joined as "1,2,3".
			List<String> all = new ArrayList<String>(Arrays.asList(group.getGroupmembersArray()));
			for (String member : members.split(",")) {
				if (member.trim().length() != 0 && !all.contains(member.trim())) {
					all.add(member.trim());
				}
			}
			group.setGroupmembers(TextUtils.join(",", all));
			ChatGroupDALEx.get().save(group);
		}
		return result;
	}

	/**
	 * 移除群成员
	 *
	 * @param members comma separated user numbers
	 */
	public String deleteGroupMembers(String groupid, String members, String msg_key) {
		JSONObject args = new JSONObject();
		put(args, "xwgroupid", groupid);
		put(args, "members", members);
		put(args, "msg_key", msg_key);
		String result = change(CrmAppContext.Api.API_ChatGroup_DeleteGroupMembers, args);
		ChatGroupDALEx group = "200".equals(result) ? ChatGroupDALEx.get().queryById(groupid) : null;
		if (group != null) {
			List<String> all = new ArrayList<String>(Arrays.asList(group.getGroupmembersArray()));
			for (String member : members.split(",")) {
				// remove(Object) drops only the first match and ignores numbers not in the list;
				// for example stored [1, 2, 3] minus " 2,4" is joined as "1,3".
				all.remove(member.trim());
			}
			group.setGroupmembers(TextUtils.join(",", all));
			ChatGroupDALEx.get().save(group);
		}
		return result;
	}

	/**
	 * 退出群组：本地保留群组（及其消息），标为已退出
	 */
	public String quitGroup(String groupid, String msg_key) {
		JSONObject args = new JSONObject();
		put(args, "xwgroupid", groupid);
		put(args, "msg_key", msg_key);
		String result = change(CrmAppContext.Api.API_ChatGroup_QuitGroup, args);
		ChatGroupDALEx group = "200".equals(result) ? ChatGroupDALEx.get().queryById(groupid) : null;
		if (group != null) {
			// Only the exit flag changes; the stored name and members are kept as they were last
			// saved.
			group.setIsexit(1);
			ChatGroupDALEx.get().save(group);
		}
		return result;
	}

	/**
	 * Shared by every change request. It stores the system messages before the caller touches the
	 * local group, so those messages are saved even when the group itself is not stored locally.
	 */
	private String change(String url, JSONObject args) {
		GroupChangeResponse response = post(url, args, GroupChangeResponse.class);
		if (response == null) {
			return null;
		}
		if (!TextUtils.isEmpty(response.error_code)) {
			return response.error_msg;
		}
		if (response.response_params != null) {
			ChatMessageDALEx.get().save(response.response_params);
		}
		return "200";
	}

	/**
	 * The parsed reply, or null when the server does not answer or the reply can't be read.
	 */
	private <T extends ResponseEntity> T post(String url, JSONObject args, Class<T> type) {
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			// session must be a UUID string; a missing or malformed one throws here, and the call
			// then returns null, the same as when the server does not answer.
			String json = HttpUtil.interactPostWithServer(url, args.toString(), UUID.fromString(session), account, "");
			// An empty body is treated as no answer.
			if (json == null || json.equals("")) {
				return null;
			}
			// A new Gson is made for each call; a reply that does not fit type throws and also
			// gives null.
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Wraps JSONObject.put, which declares JSONException; a failed put is only printed and the key
	 * is left out. A null value also leaves the key out, because JSONObject.put removes the key.
	 */
	private static void put(JSONObject args, String key, Object value) {
		try {
			args.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each reply type only declares the shape of response_params; error_code and error_msg come
	 * from ResponseEntity, and Gson fills all of them by field name.
	 */
	static class GroupListResponse extends ResponseEntity {
		ChatGroupDALEx[] response_params;
	}

	static class GroupInfoResponse extends ResponseEntity {
		ChatGroupDALEx response_params;
	}

	static class GroupChangeResponse extends ResponseEntity {
		ChatMessageDALEx[] response_params;
	}
}
