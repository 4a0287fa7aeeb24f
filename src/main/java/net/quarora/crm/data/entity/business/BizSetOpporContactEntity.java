/*
 * Links contacts to an opportunity. request joins the contact ids, posts them to the set-contact
 * API, and, when the reply has no error code, stores one local relation row per contact and raises
 * the opportunity's local contact count by the list size. It returns "200" on success and the
 * server's error message on failure. When the reply cannot be parsed it returns the raw reply, and
 * null when the post fails.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizSetOpporContactEntity extends ResponseEntity {

	public String request(String xwopporid,
			List<BizCustContactDALEx> contactArray) {
		String apiurl = CrmAppContext.Api.API_Business_SetOpporContact;
		// Joins the ids with commas and no trailing comma, e.g. contacts a, b, c give "a,b,c", and
		// an empty list gives "". The list must be non-null, as this loop runs outside the try.
		StringBuilder xwcontactids = new StringBuilder();
		for(int i=0;i<contactArray.size();i++){
			BizCustContactDALEx contact = contactArray.get(i);
			xwcontactids.append(contact.getXwcontactid());
			if(i != contactArray.size()-1){
				xwcontactids.append(",");
			}
		}
		String args = createArgs(xwopporid, xwcontactids.toString());
		String response = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionId = CrmAppContext.getInstance().getLastSession();

			response = HttpUtil.interactPostWithServer(apiurl, args,
					UUID.fromString(sessionId), account, "");
			// A null or empty reply skips parsing and is returned as is. Unparseable text throws
			// into the catch and is returned unchanged.
			if (response != null && !response.equals("")) {
				Gson gson = new Gson();
				BizSetOpporContactEntity entity = gson.fromJson(response,
						BizSetOpporContactEntity.class);

				if (entity.error_code != null && !entity.error_code.equals("")) {
					response = entity.error_msg;
				} else {
					for (BizCustContactDALEx contact : contactArray) {
						// Each relation gets a freshly generated random id rather than one derived
						// from the contact and opportunity pair.
						BizContactRelationDALEx relationDALEx = new BizContactRelationDALEx();
						relationDALEx.setRelationid(UUID.randomUUID()
								.toString());
						relationDALEx.setXwcontactid(contact.getXwcontactid());
						relationDALEx.setXwopporid(xwopporid);
						relationDALEx.saveOrUpdate();
					}
					BusinessDALEx businessDALEx = BusinessDALEx.get().queryById(
							xwopporid);
					if (businessDALEx != null) {
						// Adds the number of contacts sent, e.g. a stored count of 2 plus 3
						// contacts gives 5, regardless of whether any were already linked.
						businessDALEx.setContact(businessDALEx.getContact()
								+ contactArray.size());
						BusinessDALEx.get().save(businessDALEx);
					}
					response = "200";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String xwopporid, String xwcontactids) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwopporid", xwopporid);
			jb.put("xwcontactids", xwcontactids);
			jb.put("opttype", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
