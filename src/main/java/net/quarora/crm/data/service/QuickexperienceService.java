package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.FreeTrialDALEx;
import net.quarora.crm.data.entity.quickexperience.ApplayEnterpriseAccountEntity;
import net.quarora.crm.data.entity.quickexperience.GetquickcodeEntity;
import net.quarora.crm.data.entity.quickexperience.GetsafecodeEntity;
import net.quarora.crm.data.entity.quickexperience.QuickLoginByMobileEntity;

/**
 * Requests of the quick experience (sign-in by mobile code) and the free trial. Each method
 * creates a fresh entity and returns its request result unchanged.
 */
public class QuickexperienceService {

	/**
	 * 获取体验码
	 */
	public String getquickcode(String mobileno) {
		// The mobile number goes through unchecked; its format is not validated here.
		GetquickcodeEntity entity = new GetquickcodeEntity();
		return entity.request(mobileno);
	}

	/**
	 * 获取短信验证码
	 */
	public String getsafecode(String mobileno) {
		GetsafecodeEntity entity = new GetsafecodeEntity();
		return entity.request(mobileno);
	}

	/**
	 * 用手机号和体验码登录
	 */
	public String quickLoginByMobileEntity(String mobileno, String quickcode) {
		// Number and code pass as given; an empty code is not caught here.
		QuickLoginByMobileEntity entity = new QuickLoginByMobileEntity();
		return entity.request(mobileno, quickcode);
	}

	/**
	 * 申请企业帐号
	 */
	public String applayEnterpriseAccount(FreeTrialDALEx freeTrial) {
		// The free trial DALEx goes whole to the entity; no field is checked here.
		ApplayEnterpriseAccountEntity entity = new ApplayEnterpriseAccountEntity();
		return entity.request(freeTrial);
	}
}
