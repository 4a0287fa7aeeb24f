package net.quarora.crm.data.entity.bizcustcontact;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

/**
 * Function:会访联系人详情接口
 * 
 * @ClassName: BizContactDetailEntity
 */
public class BizContactDetailEntity extends ResponseEntity {

	public BizCustContactDALEx response_params;

	public String request(final String contactid) {
		// The contact id is appended to the URL path of a GET request.
		String url = CrmAppContext.Api.API_BizContactDetail+"/"+contactid;
		String args = "";

		String result = null; // success error

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();

			String json = HttpUtil.interactGetWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			result = handleResponse(json, new OnResponseListener() {

				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					BizContactDetailEntity rspEntity = (BizContactDetailEntity) entity;
					BizCustContactDALEx contact = rspEntity.response_params;
					BizCustContactDALEx.get().save(contact);
					// xwopporid lists all the contact's opportunities, comma-separated, for example
					// "a,b" gives two relation rows. The old relations are removed first, so an
					// opportunity no longer listed loses the contact, and saveOrUpdate with fresh
					// random ids does not pile up duplicates.
					BizContactRelationDALEx.get().deleteContactRelations(contactid);
					if (contact.getXwopporid() != null) {
						String[] opporids = contact.getXwopporid().split(",");
						for (String opporid : opporids) {
							BizContactRelationDALEx relation = new BizContactRelationDALEx();
							relation.setXwcontactid(contactid);
							relation.setXwopporid(opporid);
							relation.setRelationid(UUID.randomUUID().toString());
							relation.saveOrUpdate();
						}
					}
				}

				@Override
				public void onError(String error_code, String error_msg) {

				}

				@Override
				public void onTimeout() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
