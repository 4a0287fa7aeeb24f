package net.quarora.crm.data.model;

import java.io.Serializable;

import net.quarora.crm.base.CrmAppContext;

public class WorkflowRequestParams implements Serializable {
	/**
	 * 工作流请求参数
	 *
	 * 字段程序会对空字符串进行处理。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 流程实例 id,当 Bizid2=='0' 时为必填项
	 */
	public String caseid;
	/**
	 * 流程模板的 id
	 */
	public String flowid;
	/**
	 * 流程的名称。方便调用接口时不能确保 flowid 是否存在问题,例如尚未装库如果存在 flwoname 则直接使用 flowid,否则通过模糊查询到一个最匹配的 flowname,然后从流程库表中查找该记录 ,若未查询到记录,则取一个应用参数“默认流程 id”对应的流程库记录 , 取不到提示错误 ;
	 */
	public String flowname;
	/**
	 * 创建发起流程的用户 id,不能为空
	 */
	public String flowuserid;
	/**
	 * 创建发起流程的用用户名,这个信息有可能是流程发起人和流程第一个处理人不是同一个用户的情况如,上级行政人员替下级发起的流程这里登记的就只上级行政人
	 */
	public String flowusername;
	/**
	 * 工作流应用 id,如果不传就默认填写 CRM
	 */
	public String appid;
	public String appdata;
	public String bizid1;
	/**
	 * 当前提交单据对应的业务 id,如报告,日报等
	 */
	public String bizid2;
	/**
	 * 已确定下一节点步骤名称
	 */
	public String stepname;
	/**
	 * 已确定下一节点处理人 id
	 */
	public String handeruserid;
	/**
	 * 已确定下一节点处理人名称
	 */
	public String handerusername;
	/**
	 * 仅仅非自由流程填写
	 */
	public int[] copyuser;
	/**
	 * 当前录入的备注提醒
	 */
	public String remark;
	/**
	 * Read from the app context each time an instance is created.
	 */
	public String usernumber = CrmAppContext.getInstance().getLastAccount();
	/**
	 * Integer.valueOf throws NumberFormatException when the enterprise number is null or not
	 * numeric, so construction fails.
	 */
	public int enterprise = Integer.valueOf(CrmAppContext.getInstance().getEnterpriseNumber());
	public String systemcode = "SYS00011";

}
