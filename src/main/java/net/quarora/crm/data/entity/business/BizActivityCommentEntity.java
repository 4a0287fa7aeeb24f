/*
 * Posts a comment on an opportunity activity or a completed task and saves the comment locally
 * only once the server accepts it. The reply is parsed with Gson into this class just to read
 * error_code and error_msg.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  评论动态与完成任务评论接口
 */
public class BizActivityCommentEntity extends ResponseEntity {
    
    public String response_params;

    public String request(CommentDALEx dalex) {
        String url = CrmAppContext.Api.API_Business_ActivityComment;
        // A fresh random msg_key is made for every call, so each call sends a different key.
        String msg_key = UUID.randomUUID().toString();
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        // The message content is the current user's name, a colon, then the comment text; for
        // example the name "Sam" and the text "ok" give "Sam:ok".
        String content = me.getUsername()+":"+dalex.getXwcontent();
        String args = createArgs(dalex, msg_key,content);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            // Returns error_msg on a server error, "200" after a local save on success, and the
            // raw reply untouched when it is null or empty.
            if (json!=null&&!json.equals("")){
                BizActivityCommentEntity response=new Gson().fromJson(json,BizActivityCommentEntity.class);
                if (response.error_code!=null&&!response.error_code.equals("")){
                    //请求失败
                    json = response.error_msg;
                }else{
                    CommentDALEx.get().save(dalex);
                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(CommentDALEx dalex, String msg_key, String content){
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwcommentid",dalex.getXwcommentid());//评论的唯一ID
            jb.put("xwoppor_activityid",dalex.getXwdynamicid());//动态ID
            jb.put("xwdescript", dalex.getXwcontent());//评论的内容
            jb.put("msg_key", msg_key);
            jb.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
