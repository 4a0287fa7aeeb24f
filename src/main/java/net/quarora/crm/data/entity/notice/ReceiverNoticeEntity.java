/*
 * Requests notices from the server relative to a given notice id and time, and saves the returned
 * notices as they arrive without setting a receive status. request posts both values, routes the
 * reply through handleResponse with this as listener, and returns its result, or null on any
 * exception.
 */
package net.quarora.crm.data.entity.notice;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverNoticeEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{

    public NoticeDALEx[] response_params;


    /**
     * The second argument is sent under the key xwcreatetime, as createArgs shows.
     */
    public String request(String xwnoticeid, String xwsendtime){
        String url = CrmAppContext.Api.API_Notice_ReceiverNotice;
        String args = createArgs(xwnoticeid, xwsendtime);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url,args,UUID.fromString(lastSessionid),lastAccount,"");
            json = handleResponse(json,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String xwnoticeid, String xwcreatetime){
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwnoticeid",xwnoticeid);
            jb.put("xwcreatetime",xwcreatetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
    }

    @Override
    public void onSuccess(String json, ResponseEntity entity) {
        // Saves the array exactly as parsed, so if the reply lacks it, null is passed to save.
        NoticeDALEx.get().save(((ReceiverNoticeEntity)entity).response_params);
    }

    @Override
    public void onTimeout() {

    }


}
