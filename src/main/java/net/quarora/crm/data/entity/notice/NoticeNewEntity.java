/*
 * Requests a notice by id from the server and stores the returned notices locally with receive
 * status 1, whereas NoticeInfoEntity stores status 2 and also renders pages. request posts the id,
 * passes the reply to handleResponse with this as listener, and returns what that gives back, or
 * null if anything throws.
 */
package net.quarora.crm.data.entity.notice;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeNewEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{

    public NoticeDALEx[] response_params;

    public String request(String xwnoticeid){
        String url = CrmAppContext.Api.API_Notice_NoticeNew;
        String args = createArgs(xwnoticeid);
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

    @Override
    public void onError(String errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(String json, ResponseEntity entity) {
        NoticeNewEntity response = (NoticeNewEntity) entity;
        // Every returned notice is stamped 1 before the whole array is saved at once; a missing
        // array throws here.
        for(NoticeDALEx notice : response.response_params)
            notice.setXwreceivestatus(1);
        NoticeDALEx.get().save(response.response_params);
    }

    @Override
    public void onTimeout() {

    }

    private String createArgs(String xwnoticeid){
        JSONObject jb = new JSONObject();
        try {
            // On a JSONException the error is printed and the object is returned as far as it was
            // built.
            jb.put("xwnoticeid",xwnoticeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
