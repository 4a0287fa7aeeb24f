/*
 * Logs in with a mobile number and quick code, and on success records the new login state on the
 * device. request posts the pair and checks the phone clock against servertime. It then writes the
 * session, user number and enterprise number to preferences, saves a user record and a contact
 * record built from response_params, and returns "200". Known error codes become fixed Chinese
 * messages, with error_msg as the fallback. Any exception leaves the raw reply, or null, as the
 * result.
 */
package net.quarora.crm.data.entity.quickexperience;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginByMobileEntity extends ResponseEntity {
    /**
     * Gson fills this from the response_params object of the reply, so the field names in
     * ResponseParams must match those JSON keys.
     */
    ResponseParams response_params;

    public String request(String mobileno, String quickcode){
        String api = CrmAppContext.Api.API_Quickexperience_QuickLoginByMobile;
        String args = createArgs(mobileno,quickcode);
        String result = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            // Unlike the other quick-experience calls, this one sends the last stored account, but
            // still no session.
            String json = HttpUtil.interactPostWithServer(api, args, null, lastAccount, "");
            // the raw response is returned when it is empty or cannot be parsed
            result = json;
            if(json!=null&&!json.equals("")){
                QuickLoginByMobileEntity responseEntity = new Gson().fromJson(json, QuickLoginByMobileEntity.class);
                if(TextUtils.isEmpty(responseEntity.error_code)) {
                    //检测手机时间和服务器时间的差距,时间差大于10分钟则拒绝登陆
                    long serviceTime = Long.valueOf(responseEntity.response_params.servertime);
                    long localTime = System.currentTimeMillis();
                    // 600000 ms is ten minutes. For example, local 1,000,000 and server 400,000
                    // differ by exactly 600,000, which is not greater, so the login goes ahead.
                    if (Math.abs(localTime - serviceTime) > 600000) {
                        // This returns before any preference or record is written, so a rejected
                        // login leaves the stored state as it was.
                        return "手机本地时间偏差过大，为了正常使用系统，请调整手机时间。";
                    }
                    // These writes replace the previous session and account, so later report calls
                    // that read getLastSession and getLastAccount use this login.
                    CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastSession, responseEntity.response_params.sessionid);
                    CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastAccount, responseEntity.response_params.usernumber);
                    CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.EnterpriseNumber, responseEntity.response_params.enterprisenumber);

                    UserDALEx user = UserDALEx.get();
                    user.setMobilephone(responseEntity.response_params.mobile);
                    user.setUsernumber(responseEntity.response_params.usernumber);
                    user.setAccountno(responseEntity.response_params.accountno);
                    // The stored password is a fixed value and is not taken from the reply.
                    user.setPassword("888888");
                    UserDALEx.get().save(user);

                    ContactDALEx contactDALEx = ContactDALEx.get();
                    contactDALEx.setMobilephone(responseEntity.response_params.mobile);
                    contactDALEx.setUsernumber(responseEntity.response_params.usernumber);
                    contactDALEx.setOptype("1");
                    ContactDALEx.get().save(contactDALEx);
                    return "200";
                }else{
                    String error;
                    // A non-numeric error_code makes Integer.valueOf throw, and the catch then
                    // leaves result as the raw reply.
                    switch (Integer.valueOf(responseEntity.error_code)){
                        case -25009:
                            error="密码错误";
                            break;
                        case -25050:
                            error="该手机号码尚未注册";
                            break;
                        case -25051:
                            error="临时帐号已过期";
                            break;
                        case -25057:
                            error="请输入正确的帐号";
                            break;
                        case -25058:
                            error="你输入的帐号和密码不匹配";
                            break;
                        case -25073:
                            error="帐号已停用";
                            break;
                        case -25078:
                            error="体验码错误或失效";
                            break;
                        default:
                            error=responseEntity.error_msg;
                    }
                    // The containment check runs in reverse: any error that is a substring of the
                    // quick-code text, including the -25078 message itself, is reworded as a
                    // verification-code error.
                    if(error!=null&&"体验码错误或失效".contains(error)){
                        error="验证码错误或失效";
                    }
                    result = error;
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(String mobileno,String quickcode) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("mobileno", mobileno);
            jb.put("quickcode", quickcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    class ResponseParams{
        String usernumber;
        String enterprisenumber;
        String accountno;
        String mobile;
        String sessionid;
        String servertime;
        int enterprisetype;
    }
}
