/*
 * Pulls the basic-data changes made since the last recorded update and applies them. createArgs
 * reads the stored update_basicdatainfo time and request posts it. On a reply without an error
 * code, request saves the reply's server time under that name and then has dealResponse store the
 * data. dealResponse may clear the local visit contacts, and it reacts to the plugin and workflow
 * change flags. The saved time is what the next call sends, so the next request starts from it.
 */
package net.quarora.crm.data.entity.basicdata;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BasicDataDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.PluginService;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.SystemLogicHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:增量更新数据
 * @ClassName: IncrementdataEntity
 *
 */
public class IncrementdataEntity extends ResponseEntity{
	
	// 基础数据
	public BasicDataDALEx response_params;
	/**
	 * 发送请求
	 */
	public String request() {
		String url = CrmAppContext.Api.API_Incrementdata;
		String args = createArgs();

		String json = null;

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();

			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
			if (json != null && !json.equals("")) {
				Gson gs=new Gson();
				IncrementdataEntity rspEntity = gs.fromJson(json, IncrementdataEntity.class);
				// TextUtils.isEmpty treats both a null and an empty error code as success.
				if (TextUtils.isEmpty(rspEntity.error_code)) {
					IncUpdateDALEx incrementdata =IncUpdateDALEx.get();
					incrementdata.setIncrementname("update_basicdatainfo");//更新时间
					// The new time is saved before dealResponse runs, so it stays recorded even if
					// storing the data later throws. A reply without response_params throws here,
					// and the raw reply is returned.
					incrementdata.setUpdatetime(rspEntity.response_params.getServicetime());//获取更新时间
					IncUpdateDALEx.get().save(incrementdata);
					dealResponse(rspEntity.response_params);
					json = "200";
				} else {
					json = rspEntity.error_msg;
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
			jb.put("updatetime", IncUpdateDALEx.get().getTimeByName("update_basicdatainfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	public void dealResponse(BasicDataDALEx response_params) {
		// 基础数据
		if (response_params != null) {
			// 会访联系人权限状态变化时，清空本地会访联系人
			DisablefuncDALEx dalex = DisablefuncDALEx.get().queryById(DisablefuncDALEx.ContactPrivate);
			// The local ContactPrivate record is read before the save below, so it still reflects
			// the earlier state.
			boolean delContact = false;
			// When AllCust is in the disabled list, contacts are never cleared. Otherwise they are
			// cleared only when ContactPrivate's presence differs between the new list and the
			// local record, for example listed now but absent locally.
			if(!ArrayUtils.contains(response_params.getDisablefunc(), DisablefuncDALEx.AllCust)){
				if (ArrayUtils.contains(response_params.getDisablefunc(), DisablefuncDALEx.ContactPrivate)) {
					delContact = dalex == null;
				} else {
					delContact = dalex != null;
				}
			}
			if (delContact) {
				BizCustContactDALEx.get().deleteAllContacts();
			}
			BasicDataDALEx.get().save(response_params);
			if (response_params.isPluginchanged()) {
			    new PluginService().menuitems();
			}
			if (response_params.isWorkflowchanged()) {
				// The config change runs only when the session came from an automatic login.
				if (CrmAppContext.getInstance().isLoginByAuto()) {
					SystemLogicHelper helper = new SystemLogicHelper();
					helper.runConfigChange();
				}
			}
		}
	}

}
