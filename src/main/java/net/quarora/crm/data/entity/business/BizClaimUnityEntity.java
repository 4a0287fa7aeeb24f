/*
 * Claims an opportunity for the current account. It looks up the user's own contact name, posts a
 * claim activity with a fresh id, and passes the reply to handleResponse with itself as the
 * listener. On success it requests fresh details for the claimed opportunity. The method returns
 * handleResponse's result, or "" when any step throws.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizClaimUnityEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public ResponseParams response_params;
    /**
     * Kept on the instance because onSuccess receives no opportunity id. Each request call
     * overwrites it before posting.
     */
    public String opporid = "";

    public class ResponseParams {
        public String request_id;
        public String response_params;
    }

    public String request(String opporid) {
        this.opporid = opporid;
        // Defaults to "", so an exception anywhere in the try returns an empty string rather than
        // null.
        String result = "", url = CrmAppContext.Api.API_Business_ClaimUnity,
                account = CrmAppContext.getInstance().getLastAccount(),
                sessionid = CrmAppContext.getInstance().getLastSession();

        try {
            // Throws if the current account has no local contact; the catch below then returns "".
            String managerName = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount()).getUsername();
            String args = createArgs(opporid, managerName);
            String json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            // handleResponse decides which callback runs; its return value is what the caller
            // sees.
            result = super.handleResponse(json, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 组织参数
     */
    public String createArgs(String opporid, String nickname) {
        JSONObject jb = new JSONObject();
        try {
            // One UUID serves as both the activity id and the message key, so the server's
            // activity and its message share the same id.
            String uuid = UUID.randomUUID().toString();
            jb.put("xwopporid", opporid);
            jb.put("xwoppor_activityid", uuid);
            jb.put("xwactivity_typeid", 119);
            jb.put("msg_key", uuid);
            jb.put("xwcontent", String.format("此商机被%s认领。", nickname));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void onSuccess(String json, ResponseEntity response) {
        // Fetches the claimed opportunity again so local data reflects the claim.
        ServiceFactory.BusinessService.bizChanceInfo(opporid);
    }

    /**
     * Errors and timeouts have no local effect; the caller only sees handleResponse's return
     * value.
     */
    @Override
    public void onError(String errorCode, String errorMsg) {

    }

    @Override
    public void onTimeout() {

    }
}
