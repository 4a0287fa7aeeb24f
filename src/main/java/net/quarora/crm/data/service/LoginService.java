/*
 * Login-related requests: online login by mobile account, session renewal, app version check and
 * an offline login. Each method builds a new request entity, passes its arguments through
 * unchanged and returns the entity's string result.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.entity.login.LoginbymobileEntity;
import net.quarora.crm.data.entity.login.OfflineLoginEntity;
import net.quarora.crm.data.entity.login.UpdatesessionEntity;

public class LoginService {

	
	/**
	 * 用户登录
	 * 
	 */
	public String loginbymobile(String eAccount, String password,boolean rememberPsw) {
		LoginbymobileEntity entity = new LoginbymobileEntity();
		return entity.request(eAccount, password, rememberPsw);
	}

	/**
	 * 更新session
	 */
	public String updateSession() {
		UpdatesessionEntity entity = new UpdatesessionEntity();
		return entity.request();
	}

	/**
	 * 检查app版本更新
	 * 
	 */
	public String checkversion(String usernumber, String buildno, String versionno,String clienttypeno) {
		CheckversionEntity entity = new CheckversionEntity();
		return entity.request(usernumber,buildno,versionno,clienttypeno);
	}
	
	/**离线登录专用*/
	public String offlineLogin(String eAccount, String password,boolean rememberPsw){
		// This takes the same three arguments as loginbymobile but goes to OfflineLoginEntity
		// instead.
		OfflineLoginEntity entity = new OfflineLoginEntity();
		return entity.request(eAccount, password, rememberPsw);
	}
}
