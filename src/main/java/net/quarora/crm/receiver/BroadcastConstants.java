/*
 * Holds the action strings that the observer classes in this package put on Intents sent with
 * Context.sendBroadcast, so that senders and registered receivers match on one shared value.
 * Intent actions match by exact, case-sensitive string equality, so a receiver's filter must use a
 * constant's value, not its name. Each constant is a public static final String, which makes it a
 * compile-time constant that callers inline.
 */
package net.quarora.crm.receiver;

/**
 * The values must stay distinct, because two constants with the same string would wake each
 * other's receivers.
 */
public class BroadcastConstants {
	
	/**
	 * The value reads updatesession, so a filter written against the literal must use that
	 * spelling and not the constant's name.
	 */
	final static public String SESSION = "broadcast_updatesession";
	final static public String LOGIN = "broadcast_login";
	final static public String CUSTOMER = "broadcast_customer";
	final static public String CONTACT = "broadcast_contact";
	final static public String DATARECORD = "broadcast_datarecord";
	final static public String OFFICE = "broadcast_office";
	final static public String APPLAUD = "broadcast_applaud";
	final static public String BUSINESSTASK = "broadcast_businesstask";
	final static public String BASEDATA = "broadcast_basedata";
	final static public String CHATGROUP = "broadcast_chatgroup";
	final static public String CHATMESSAGE = "broadcast_chatmessage";
	/**
	 * This value shares the CHATMESSAGE prefix, but exact matching means a filter for CHATMESSAGE
	 * does not also catch this system variant.
	 */
	final static public String CHATMESSAGE_SYSTEM = "broadcast_chatmessage_system";
	final static public String CHECKVERSION = "broadcast_checkversion";
	
	final static public String BAIDUPUSHBIND = "broadcast_baidupushbind";
	
	/**
	 * 刷新消息列表
	 */
	final static public String REFRESH_MESSAGE_LIST = "broadcast_refresh_messagelist";
	
	/**
	 * 刷新消息详情
	 */
	final static public String REFRESH_MESSAGE_INFO = "broadcast_refresh_message_info";
	/**
	 * 刷新消息详情--批量标记已阅
	 */
	final static public String REFRESH_MESSAGE_INFOS = "broadcast_refresh_message_infos";
	
	
	/**
	 * CRM群组列表刷新
	 */
	final static public String REFRESH_MESSAGE_CRMTEAM_LIST = "broadcast_refresh_crmteam_list";
	/**
	 * CRM群组未读数刷新
	 */
	final static public String REFRESH_MESSAGE_CRMTEAM = "broadcast_refresh_crmteam_message";
	
	/**
	 * 刷新设置列表
	 */
	final static public String REFRESH_SETTING = "broadcast_refresh_setting";
	
	
	/**
	 * 刷新CRM群组列表
	 */
	
	final static public String REFRESH_CRMTEAM = "broadcast_refresh_crmteam";
	/**
	 * 刷新CRM群组相册一组
	 */
	final static public String REFRESH_CRMTEAM_PHOTO = "broadcast_refresh_crmteam_photo";
	/**
	 * 刷新CRM群组相册一条
	 */
	final static public String REFRESH_CRMTEAM_FOOT = "broadcast_refresh_crmteam_foot";
	
	/**
	 * 刷新CRM群组信息
	 */
	final static public String REFRESH_CRMTEAM_INFO = "broadcast_refresh_crmteam_info";
	
	
	/**
	 * 刷新公告列表
	 */
	
	final static public String REFRESH_NOTICE = "broadcast_refresh_notice";
	/**
	 * 刷新公告相册一组
	 */
	final static public String REFRESH_NOTICE_PHOTO = "broadcast_refresh_notice_photo";
	/**
	 * 刷新公告相册一条
	 */
	final static public String REFRESH_NOTICE_FOOT = "broadcast_refresh_notice_foot";
	
	/**
	 * 刷新公告信息
	 */
	final static public String REFRESH_NOTICE_INFO = "broadcast_refresh_notice_info";
	
	/**
	 * 刷新主界面标题（消息中心未读数）
	 */
	final static public String REFRESH_TAB_MESSAGE = "broadcast_refresh_tab_message";
	
