/*
 * Fetches the option list for one field of a custom form. The static request posts entityId,
 * fieldname and identifyid as flat JSON with the current account and session, and returns the raw
 * reply. The nested ResponseParamsEntity pairs an option id with its display text. The instance
 * list field holds parsed options only when a caller sets it.
 */
package net.quarora.crm.data.entity.customizeform;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取自定义表单中字段中的选项内容
 */
public class CustomFormFieldItemEntity extends ResponseEntity {

    private List<ResponseParamsEntity> response_params;

    public static String request(String entityId,String fieldname,String identifyid){
        String url= CrmAppContext.Api.API_CustomizeForm_Typefielditem;
        String params=createArgs(entityId,fieldname,identifyid);
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
        }catch (Exception e){
            e.printStackTrace();
            // Unlike the other query requests here, a failure returns the timeout literal instead
            // of null, so a null check alone cannot tell a failure from reply text.
            response="请求超时";
        }
        return response;
    }

    /**
     * All three values sit at the top level of the body, with no appdata or queryData wrapper.
     */
    private static String createArgs(String entityId,String fieldname, String identifyid) {
        JSONObject job=new JSONObject();
        try {
            job.put("entityId",entityId);
            job.put("fieldname",fieldname);
            job.put("identifyid",identifyid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    public void setResponse_params(List<ResponseParamsEntity> response_params) {
        this.response_params = response_params;
    }

    public List<ResponseParamsEntity> getResponse_params() {
        return response_params;
    }

    public static class ResponseParamsEntity implements Serializable {
        private String xwid;
        private String xwvalue;

        public ResponseParamsEntity(){

        }
        public ResponseParamsEntity(String xwid,String xwvalue){
            this.xwid=xwid;
            this.xwvalue=xwvalue;
        }
        public void setXwid(String xwid) {
            this.xwid = xwid;
        }

        public void setXwvalue(String xwvalue) {
            this.xwvalue = xwvalue;
        }

        public String getXwid() {
            return xwid;
        }

        public String getXwvalue() {
            return xwvalue;
        }

        @Override
        public String toString() {
            return xwvalue;
        }
    }
}
