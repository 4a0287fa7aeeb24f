package net.quarora.crm.data.dalex;

import java.io.Serializable;

/**
 * Holds the values read from a business card; each field is an array, so one card can carry
 * several values of the same kind.
 */
public class VCardDALEx implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String xwcontactname[];   //姓名
	public String xwmobile[];  //手机号
	public String xwposition[];  //职位
	public String xwcustname[];  //公司名称
	public String xwtelephone[]; //固定电话
	public String xwaddress[]; //地址
	public String xwwebsite[]; //公司网址
	public String xwemail[]; //邮箱
	public String xwfax[]; //传真
	public String xwdesc[]; //备注	
	

}
