/*
 * Downloads every visit contact and makes the local contact table match the server. On a reply
 * without an error code, request deletes local contacts whose ids are absent from the reply, saves
 * the received list and returns "200". With an error code it returns the server message. If there
 * is no reply it returns what the HTTP call gave.
 */
package net.quarora.crm.data.entity.bizcustcontact;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:请求全量会访联系人的接口
 * 
 * @ClassName: BizAllContactListEntity
 */
public class BizAllContactListEntity extends ResponseEntity {

	public BizCustContactDALEx[] response_params;

	public String request() {
		String url = CrmAppContext.Api.API_BizContactList;
		String args = createArgs();

		String json = null;

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();

			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			if (json != null && !json.equals("")) {
				Gson gson = new Gson();
				BizAllContactListEntity rspEntity = gson.fromJson(json, BizAllContactListEntity.class);
				if (rspEntity.error_code != null && !rspEntity.error_code.equals("")) {
					json = rspEntity.error_msg;
				} else {
					// 找出多余的
					List<BizCustContactDALEx> dbCaches = BizCustContactDALEx.get().queryAll("");
					// The map indexes received contacts by id, so each local row is checked with a
					// single lookup. If the reply repeats an id, the last entry wins.
					HashMap<String, BizCustContactDALEx> map = new HashMap<String, BizCustContactDALEx>();
					for (BizCustContactDALEx contact : rspEntity.response_params) {
						map.put(contact.getXwcontactid(), contact);
					}
					// Only local rows missing from the reply are deleted. Rows that are still
					// present are overwritten by saveList below instead.
					for (BizCustContactDALEx contact : dbCaches) {
						if (map.get(contact.getXwcontactid()) == null) {
							// 需要删除
							BizCustContactDALEx.get().deleteById(contact.getXwcontactid());
						}
					}
					// The sweep runs before this save, so contacts received in this reply are
					// never removed by it.
					BizCustContactDALEx.get().saveList(rspEntity.response_params);
					json = "200";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("opporid", "");  //全量时商机id传""
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
