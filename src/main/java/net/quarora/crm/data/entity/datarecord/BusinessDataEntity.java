/*
 * Fetches the server's list of changes since a given time and applies each one to local storage,
 * then saves a new sync time. request posts the time as JSON, using the stored session and
 * account, and parses the reply into this same class. If there is no error code, it hands
 * response_params to dealResponse and returns "200"; otherwise it returns the server's error_msg.
 * dealResponse picks a branch by xwbusinesstype: 1 uses the customer store and service, 2 the
 * business store and service, and 99 reloads chat groups. An xwopttype of 3 deletes the local row,
 * and any other value fetches the row again.
 */
package net.quarora.crm.data.entity.datarecord;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDataEntity extends ResponseEntity {

	/**
	 * Gson fills these fields by matching JSON key names, so renaming a field stops it from being
	 * read.
	 */
	public class ResponseParams {
		String xwbusinessid;
		int xwbusinesstype;
		int xwopttype;
		String xwchangetime;
		String xwrecordid;
		String xwcreateby;
	}

	public ResponseParams[] response_params;

	public String request(String updatetime) {
		String result = null;
		String url = CrmAppContext.Api.API_DataRecord_BusinessData;
		String args = createArgs(updatetime);

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			// The stored session is parsed with UUID.fromString, so a missing or malformed session
			// throws here and the method returns null.
			result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			if (result == null || result.equals("")) {
				return result;
			}

			Gson gson = new Gson();
			BusinessDataEntity response = gson.fromJson(result,
					BusinessDataEntity.class);
			// A non-empty error_code means nothing is applied.
			if (response.error_code != null && !response.error_code.equals("")) {
				result = response.error_msg;
			} else {
				dealResponse(response.response_params);
				// "200" is returned whenever there was no error code, even if dealResponse hit an
				// exception partway, because it catches its own exceptions.
				result = "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	private String createArgs(String updatetime) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("updatetime", updatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}

	public void dealResponse(ResponseParams[] response_params) {
		try {
			// The time is taken before the changes are handled and saved once all are, so a
			// record that throws or an app that stops midway is fetched again next time.
			String updatetime = CommonUtil.getTime();
			// If the reply had no response_params key, this loop throws, the exception is caught
			// below, and no sync time is saved.
			for (ResponseParams params : response_params) {
				if (params.xwbusinesstype == 1) {
					String custid = params.xwbusinessid;
					if (params.xwopttype == 3) {
						CustomerDALEx.get().deleteById(custid);
					} else {
						CustomerService entity = new CustomerService();
						String infoResponse = entity.customerInfo(custid);
						// customerInfo reports success as the string "200". Only then is the
						// cached row read back and saved again.
						if (!TextUtils.isEmpty(infoResponse)
								&& infoResponse.equals("200")) {
							CustomerDALEx dbCache = CustomerDALEx.get()
									.queryById(custid);
							if (dbCache != null) {
								CustomerDALEx.get().save(dbCache);
							}
						}
					}
				} else if (params.xwbusinesstype == 2) {
					String businessid = params.xwbusinessid;
					if (params.xwopttype == 3) {
						BusinessDALEx.get().deleteById(businessid);
					} else {
						// The outcome of this fetch is not checked, so a failed fetch still counts
						// toward the new sync time.
						ServiceFactory.BusinessService.bizChanceInfo(businessid);
					}
				} else if (params.xwbusinesstype == 99) {
					// The id is ignored here, and the whole group list is reloaded.
					ChatGroupService entity = new ChatGroupService();
					entity.getGroupList();
				}
			}
			// An empty list keeps the previous sync time, so the next request asks again from the
			// same point.
			if (response_params.length != 0) {
				IncUpdateDALEx incrementdata = IncUpdateDALEx.get();
				incrementdata.setIncrementname("update_businessdata");
				incrementdata.setUpdatetime(updatetime);
				IncUpdateDALEx.get().save(incrementdata);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
