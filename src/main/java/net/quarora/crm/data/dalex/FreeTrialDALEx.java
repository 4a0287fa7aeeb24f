/*
 * Carries the details entered when applying for a trial enterprise account. None of its fields
 * carries @DatabaseField, unlike the stored entities beside it; it only holds values through
 * getters and setters.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

/**
 * 免费试用（申请企业帐号）填写的资料，提交给服务器，不存本地
 */
public class FreeTrialDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/** 帐号 */
	private String username;
	/** 手机 */
	private String mobile;
	/** 邮箱 */
	private String email;
	/** 企业名称 */
	private String fullname;
	/** 短信验证码 */
	private String safecode;
	/** 企业规模 */
	private int enterprisescope;
	/** 行业 */
	private int industry;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getSafecode() {
		return safecode;
	}

	/**
	 * The SMS code as typed; kept as a string so leading zeros survive.
	 */
	public void setSafecode(String safecode) {
		this.safecode = safecode;
	}

	/**
	 * Scale and industry are numeric codes; an unset one reads as 0, the int default.
	 */
	public int getEnterprisescope() {
		return enterprisescope;
	}

	public void setEnterprisescope(int enterprisescope) {
		this.enterprisescope = enterprisescope;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}
}
