/*
 * Loads the expand menu items for one custom form. request posts a body holding only entityId,
 * with the current account and session, and returns the raw reply, or null if building the session
 * UUID or the post throws. ResponseParamsEntity is a plain bean for one menu entry. The entity's
 * list field is filled only through its setter, not by request.
 */
package net.quarora.crm.data.entity.customizeform;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取自定义表单外侧菜单
 */
public class CustomFormGetMItemEntity extends ResponseEntity {

    private List<ResponseParamsEntity> response_params;

    public String request(String entityId) {
        String url= CrmAppContext.Api.API_CustomizeForm_GetExpandMenuItem;
        String params=createArgs(entityId);
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // A null or malformed session id makes UUID.fromString throw, and the catch turns that
            // into a null return.
            response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String entityId) {
        JSONObject job=new JSONObject();
        try {
            job.put("entityId",entityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null entityId is removed by put, which leaves an empty JSON object as the body.
        return job.toString();
    }


    public List<ResponseParamsEntity> getResponse_params() {
        return response_params;
    }

    public void setResponse_params(List<ResponseParamsEntity> response_params) {
        this.response_params = response_params;
    }

    /**
     * Holds the id, name, condition, remark and an int order for one menu item. xworder defaults
     * to 0 when never set, and nothing in this class sorts by it.
     */
    public static class ResponseParamsEntity {
        private String xwmenuid;
        private String xwmenuname;
        private String  xwcondition;
        private String xwremark;
        private int xworder;

        public String getXwmenuid() {
            return xwmenuid;
        }

        public void setXwmenuid(String xwmenuid) {
            this.xwmenuid = xwmenuid;
        }

        public String getXwmenuname() {
            return xwmenuname;
        }

        public void setXwmenuname(String xwmenuname) {
            this.xwmenuname = xwmenuname;
        }

        public String getXwcondition() {
            return xwcondition;
        }

        public void setXwcondition(String xwcondition) {
            this.xwcondition = xwcondition;
        }

        public String getXwremark() {
            return xwremark;
        }

        public void setXwremark(String xwremark) {
            this.xwremark = xwremark;
        }

        public int getXworder() {
            return xworder;
        }

        public void setXworder(int xworder) {
            this.xworder = xworder;
        }
    }
}
