/*
 * Creates a visit contact from business-card data on the server and, once the server accepts it,
 * mirrors it locally. createArgs builds a body with a main object of contact fields plus the
 * customer name, and an expandfields object. request posts that body and passes the reply to
 * handleSubmitResponse. Only the success callback touches local data: it saves the contact and its
 * extended values, links it to its opportunity, raises the opportunity's and the customer's
 * contact counts, and attaches the customer id.
 */
package net.quarora.crm.data.entity.bizcustcontact;

import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BCContactExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 名片拍照新建联系人接口
 * 
 * @ClassName: ContactAddByVCardEntity
 */
public class ContactAddByVCardEntity extends ResponseEntity {

	public String request(final BizCustContactDALEx dalex, final String custname) {
		String url = CrmAppContext.Api.API_AddContactByVCard;
		// createArgs runs outside the try block, so an exception other than JSONException thrown
		// while building the body reaches the caller of request.
		String args = createArgs(dalex, custname);

		String result = null; // success error

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();

			String json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");

			// handleSubmitResponse counts success only when there is no error code and
			// response_params is empty. Code -25003 returns "" without calling this listener.
			result = handleSubmitResponse(json, new OnResponseListener() {

				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					// The contact is saved first, so it exists locally even when no matching
					// customer is found later.
					dalex.save(dalex);
					BCContactExfieldValueDALEx.get().save(dalex.getXwcontactid(), dalex.getExpandfields());

					// Without an opportunity id no link is written and no opportunity count
					// changes.
					if (!TextUtils.isEmpty(dalex.getXwopporid())) {
						BizContactRelationDALEx relation = new BizContactRelationDALEx();
						relation.setRelationid(UUID.randomUUID().toString());
						relation.setXwcontactid(dalex.getXwcontactid());
						relation.setXwopporid(dalex.getXwopporid());
						relation.saveOrUpdate();

						BusinessDALEx business = BusinessDALEx.get().queryById(dalex.getXwopporid());
						if (business != null) {
							// The stored count goes up by one, for example 2 becomes 3. If the
							// opportunity is not stored locally, this step is skipped.
							business.setContact(business.getContact() + 1);
							BusinessDALEx.get().save(business);
						}
					}

					CustomerService customerService = new CustomerService();
					// The customer list is requested before the lookup by name, which uses the
					// custname passed to request. If no row matches, the contact keeps no customer
					// id and no count changes.
					customerService.getMyCustomer("");
					CustomerDALEx customer = CustomerDALEx.get().queryByCustomerName(custname);
					if (customer != null) {
						dalex.setXwcustid(customer.getXwcustid());
						// The contact is saved a second time only to add the customer id.
						dalex.save(dalex);
						customer.setContactcount(customer.getContactcount() + 1);
						CustomerDALEx.get().save(customer);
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

	private String createArgs(BizCustContactDALEx dalex, String custname) {
		JSONObject jb = new JSONObject();
		try {
			JSONObject jbMain = new JSONObject();
			jbMain.put("xwcontactid", dalex.getXwcontactid());
			jbMain.put("xwimagepath", dalex.getXwimagepath());
			jbMain.put("xwcontactname", dalex.getXwcontactname());
			jbMain.put("xwcontacttype", dalex.getXwcontacttype());
			jbMain.put("xwsex", dalex.getXwsex());
			jbMain.put("xwposition", dalex.getXwposition());
			jbMain.put("xwcustname", custname);
			jbMain.put("xwopporid", dalex.getXwopporid());
			jbMain.put("xwmobile", dalex.getXwmobile());
			jbMain.put("xwtelephone", dalex.getXwtelephone());
			jbMain.put("xwemail", dalex.getXwemail());
			jbMain.put("xwaddress", dalex.getXwaddress());
			jbMain.put("xwbirthday", dalex.getXwbirthday());
			jbMain.put("xwnature", dalex.getXwnature());
			jbMain.put("xwinterest", dalex.getXwinterest());
			jbMain.put("xwdesc", dalex.getXwdesc());
			jbMain.put("xwaddress", dalex.getXwaddress());

			jb.put("main", jbMain);//主要信息

			JSONObject jbExfields = new JSONObject();
			// Precondition: getExpandfields must return a map. A null here would make the loop
			// throw out of request.
			Map<String, String> expandfields = dalex.getExpandfields();
			// Each map entry becomes a string property of expandfields under its own key.
			for (Map.Entry<String, String> entry : expandfields.entrySet()) {
				jbExfields.put(entry.getKey(), entry.getValue());
			}
			jb.put("expandfields", jbExfields);//扩展字段
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
