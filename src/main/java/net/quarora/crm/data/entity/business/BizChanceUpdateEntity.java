/*
 * Saves an edited opportunity on the server, then mirrors it locally. The request carries the main
 * fields, the extension fields, and the content and key of an accompanying dynamic. handleResponse
 * picks the callback. Only onSuccess acts: it stamps the update and live times, may set the
 * validity period, and then saves the opportunity, its extension values and the dynamic. On error
 * or timeout nothing is written locally. The method returns what handleResponse returns. It
 * returns the raw reply if handleResponse throws, or null if the post throws.
 */
package net.quarora.crm.data.entity.business;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BusinessExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceUpdateEntity extends ResponseEntity {

    public String response_params;

    /**
     * Both parameters are final because the anonymous listener captures them and writes them in
     * onSuccess.
     */
    public String request(final BusinessDALEx dalex, final BizDynamicDALEx dynamic) {
        String url = CrmAppContext.Api.API_Business_Update;
        // createArgs runs before the try, so a failure other than JSONException inside it, such as
        // a null expand-field map, propagates out of request. The message key and content come
        // from the dynamic, so the server message and the later local save share one key.
        String args = createArgs(dalex, dynamic.getXwoppor_activityid(), dynamic.getXwcontent());
        String json = null;

        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            json = super.handleResponse(json, new OnResponseListener() {

                @Override
                public void onSuccess(String json, ResponseEntity entity) {
                    // One timestamp feeds both fields, so live time and update time always match
                    // after a successful save.
                    String updatetime = CommonUtil.getTime();
                    dalex.setXwonlive(updatetime);
                    dalex.setXwupdatetime(updatetime);
                    if(!BusinessDALEx.get().isDelayEnable()) {    //未启用延期时，以计划日期作为有效期
                        // This changes only the local copy. The request was already built with the
                        // previous xwopporvaliditperiod.
                        dalex.setXwopporvaliditperiod(dalex.getXwplandate());
                    }
                    BusinessDALEx.get().save(dalex);
                    // Extension values are stored separately, keyed by the opportunity id.
                    BusinessExfieldValueDALEx.get().save(dalex.getXwopporid(), dalex.getExpandfields());
                    BizDynamicDALEx.get().save(dynamic);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }

                @Override
                public void onTimeout() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 组织参数
     */
    private String createArgs(BusinessDALEx dalex, String msg_key, String content) {
        // Builds {main, expandfields, content, msg_key, msg_formattype 901}. JSONObject.put with a
        // null value drops the key, so null fields are left out rather than sent as null.
        JSONObject jb = new JSONObject();
        try {
            JSONObject jbMain = new JSONObject();
            JSONObject jbExfields = new JSONObject();
            jbMain.put("xwopporid", dalex.getXwopporid());
            jbMain.put("xwcustid", dalex.getXwcustid());
            jbMain.put("xwcustname", dalex.getXwcustname());
            jbMain.put("xwopporname", dalex.getXwopporname());
            jbMain.put("xwproductid", dalex.getXwproductid());
            jbMain.put("xwplanmoney", dalex.getXwplanmoney());
            jbMain.put("xwplandate", dalex.getXwplandate());
            jbMain.put("xwsalestageid", dalex.getXwsalestageid());
            jbMain.put("xwopporsource", dalex.getXwopporsource());
            jbMain.put("xwopporpurchasemode", dalex.getXwopporpurchasemode());
            jbMain.put("xwopporvaliditperiod", dalex.getXwopporvaliditperiod());
            jbMain.put("xwbegintime", dalex.getXwbegintime());

            jbMain.put("xwremark", dalex.getXwremark());
            jbMain.put("xwstatus", dalex.getXwstatus());
            jb.put("main", jbMain);
            Map<String, String> expandfields = dalex.getExpandfields();
            // Each extension entry becomes one string property of expandfields; an empty map
            // yields {}.
            for (Map.Entry<String, String> entry : expandfields.entrySet()) {
                jbExfields.put(entry.getKey(), entry.getValue());
            }
            jb.put("expandfields", jbExfields);
            jb.put("content", content);
            jb.put("msg_key", msg_key);
            jb.put("msg_formattype", 901);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
