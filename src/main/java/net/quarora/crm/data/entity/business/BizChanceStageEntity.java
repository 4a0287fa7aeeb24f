/*
 * Moves an opportunity to another sales stage on the server. On a reply with no error_code, it
 * saves the given dynamic locally and passes the dynamic's opportunity id to
 * ServiceFactory.BusinessService.bizChanceInfo. request returns "200" on success, error_msg on a
 * server error, a null or empty reply as is, and null if posting throws.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceStageEntity extends ResponseEntity {
    public String request(BizDynamicDALEx dalex,String xwopporstageid){
        String url = CrmAppContext.Api.API_Business_Stage;
        // The user lookup and createArgs run before the try, so a failed lookup reaches the
        // caller.
        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        String content = contact.getUsername();
        String args = createArgs(dalex,xwopporstageid,content);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url,args, UUID.fromString(lastSessionid),lastAccount,"");
            if(json != null && !json.equals("")){
                BizChanceStageEntity response = new Gson().fromJson(json,BizChanceStageEntity.class);
                if(response.error_code != null && !response.error_code.equals("")){
                    json = response.error_msg;
                }else{
                    // Only the dynamic is saved here; the business record itself is not touched.
                    BizDynamicDALEx.get().save(dalex);

                    ServiceFactory.BusinessService.bizChanceInfo(dalex.getXwopporid());

                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(BizDynamicDALEx dalex,String xwopporstageid,String content){
        JSONObject jb = new JSONObject();
        try {
            // The dynamic's fields are sent under their own names and again under generic keys:
            // msg_key repeats xwoppor_activityid, and content is the current user's name, while
            // xwcontent is the dynamic's own text. xwactivity_typeid is fixed at 109.
            jb.put("xwcontent",dalex.getXwcontent());
            jb.put("xwoppor_activityid",dalex.getXwoppor_activityid());
            jb.put("xwopporid",dalex.getXwopporid());
            jb.put("xwactivity_typeid", 109);
            jb.put("xwopporstageid",xwopporstageid);
            jb.put("msg_key",dalex.getXwoppor_activityid());
            jb.put("content",content);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jb.toString();
    }
}
