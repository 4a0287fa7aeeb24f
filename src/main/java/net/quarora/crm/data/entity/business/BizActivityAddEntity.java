/*
 * Submits a new status entry (activity) for a business opportunity and uploads up to three
 * attached images first. request uploads each non-empty image file ID through FileService and
 * copies each uploaded file's URL into the first free image slot of the dynamic. It then posts the
 * fields built by createArgs. For a successful reply, the listener passed to handleResponse saves
 * the dynamic locally and refreshes the parent opportunity's last-active time and visit count.
 */
package net.quarora.crm.data.entity.business;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增商机状态 提交新状态
 */
public class BizActivityAddEntity extends ResponseEntity {

    public String response_params;

    public String request(final BizDynamicDALEx dynamic) {
        String fileid1 = dynamic.getXwimagefile1();
        String fileid2 = dynamic.getXwimagefile2();
        String fileid3 = dynamic.getXwimagefile3();
        String[] uploadFile = new String[]{fileid1, fileid2, fileid3};
        // Uploads run in the order 1, 2, 3 and stop at the first failure, which returns the
        // failure text without posting; URLs already written into the dynamic by earlier uploads
        // stay set.
        for(String fileid : uploadFile) {
            if(!TextUtils.isEmpty(fileid)) {
                FileService entity = new FileService();
                String uploadResult = entity.uploadFile(fileid);
                if("200".equals(uploadResult)) {
    				FileDALEx file = FileDALEx.get().queryById(fileid);
    				if(file != null) {
    					String url = file.getUrl();
    					// Slots fill in order, whichever file ID produced the URL: if xwimage1 is
    					// already set, the URL from fileid1 lands in xwimage2, and when all three
    					// are set the URL is not stored.
    					if(dynamic.getXwimage1() == null) {
    						dynamic.setXwimage1(url);
    					} else if (dynamic.getXwimage2() == null){
    						dynamic.setXwimage2(url);
    					} else if (dynamic.getXwimage3() == null){
    						dynamic.setXwimage3(url);
    					}
    				}
                } else {
                	return "上传图片失败";
                }
            }
        }

        String url = CrmAppContext.Api.API_Business_ActivityAdd;
        // The activity's own ID is used as msg_key, and content is sent empty.
        String msg_key = dynamic.getXwoppor_activityid();
        String content = "";
        String args = createArgs(dynamic, msg_key, content);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
            
            json = handleResponse(json, new OnResponseListener() {
				@Override
				public void onSuccess(String json, ResponseEntity response) {
					BizDynamicDALEx.get().save(dynamic);
					BusinessDALEx business = BusinessDALEx.get().queryById(dynamic.getXwopporid());
					if(business!=null){
						business.setXwonlive(CommonUtil.getTime());
						// Only check-in types (either CheckIN or _CheckIN) count as a visit, so a
						// visit count of 4 becomes 5; other types only update the last-active
						// time.
						if(dynamic.getXwactivityTypeid() == IDynamic.DynamicType.CheckIN.code 
								|| dynamic.getXwactivityTypeid() == IDynamic.DynamicType._CheckIN.code){
							business.setVisit(business.getVisit()+1);
						}
						BusinessDALEx.get().save(business);
					}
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

    private String createArgs(BizDynamicDALEx dalex, String msg_key, String content){
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwoppor_activityid",dalex.getXwoppor_activityid());
            jb.put("xwopporid",dalex.getXwopporid());
            jb.put("xwactivity_typeid",dalex.getXwactivityTypeid());
            // Optional text fields are sent as empty strings instead of null, so each key is
            // present in the body.
            jb.put("xwcontent", dalex.getXwcontent()==null?"":dalex.getXwcontent());
            jb.put("xwimage1", dalex.getXwimage1()==null?"":dalex.getXwimage1());
            jb.put("xwimage2", dalex.getXwimage2()==null?"":dalex.getXwimage2());
            jb.put("xwimage3", dalex.getXwimage3()==null?"":dalex.getXwimage3());
            jb.put("xwaddress", dalex.getXwaddress()==null?"":dalex.getXwaddress());
            jb.put("xwradio", dalex.getXwradio()==null?"":dalex.getXwradio());
            jb.put("xwsendtime", dalex.getXwsendtime()==null?"":dalex.getXwsendtime());

            jb.put("msg_key",msg_key);
            jb.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
