/*
 * Logs a user in with an account and password and records the session locally. The server clock
 * must be within ten minutes of the device clock. On success it writes the session, the server's
 * user number, the typed account and the enterprise number to preferences. It also writes or
 * clears the saved password according to rememberPsw, and caches user and contact rows. It then
 * returns "200". Known error codes map to fixed messages, and other codes return the server's
 * error_msg. An empty reply or any exception returns null, and an exception also turns auto-login
 * off.
 */
package net.quarora.crm.data.entity.login;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class LoginbymobileEntity {

	public String request(String eAccount, String password, boolean rememberPsw) {

		String url = CrmAppContext.Api.API_Login;
		String args = createLoginArgs(eAccount, password);

		try {
			// An empty reply returns null without touching preferences.
			String json = HttpUtil.interactPostWithServer(url, args, eAccount);
			if (json == null || json.equals("")) {
				return null;
			}

			Gson gson = new Gson();
			LoginResponseObject responseObj = gson.fromJson(json,LoginResponseObject.class);
			if (responseObj.error_code == null
					|| responseObj.error_code.equals("")) {// 登录成功
				// servertime is read as epoch milliseconds. For example, a device 11 minutes ahead
				// gives 660000 > 600000, so login is refused before anything is stored. A
				// non-numeric value throws, and the method returns null with auto-login off.
				long serviceTime = Long.valueOf(responseObj.response_params.servertime);
				long now = System.currentTimeMillis();
				// 十分钟
				if ((Math.abs(now - serviceTime)) > 10 * 60 * 1000) {
					return "手机本地时间偏差过大，为了正常使用系统，请调整手机时间。";
				}
				
				
				
				// 居然有服务器返回空的session，这里检测一下
				if (TextUtils.isEmpty(responseObj.response_params.sessionid)) {
					System.out.println(" 登陆返回session为空！ ");
				}
				
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastSession, responseObj.response_params.sessionid);
				// LastAccount holds the server's usernumber, while the account the user typed goes
				// to LastOriginalAccount.
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastAccount, responseObj.response_params.usernumber);
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastOriginalAccount, eAccount);
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.EnterpriseNumber, responseObj.response_params.enterprisenumber);
				if (rememberPsw) {
					CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin,true);
					CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastPassword, password);
				} else {
					CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin,false);
					CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastPassword, "");
				}
				
				//缓存用户列表
				UserDALEx user= UserDALEx.get().getUserByUsernumber(responseObj.response_params.usernumber);
				if(user==null) {
					user=new UserDALEx();
					user.setMobilephone(responseObj.response_params.mobile);
					user.setUsernumber(responseObj.response_params.usernumber);
					user.setAccountno(responseObj.response_params.accountno);
				}
				user.setPassword(password);
				UserDALEx.get().save(user);
				// The contact row is only created when missing, with optype "1". An existing one
				// is left unchanged.
				ContactDALEx contactDALEx=ContactDALEx.get().queryByUsernumber(responseObj.response_params.usernumber);
				if(contactDALEx==null) {
					contactDALEx=new ContactDALEx();
					contactDALEx.setMobilephone(responseObj.response_params.mobile);
					contactDALEx.setUsernumber(responseObj.response_params.usernumber);
					contactDALEx.setOptype("1");
					ContactDALEx.get().save(contactDALEx);
				}
				return "200";
			} else {
				// 登录失败
				switch (Integer.valueOf(responseObj.error_code)) {
				case -25050:
					return "该手机号码尚未注册";
				case -25009:
					return "密码错误";
				case -25051:
					return "临时帐号已过期";
				case -25057:
				case -35015:
					return "请输入正确的帐号";
				case - 25073:
					return "帐号已停用";
				case -25058:
					return "你输入的帐号和密码不匹配";
				}

				return responseObj.error_msg;

			}
		} catch (Exception e) {
			e.printStackTrace();
			//登录异常
			CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin,false);
		}
		return null;
	}

	/**
	 * request passes the typed account as usernumber.
	 */
	public String createLoginArgs(String usernumber, String password) {

		LoginRequestObject requsetObj = new LoginRequestObject();

		requsetObj.accountobj = new UserObject();
		requsetObj.accountobj.password = password;
		requsetObj.accountobj.usernumber = usernumber;

		Gson gson = new Gson();
		String args = gson.toJson(requsetObj);

		return args;
	}

	/**
	 * These classes give the JSON shape {"accountobj":{"usernumber":…,"password":…}}.
	 */
	class LoginRequestObject {
		UserObject accountobj;
	}

	class UserObject {
		String usernumber;
		String password;
	}

	/**
	 * error_code and error_msg come from ResponseEntity, and Gson fills them along with
	 * response_params.
	 */
	class LoginResponseObject extends ResponseEntity {

		LoginResponseParams response_params;

		class LoginResponseParams {
			String usernumber;
			String sessionid;
			String enterprisenumber;
			String servertime;
			String accountno;
			String mobile;
		}
	}

}
