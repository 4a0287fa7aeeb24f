/*
 * Marks an opportunity as lost. It posts the reasons to the server, and when the reply has neither
 * error_code nor response_params, it saves the dynamic, sets the status to Abandon, stamps
 * xwonlive, saves the opportunity and passes its id to
 * ServiceFactory.BusinessService.bizChanceInfo. Strings are tested with TextUtils.isEmpty, which
 * treats null and empty alike. request returns "200" on that path and response_params otherwise.
 */
package net.quarora.crm.data.entity.business;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class BizChanceLoseEntity extends ResponseEntity {
    public String response_params;

    public String request(BusinessDALEx business, BizDynamicDALEx dynamic, String losereason, String additionreason) {
        String url = CrmAppContext.Api.API_Business_Lose;
        String args = createArgs(business, dynamic, losereason, additionreason);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            // If parsing throws or yields null, the catch below runs and the raw reply, or null,
            // is returned.
            BizChanceLoseEntity response = new Gson().fromJson(json, BizChanceLoseEntity.class);
            if(!TextUtils.isEmpty(response.error_code)) {//错误
                json = response.response_params;
            } else if(TextUtils.isEmpty(response.response_params)) {//执行操作
                // The dynamic is saved before the opportunity.
                dynamic.save(dynamic);

                business.setXwstatus(BusinessDALEx.BusinessStatus.Abandon.code);
                business.setXwonlive(CommonUtil.getTime());
                BusinessDALEx.get().save(business);

                ServiceFactory.BusinessService.bizChanceInfo(business.getXwopporid());
                json = "200";
            } else {
                json = response.response_params;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(BusinessDALEx business, BizDynamicDALEx dynamic, String abandonreason, String additionreason) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("opporid", business.getXwopporid());
            jb.put("opporname", business.getXwopporname());
            jb.put("msg_key", dynamic.getXwoppor_activityid());
            jb.put("losereason", abandonreason);
            jb.put("additionreason",additionreason);
            jb.put("custname", business.getXwcustname());
            // The format type comes from the dynamic's activity type instead of a constant, and
            // content is the sender's name looked up from the sender number.
            jb.put("msg_formattype", dynamic.getXwactivityTypeid());
            jb.put("content", ContactDALEx.get().queryByUsernumber(""+dynamic.getXwsender()).getUsername());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
