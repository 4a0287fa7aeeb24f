/*
 * Fetches a single opportunity activity by its ID and stores the returned activities, their
 * applauds and their comments in the local tables. Unlike the list request, it does not clear
 * previously stored comments or applauds before saving.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商机动态
 */
public class BizActivityInfoEntity extends ResponseEntity {
    public BizDynamicDALEx[] response_params;

    /**
     * Returns "200" after saving, error_msg when the server reports an error_code, the raw reply
     * if it is null or empty, or null when an exception is caught.
     */
    public String request(String oppor_activityid) {
        String url = CrmAppContext.Api.API_Business_ActivityInfo;
        String args = createArgs(oppor_activityid);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if (json!=null&&!json.equals("")){
                BizActivityInfoEntity response=new Gson().fromJson(json,BizActivityInfoEntity.class);
                if (response.error_code!=null&&!response.error_code.equals("")){
                    //请求失败
                    json = response.error_msg;
                }else{
                    // response_params must be non-null; a null throws NullPointerException, which
                    // is caught, and "200" is not returned. A null comment array is skipped.
                    BizDynamicDALEx.get().save(response.response_params);
                    for (BizDynamicDALEx dynamic:response.response_params){
                        // Applaud records are saved for every activity, including those without
                        // comments, because this runs before the null-comment skip.
                        ApplaudDALEx.get().save(dynamic.getSupports());
                        if (dynamic.getCommentarray()==null) continue;
                        //添加业务标识符
                        for (CommentDALEx comment:dynamic.getCommentarray()){
                            // Type 6 tags these as activity comments, and both the dynamic ID and
                            // the activity ID fields are set to the activity's ID, so both link
                            // fields hold the same value.
                            comment.setCommenttype(6);
                            comment.setXwdynamicid(dynamic.getXwoppor_activityid());//添加业务ID
                            comment.setXwoppor_activityid(dynamic.getXwoppor_activityid());
                        }
                        CommentDALEx.get().save(dynamic.getCommentarray());
                    }
                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String oppor_activityid){
        JSONObject jb = new JSONObject();
        try {
            // The ID is sent under the key oppor_activityid, without the xw prefix used in the
            // other request bodies.
            jb.put("oppor_activityid", oppor_activityid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
