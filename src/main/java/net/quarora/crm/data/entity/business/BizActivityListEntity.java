/*
 * Loads the activity list of one opportunity from the server, replaces the locally stored comments
 * and applauds of each returned activity, and then saves the activities themselves. opporid and
 * sendtime are the only request fields. The return values follow the same pattern as the other
 * entities: "200" on success, error_msg on a server error, otherwise the raw reply or null.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机动态列表
 *
 */
public class BizActivityListEntity extends ResponseEntity {
    public BizDynamicDALEx[] response_params;

    public String request(String opporid, String sendtime) {
        String url = CrmAppContext.Api.API_Business_ActivityList;
        String args = createArgs(opporid, sendtime);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if (json!=null&&!json.equals("")){
                BizActivityListEntity response=new Gson().fromJson(json,BizActivityListEntity.class);
                if (response.error_code!=null&&!response.error_code.equals("")){
                    //请求失败
                    json = response.error_msg;
                }else{
                    for (BizDynamicDALEx dalex:response.response_params){
                        //评论数据
                        CommentDALEx.get().clearByDynamicid(dalex.getXwoppor_activityid());
                        if (dalex.getCommentarray()!=null&&dalex.getCommentarray().size()!=0){
                            for (CommentDALEx comment:dalex.getCommentarray()){
                                // Type 6 marks them as activity comments; only the dynamic ID is
                                // set here, not xwoppor_activityid.
                                comment.setCommenttype(6);
                                comment.setXwdynamicid(dalex.getXwoppor_activityid());
                            }
                            CommentDALEx.get().save(dalex.getCommentarray());
                        }
                        //喝彩数据
                        ApplaudDALEx.get().clearApplaudByBusinessid(dalex.getXwoppor_activityid());
                        ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
                        if (dalex.getXwsupportor() != null){
                            ApplaudDALEx.get().save(dalex.getSupports());
                        }
                    }
                    // Activities are saved after their children, in one batch for the whole array.
                    BizDynamicDALEx.get().save(response.response_params);
                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String opporid, String sendtime){
        JSONObject jb = new JSONObject();
        try {
            jb.put("opporid", opporid);
            jb.put("sendtime", sendtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