	/**
	 * 刷新聊天最近列表
	 */
	final static public String REFRESH_RECENTLY = "broadcast_refresh_recently";
	/**
	 * 刷新聊天组列表
	 */
	final static public String REFRESH_CHATGROUP = "broadcast_refresh_chatgroup";
	/**
	 * 刷新聊天信息
	 */
	final static public String REFRESH_CHATMESSAGE = "broadcast_refresh_chatmessage";
	/**
	 * 刷新发送语音聊天信息，单独抽离出来，防止聊天室语音闪烁
	 */
	final static public String REFRESH_CHATMESSAGE_VOICE = "broadcast_refresh_chatmessage_voice";
	/**
	 *  关闭chatroom界面
	 */
	final static public String FINISH_CHATROOM = "finish_chatroom";
	/**
	 * 刷新标签式action(更新未读数角标)
	 */
	final static public String REFRESH_TAB_MYSELF = "broadcast_refresh_tab_myself";
	final static public String SHOW_HOMETAB = "broadcast_show_hometab";
	/**
	 * showActionBar自己刷新checkversion item
	 */
	final static public String REFRESH_MYSELFFRAGMENT = "broadcast_refresh_myselffragment";
	
	/**
	 * 指定区域刷新：重点客户升级和联系人修改，客户详情修改之后刷新
	 */
	final static public String REFRESH_BIZCUSTCONTACT = "broadcast_refresh_bizcustcontact";
	/**
	 * This is the detail-level partner of REFRESH_BIZCUSTCONTACT; the two are separate actions, so
	 * a receiver that wants both must add both to its filter.
	 */
	final static public String REFRESH_BIZCUSTCONTACT_INFO = "broadcast_refresh_bizcustcontact_info";
	
	/**
	 * 刷新客户标签未读数
	 */
	final static public String REFRESH_TAB_CUSTOMER = "broadcast_refresh_tab_customer";
	/**
	 * BusinessObserver.notifyUnread sends this after its info, list and title broadcasts, to
	 * update the business tab badge.
	 */
	final static public String REFRESH_TAB_BUSINESS = "broadcast_refresh_tab_business";
	
	final static public String REFRESH_TAB_CIRCLE = "broadcast_refresh_tab_circle";
	
	final static public String REFRESH_TAB_PRODUCT = "broadcast_refresh_tab_product";	
	
	/**刷新客户列表*/
	final static public String REFRESH_MYCUSTOMER = "broadcast_refresh_mycustomer";
	/**
	 * This pairs with REFRESH_MYCUSTOMER: CustomerObserver.notifyList sends it when the customer's
	 * principal is not the current account, and AllCustomer sends both.
	 */
	final static public String REFRESH_RELATEDCUSTOMER = "broadcast_refresh_relatedcustomer";
	/**刷新客户详情*/
	final static public String REFRESH_CUSTOMERINFO = "broadcast_refresh_customerinfo";
	final static public String REFRESH_CUSTOMERDYNAMIC = "broadcast_refresh_customerdynamic";
	/**
	 * CustomerObserver.notifyDynamic sends this list action, not REFRESH_CUSTOMERDYNAMIC.
	 */
	final static public String REFRESH_CUSTOMERDYNAMIC_LIST = "broadcast_refresh_customerdynamic_list";
	
	/**相关业务刷新*/
	final static public String REFRESH_BUSINESSDYNAMIC = "broadcast_refresh_businessdynamic";
	/**
	 * BusinessObserver.notifyDynamicList stamps this action onto an intent the caller built, so
	 * any extras the caller added reach the receiver.
	 */
	final static public String REFRESH_BUSINESSDYNAMIC_LIST = "broadcast_refresh_businessdynamic_list";
	
	/**
	 * REFRESH_CHATROOM is a bare signal; REFRESH_CHATMESSAGEINFO is sent by
	 * ChatObserver.notifyChatMessage with the message under the extra key message.
	 */
	final static public String REFRESH_CHATROOM = "broadcast_refresh_chatroom";
	final static public String REFRESH_CHATMESSAGEINFO = "broadcast_refresh_chatmessageinfo";
	
