/*
 * Checks credentials against locally stored users without any network call. It looks the user up
 * by user number first, then by account, and compares the password exactly. On success it stores
 * the auto-login flag and password according to rememberPsw and returns "200"; otherwise it
 * returns a message for the user.
 */
package net.quarora.crm.data.entity.login;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDALEx;

public class OfflineLoginEntity {
	
	public String request(String eAccount, String password,boolean rememberPsw) {
		UserDALEx user=UserDALEx.get().getUserByUsernumber(eAccount);//判断是工号还是帐号登陆
		if (user == null 	) {
			user=UserDALEx.get().getUserByAccount(eAccount);
		} 
		String result=null;
		if (user == null ) {
			result = "请输入正确的帐号";
		}else if (!password.equals(user.getPassword())) {
			result = "你输入的帐号和密码不匹配";
		} else {
		
			if (rememberPsw) {
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin,true);
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastPassword, password);
			} else {
				// Not remembering clears the stored password to an empty string as well as turning
				// off auto-login.
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin,false);
				CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastPassword, "");
			}
			
			result= "200";
		}
		
		
		return result;
	}

	
}
