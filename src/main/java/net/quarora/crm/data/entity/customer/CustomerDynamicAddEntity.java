/*
 * Posts a new customer dynamic to the server after uploading up to three attached image files,
 * then stores it locally once the server accepts it. request uploads each non-empty file id
 * through FileService, copies each uploaded file's URL from the local file table into the
 * dynamic's first empty image field, builds the JSON body with createArgs, and sends it with the
 * current account and session id. On success the dynamic is saved and its customer's last-activity
 * time is refreshed. The return value is whatever handleResponse yields, a fixed failure message
 * if an upload fails, or null if the post throws.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDynamicAddEntity extends ResponseEntity{
	public String request(final CustomerDynamicDALEx dynamic) {
		
		
		String fileid1 = dynamic.getXwimagefile1();
		String fileid2 = dynamic.getXwimagefile2();
		String fileid3 = dynamic.getXwimagefile3();
		
		// The three file ids are handled in slot order, and empty ones are skipped.
		String[] uploadFile = new String[]{
				fileid1,fileid2,fileid3
		};
		
		for (String fileid : uploadFile) {
			if(!TextUtils.isEmpty(fileid)){
				FileService entity = new FileService();
				String uploadResult = entity.uploadFile(fileid);
				// Any upload result other than "200" stops the request before anything is posted
				// to the dynamic endpoint.
				if(!"200".equals(uploadResult))
					return "上传图片失败";
				FileDALEx file = FileDALEx.get().queryById(fileid);
				if(file != null){
					String url = file.getUrl();
					
					// The URL goes into the first image field that is still null, so a field set
					// in advance is kept and the URL shifts down. For example, if xwimage1 is
					// already set, file 1's URL lands in xwimage2. Once all three fields are set,
					// further URLs are dropped.
					if(dynamic.getXwimage1() == null)
						dynamic.setXwimage1(url);
					else if(dynamic.getXwimage2() == null)
						dynamic.setXwimage2(url);
					else if(dynamic.getXwimage3() == null)
						dynamic.setXwimage3(url);
				}
			}
		}
		
		String url = CrmAppContext.Api.API_Customer_AddDynamic;
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		// The content sent with the dynamic is just the current user's name, looked up by the last
		// logged-in account number.
		String content = String.format("%s", me.getUsername());
		// The dynamic's own id doubles as the message key.
		String msg_key = dynamic.getXwcustdynamicid();
		String args = createArgs(dynamic, msg_key,content);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			// UUID.fromString throws on a malformed session id. The catch below then leaves json
			// null.
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
			json = handleResponse(json, new OnResponseListener() {
				
				@Override
				public void onTimeout() {
					
					
				}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					// Local writes happen only in onSuccess, so a rejected post leaves the dynamic
					// and the customer unchanged locally.
					CustomerDynamicDALEx.get().save(dynamic);
					//修改最后操作时间
					CustomerDALEx customer = CustomerDALEx.get().queryById(dynamic.getXwcustid());
					if(customer != null){
						customer.setXwonlive(CommonUtil.getTime());
						CustomerDALEx.get().save(customer);
					}
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {
					
					
				}
			});
			
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return json;
		
	}
	/**
	 * Optional text fields are sent as empty strings when null. Id, type and customer id are put
	 * as they are, and org.json drops a key whose value is null.
	 */
	private String createArgs(CustomerDynamicDALEx dalex,String msg_key,String content) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustdynamicid", dalex.getXwcustdynamicid());
			jb.put("xwdynamictype", dalex.getXwdynamictype());
			jb.put("xwcustid", dalex.getXwcustid());
			jb.put("xwcontent", dalex.getXwcontent() == null ? "" : dalex.getXwcontent());
			jb.put("xwimage1", dalex.getXwimage1() == null ? "" : dalex.getXwimage1());
			jb.put("xwimage2", dalex.getXwimage2() == null ? "" : dalex.getXwimage2());
			jb.put("xwimage3", dalex.getXwimage3() == null ? "" : dalex.getXwimage3());
			jb.put("xwradio", dalex.getXwradio() == null ? "" : dalex.getXwradio());
			jb.put("xwaddress", dalex.getXwaddress() == null ? "" : dalex.getXwaddress());
			jb.put("xwsendtime", dalex.getXwsendtime() == null ? "" : dalex.getXwsendtime());
			jb.put("msg_key", msg_key);
			jb.put("content", content);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jb.toString();
	}
	

}
