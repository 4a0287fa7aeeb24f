/*
 * Fetches the visit contacts tied to one opportunity and refreshes both the contacts and their
 * contact-opportunity links. On a reply without an error code, request drops the stored links for
 * that opportunity. It then writes one new link per received contact, each with a random relation
 * id, saves the contacts and returns "200". An error code returns the server message instead.
 */
package net.quarora.crm.data.entity.bizcustcontact;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:请求商机下会访联系人的接口
 * 
 * @ClassName: BizContactListEntity
 */
public class BizContactListEntity extends ResponseEntity {

	public BizCustContactDALEx[] response_params;

	public String request(final String opporid) {
		String url = CrmAppContext.Api.API_BizContactList;
		String args = createArgs(opporid);

		String json = null;

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();

			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			if (json != null && !json.equals("")) {
				Gson gson = new Gson();
				BizContactListEntity rspEntity = gson.fromJson(json, BizContactListEntity.class);
				if (rspEntity.error_code != null && !rspEntity.error_code.equals("")) {
					json = rspEntity.error_msg;
				} else {
					// Clearing first means a contact removed from the opportunity on the server
					// loses its link here. It also keeps repeat calls from stacking up links that
					// carry fresh random ids.
					BizContactRelationDALEx.get().deleteRelations(opporid);

					for (BizCustContactDALEx contact : rspEntity.response_params) {
						BizContactRelationDALEx relation = new BizContactRelationDALEx();
						relation.setXwcontactid(contact.getXwcontactid());
						// The link takes each contact's own xwopporid, not the opporid argument.
						relation.setXwopporid(contact.getXwopporid());
						relation.setRelationid(UUID.randomUUID().toString());
						relation.saveOrUpdate();
					}

					BizCustContactDALEx.get().saveList(rspEntity.response_params);
					json = "200";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs(String opporid) {
		JSONObject jb = new JSONObject();
		try {
			// A null opporid is sent as an empty string.
			jb.put("opporid", opporid == null ? "" : opporid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