	/**
	 * The values for MYBUSINESS and CONCERN drop the business_ segment, so filters must use these
	 * constants and not names rebuilt from them.
	 */
	final static public String REFRESH_BUSINESS_MYBUSINESS = "broadcast_refresh_mybusiness";
	final static public String REFRESH_BUSINESS_CONCERN = "broadcast_refresh_concern";
	final static public String REFRESH_BUSINESS_TRANSFER = "broadcast_refresh_business_transfer";
	/**
	 * BusinessObserver.notifyList(context, business) sends this together with MYBUSINESS when the
	 * current account manages the business.
	 */
	final static public String REFRESH_BUSINESS_REPORT = "broadcast_refresh_business_report";
	/**
	 * notifySubBusinessList sets this action on an intent the caller supplies.
	 */
	final static public String REFRESH_BUSINESS_SUB = "broadcast_refresh_business_sub";
	/**
	 * It carries the BusinessDALEx under the extra key business and is bound to the app's package.
	 */
	final static public String REFRESH_BUSINESS_INFO = "broadcast_refresh_business_info";
	final static public String REFRESH_BUSINESS_ABANDON = "broadcast_refresh_business_abandon";//刷新公海业务列表
	
	/**
	 * REFRESH_WEEKLY is the sender's own list and REFRESH_SUBWEEKLY the received list;
	 * WeeklyObserver picks REFRESH_WEEKLY_INFO or REFRESH_SUBWEEKLY by comparing the sender with
	 * the current account.
	 */
	final static public String REFRESH_WEEKLY = "broadcast_refresh_weekly";
	final static public String REFRESH_SUBWEEKLY = "broadcast_refresh_subweekly";
	final static public String REFRESH_SUBWEEKLY_ONE = "broadcast_refresh_subweekly_one";
	final static public String REFRESH_WEEKLY_INFO = "broadcast_refresh_weekly_info";
	/**
	 * It carries the whole WeeklyDALEx under the key summary.
	 */
	final static public String REFRESH_WEEKLY_ADDSUMMARY = "broadcast_refresh_weekly_addsummary";
	
	/**
	 * The daily actions mirror the weekly ones, but REFRESH_DAILY_INFO carries the report id under
	 * xwdailyid, while the weekly info action uses weeklyid.
	 */
	public final static String REFRESH_DAILY = "broadcast_refresh_daily";
	public final static String REFRESH_SUBDAILY = "broadcast_refresh_subdaily";
	public final static String REFRESH_DAILY_INFO = "broadcast_refresh_daily_info";
	
	public final static String REFRESH_ATTENDANCE = "broadcast_refresh_attendance";
	public final static String REFRESH_ATTENDANCE_SUB = "broadcast_refresh_attendance_sub";
	
	/**
	 * The value is mixed case, and action matching is case-sensitive, so a filter must use this
	 * exact spelling.
	 */
	public final static String REFRESH_MYAFFAIRS = "broadcast_refresh_myAffairs";
	
	/**
	 * The value ends in upper-case UNREAD; as with REFRESH_MYAFFAIRS, it must be matched exactly.
	 */
	public final static String REFRESH_WORKFLOW_UNREAD = "broadcast_refresh_workflow_UNREAD";
	
	public final static String REFRESH_PLUGIN_LIST = "broadcast_refresh_pluginlist";
	/**
	 * 刷新服务器时间
	 */
	final static public String REFRESH_SERVICETIME = "broadcast_refresh_servicetime";
	
	/**
	 * 刷新个人信息 修改后刷新
	 */
	public final static String REFRESH_MYICON = "broadcast_refresh_myicon";
	
	/**
	 * 刷新发送队列
	 */
	public final static String REFRESH_SENDQUEUE = "broadcast_refresh_sendqueue";
	
	public final static String REFRESH_UPLOAD = "broadcast_refresh_upload";
	
	
	/**
	 * 地区选择
	 */
	public final static String REGION_Choice = "Region_Choice";
	
	/**
	 * BusinessObserver sends REFRESH_TITLE_BUSINESS_STATUS after every notifyList call and from
	 * notifyTitle; CustomerObserver sends REFRESH_TITLE_CUSTOMER_STATUS from notifyTitle.
	 */
	public final static String REFRESH_TITLE_CUSTOMER_STATUS = "broadcast_refresh_title_customer_status";
	/**
	 * The plain title actions differ from the _STATUS ones only by suffix, and they match as
	 * separate actions.
	 */
	public final static String REFRESH_TITLE_CUSTOMER = "broadcast_refresh_title_customer";
	public final static String REFRESH_TITLE_BUSINESS_STATUS = "broadcast_refresh_title_business_status";
	public final static String REFRESH_TITLE_BUSINESS = "broadcast_refresh_title_business";
	
	
	
}
