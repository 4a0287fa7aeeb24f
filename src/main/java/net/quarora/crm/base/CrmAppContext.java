/*
 * Holds the app-wide state of one process as a singleton. It keeps the last screen set, the local
 * folder paths, the server URLs, the account and session values, the run flags, a server clock and
 * the sign-out steps. CrmApplication calls init, which replaces the instance, passes the
 * application context to MqttAppContext and computes the folder paths from that application.
 * Preference reads and string writes all go through MqttAppContext's store; only boolean writes
 * are committed here. The server clock is fed by setLoginServiceTime or setServiceTime, then
 * started; getServiceTime reads it while it runs. logout sends loginout in the background, then
 * registerLogion clears the session, calls exitApp to tear down the run, and opens LoginActivity
 * in a cleared task.
 */
package net.quarora.crm.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.File;

import net.quarora.crm.data.entity.login.LoginOutEntity;
import net.quarora.crm.message.MessagePool;
import net.quarora.crm.push.mqtt.service.CrmMqttConnManager;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.LoginActivity;
import net.quarora.crm.util.CommonUtil;

import org.eclipse.paho.android.service.MqttAppContext;

/**
 * The app's context: the current screen, the signed-in account and session (kept in the
 * preferences), the server addresses, the local folders, the server time and the run state.
 * Preferences and the preference log are MqttAppContext's (the same "Preferences_crm" file); this
 * class reads and writes through it.
 */
public class CrmAppContext {

    /**
     * Replaced by init whenever a new application starts, and created lazily by getInstance
     * otherwise; both methods lock the class, so they never build two instances at once.
     */
    private static CrmAppContext instance;

    /** The screen (or, before any screen, the application) that set itself last. */
    private static Context context;

    /**
     * Returns whatever instance init made last; code that kept a reference to an older instance
     * keeps reading that instance's flags and timer.
     */
    public static synchronized CrmAppContext getInstance() {
        if (instance == null) {
            instance = new CrmAppContext();
        }
        return instance;
    }

    /**
     * A new application (a new process) starts with a fresh app context; called by CrmApplication.
     */
    static synchronized void init(Application application) {
        // Replaced even if one exists, so loginByAuto, appRunning, nowChaterId and the server
        // clock all start again at their defaults in the new process.
        instance = new CrmAppContext();
        // Hands the application context on to MqttAppContext before anything here reads
        // preferences, since getPreferences and the string writes go through it.
        setContext(application);
        // Computes paths from the application argument itself, not from the static context, so the
        // order of these two calls does not change the folders.
        initPaths(application);
    }

    /**
     * Only the application context is passed on to MqttAppContext, never the screen itself; a null
     * argument clears the screen here but leaves MqttAppContext's context as it was.
     */
    public static void setContext(Context ctx) {
        context = ctx;
        if (ctx != null) {
            MqttAppContext.getInstance().setContext(ctx.getApplicationContext());
        }
    }

    /**
     * May be a screen that is finishing or null; registerLogion and logout use it, so a context
     * must have been set before they run.
     */
    public static Context getContext() {
        return context;
    }

    /* ---------------- 本地目录 ---------------- */

    /*
     * The app's folders, under its own files folder on the external storage (the internal one
     * when there is none); set when the application starts.
     */
    /** 应用文件根目录 */
    public static String PATH;
    /** 插件包 */
    public static String PLUGINPATH;
    /** 公告 */
    public static String NOTICEPATH;
    /** 语音 */
    public static String VOICEPATH;
    /** CRM团队 */
    public static String CRMTEAMPATH;
    /** 安装包更新 */
    public static String UPDATEPATH;
    /** 商机文档 */
    public static String BIZDOCPATH;

    /**
     * getExternalFilesDir(null) returns null when external storage is not available, hence the
     * fallback to the internal files folder; the folders are only named here, and nothing in this
     * method creates them.
     */
    private static void initPaths(Context app) {
        File root = app.getExternalFilesDir(null);
        if (root == null) {
            root = app.getFilesDir();
        }
        // For a root of /data/x/files this gives PATH /data/x/files/crm and, below, PLUGINPATH
        // /data/x/files/crm/plugin; the other six paths append their own folder name to PATH in
        // the same way.
        PATH = new File(root, "crm").getAbsolutePath();
        PLUGINPATH = PATH + "/plugin";
        NOTICEPATH = PATH + "/notice";
        VOICEPATH = PATH + "/voice";
        CRMTEAMPATH = PATH + "/crmteam";
        UPDATEPATH = PATH + "/update";
        BIZDOCPATH = PATH + "/bizdoc";
    }

    /* ---------------- 服务器地址 ---------------- */

    /**
     * The server's addresses. Every URL is the server address (Java system property "crm.server",
     * default http://127.0.0.1:8090/crm/) followed by the constant's name without "API_", in lower
     * case, with "_" as "/": API_Login is SERVER + "login", API_Business_Info is
     * SERVER + "business/info". The two that callers append an id to end with "/"
     * (API_Business_SubordinateBC, API_CustContactList). The push broker is "crm.push.host"
     * (default 127.0.0.1) and "crm.push.port" (default 1883).
     */
    public static class Api {
        /**
         * Computed once, when Api is first used, so setting crm.server after that has no effect.
         * This field must stay above the API_ fields: they are built in declaration order, and any
         * field placed before it would read SERVER as null and yield "null" plus its path.
         */
        public static final String SERVER = serverAddress();

        /** The push broker's host and port, read at each connection (a run gives its broker's). */
        public static String pushHost() {
            // Unlike SERVER, read on every call, so a property changed during the run applies at
            // the next connection.
            return System.getProperty("crm.push.host", "127.0.0.1");
        }

        /**
         * Returned as a string; the caller converts it if it needs a number, and the default is
         * the usual MQTT port.
         */
        public static String pushPort() {
            return System.getProperty("crm.push.port", "1883");
        }

        private static String serverAddress() {
            String server = System.getProperty("crm.server", "http://127.0.0.1:8090/crm/");
            return server.endsWith("/") ? server : server + "/";
        }

        public static final String API_AddContact = SERVER + "addcontact";
        public static final String API_AddContactByVCard = SERVER + "addcontactbyvcard";
        public static final String API_App_Approvewf = SERVER + "app/approvewf";
        public static final String API_App_Launchwf = SERVER + "app/launchwf";
        public static final String API_App_Menuitems = SERVER + "app/menuitems";
        public static final String API_App_Plugininfo = SERVER + "app/plugininfo";
        public static final String API_App_Preaddcase = SERVER + "app/preaddcase";
        public static final String API_App_Precommitcase = SERVER + "app/precommitcase";
        public static final String API_App_Submit = SERVER + "app/submit";
        public static final String API_Applaud = SERVER + "applaud";
        public static final String API_Application_DocumentList = SERVER + "application/documentlist";
        public static final String API_Application_Downloadwriteback = SERVER + "application/downloadwriteback";
        public static final String API_BaiduPushBind = SERVER + "baidupushbind";
        public static final String API_Basicdatainfo = SERVER + "basicdatainfo";
        public static final String API_BizContactDetail = SERVER + "bizcontactdetail";
        public static final String API_BizContactList = SERVER + "bizcontactlist";
        public static final String API_BizTask_BusinessContractids = SERVER + "biztask/businesscontractids";
        public static final String API_BizTask_CustomerContractids = SERVER + "biztask/customercontractids";
        public static final String API_BizTask_RepayRecordInfo = SERVER + "biztask/repayrecordinfo";
        public static final String API_BizTask_RepaymentRecord = SERVER + "biztask/repaymentrecord";
        public static final String API_BizTask_SginRecord = SERVER + "biztask/sginrecord";
        public static final String API_Business_Abandon = SERVER + "business/abandon";
        public static final String API_Business_ActivityAdd = SERVER + "business/activityadd";
        public static final String API_Business_ActivityComment = SERVER + "business/activitycomment";
        public static final String API_Business_ActivityInfo = SERVER + "business/activityinfo";
        public static final String API_Business_ActivityList = SERVER + "business/activitylist";
        public static final String API_Business_Add = SERVER + "business/add";
        public static final String API_Business_AddMembers = SERVER + "business/addmembers";
        public static final String API_Business_AdvancedSearch = SERVER + "business/advancedsearch";
        public static final String API_Business_CanTransferOppor = SERVER + "business/cantransferoppor";
        public static final String API_Business_ClaimApply = SERVER + "business/claimapply";
        public static final String API_Business_ClaimAudit = SERVER + "business/claimaudit";
        public static final String API_Business_ClaimUnity = SERVER + "business/claimunity";
        public static final String API_Business_Delayapply = SERVER + "business/delayapply";
        public static final String API_Business_Delayaudit = SERVER + "business/delayaudit";
        public static final String API_Business_DeleteMembers = SERVER + "business/deletemembers";
        public static final String API_Business_GetShareChanceByIds = SERVER + "business/getsharechancebyids";
        public static final String API_Business_GetShareChanceByName = SERVER + "business/getsharechancebyname";
        public static final String API_Business_Info = SERVER + "business/info";
        public static final String API_Business_Lose = SERVER + "business/lose";
        public static final String API_Business_Manager = SERVER + "business/manager";
        public static final String API_Business_MyBusinessChance = SERVER + "business/mybusinesschance";
        public static final String API_Business_Opporid = SERVER + "business/opporid";
        public static final String API_Business_QueryBC = SERVER + "business/querybc";
        public static final String API_Business_RelatedChance = SERVER + "business/relatedchance";
        public static final String API_Business_Reportapply = SERVER + "business/reportapply";
        public static final String API_Business_Reportaudit = SERVER + "business/reportaudit";
        public static final String API_Business_SearchTransferOppor = SERVER + "business/searchtransferoppor";
        public static final String API_Business_SetOpporContact = SERVER + "business/setopporcontact";
        public static final String API_Business_ShareChances = SERVER + "business/sharechances";
        public static final String API_Business_Stage = SERVER + "business/stage";
        public static final String API_Business_SubordinateBC = SERVER + "business/subordinatebc/";
        public static final String API_Business_Transfer = SERVER + "business/transfer";
        public static final String API_Business_Update = SERVER + "business/update";
        public static final String API_Business_yingdan = SERVER + "business/yingdan";
        public static final String API_Business_yingdanInfo = SERVER + "business/yingdaninfo";
        public static final String API_Business_yingdanapply = SERVER + "business/yingdanapply";
        public static final String API_Business_yingdanaudit = SERVER + "business/yingdanaudit";
        public static final String API_CRMTeam_CRMTeamInfo = SERVER + "crmteam/crmteaminfo";
        public static final String API_CRMTeam_CRMTeamList = SERVER + "crmteam/crmteamlist";
        public static final String API_CRMTeam_CRMTeamOffLine = SERVER + "crmteam/crmteamoffline";
        public static final String API_CRMTeam_CRMTeamUpdateStatus = SERVER + "crmteam/crmteamupdatestatus";
        public static final String API_CancleApplaud = SERVER + "cancleapplaud";
        public static final String API_ChangeUserPassword = SERVER + "changeuserpassword";
        public static final String API_ChatGetMessages = SERVER + "chatgetmessages";
        public static final String API_ChatGroup_AddGroup = SERVER + "chatgroup/addgroup";
        public static final String API_ChatGroup_AddGroupMembers = SERVER + "chatgroup/addgroupmembers";
        public static final String API_ChatGroup_DeleteGroupMembers = SERVER + "chatgroup/deletegroupmembers";
        public static final String API_ChatGroup_EditGroupBaseInfo = SERVER + "chatgroup/editgroupbaseinfo";
        public static final String API_ChatGroup_GroupInfo = SERVER + "chatgroup/groupinfo";
        public static final String API_ChatGroup_GroupList = SERVER + "chatgroup/grouplist";
        public static final String API_ChatGroup_QuitGroup = SERVER + "chatgroup/quitgroup";
        public static final String API_ChatHistoryList = SERVER + "chathistorylist";
        public static final String API_Checkversion = SERVER + "checkversion";
        public static final String API_ContactsList = SERVER + "contactslist";
        public static final String API_Countdata = SERVER + "countdata";
        public static final String API_CustContactList = SERVER + "custcontactlist/";
        public static final String API_Customer_Add = SERVER + "customer/add";
        public static final String API_Customer_AddComment = SERVER + "customer/addcomment";
        public static final String API_Customer_AddDynamic = SERVER + "customer/adddynamic";
        public static final String API_Customer_AddMembers = SERVER + "customer/addmembers";
        public static final String API_Customer_AdvancedSearch = SERVER + "customer/advancedsearch";
        public static final String API_Customer_CanTransferCustomers = SERVER + "customer/cantransfercustomers";
        public static final String API_Customer_CanViewCustomer = SERVER + "customer/canviewcustomer";
        public static final String API_Customer_CheckCustName = SERVER + "customer/checkcustname";
        public static final String API_Customer_Customers = SERVER + "customer/customers";
        public static final String API_Customer_DeleteMembers = SERVER + "customer/deletemembers";
        public static final String API_Customer_DymanicInfo = SERVER + "customer/dymanicinfo";
        public static final String API_Customer_Dynamic = SERVER + "customer/dynamic";
        public static final String API_Customer_GetCustByIds = SERVER + "customer/getcustbyids";
        public static final String API_Customer_GetTransferCustByName = SERVER + "customer/gettransfercustbyname";
        public static final String API_Customer_Info = SERVER + "customer/info";
        public static final String API_Customer_QuerySubCustByIds = SERVER + "customer/querysubcustbyids";
        public static final String API_Customer_QuerySubCustByName = SERVER + "customer/querysubcustbyname";
        public static final String API_Customer_SearchCustByName = SERVER + "customer/searchcustbyname";
        public static final String API_Customer_Transfer = SERVER + "customer/transfer";
        public static final String API_Customer_Update = SERVER + "customer/update";
        public static final String API_CustomizeForm_Add = SERVER + "customizeform/add";
        public static final String API_CustomizeForm_Advancequery = SERVER + "customizeform/advancequery";
        public static final String API_CustomizeForm_Allocatelist = SERVER + "customizeform/allocatelist";
        public static final String API_CustomizeForm_Allocateview = SERVER + "customizeform/allocateview";
        public static final String API_CustomizeForm_Delete = SERVER + "customizeform/delete";
        public static final String API_CustomizeForm_GetExpandMenuItem = SERVER + "customizeform/getexpandmenuitem";
        public static final String API_CustomizeForm_Typefielditem = SERVER + "customizeform/typefielditem";
        public static final String API_CustomizeForm_Update = SERVER + "customizeform/update";
        public static final String API_DataRecord_BusinessData = SERVER + "datarecord/businessdata";
        public static final String API_DataRecord_offlinemsg = SERVER + "datarecord/offlinemsg";
        public static final String API_Document_List = SERVER + "document/list";
        public static final String API_ExistContactlist = SERVER + "existcontactlist";
        public static final String API_FeedBack = SERVER + "feedback";
        public static final String API_FileQuery = SERVER + "filequery";
        public static final String API_FileUpload = SERVER + "fileupload";
        public static final String API_GetLeaveMessage = SERVER + "getleavemessage";
        public static final String API_Headimg = SERVER + "headimg";
        public static final String API_Incrementdata = SERVER + "incrementdata";
        public static final String API_Login = SERVER + "login";
        public static final String API_LoginOut = SERVER + "loginout";
        public static final String API_Notice_NoticeInfo = SERVER + "notice/noticeinfo";
        public static final String API_Notice_NoticeInfoTopmost = SERVER + "notice/noticeinfotopmost";
        public static final String API_Notice_NoticeNew = SERVER + "notice/noticenew";
        public static final String API_Notice_ReceiverNotice = SERVER + "notice/receivernotice";
        public static final String API_Office_Attendance = SERVER + "office/attendance";
        public static final String API_Office_AttendanceList = SERVER + "office/attendancelist";
        public static final String API_Office_AttendanceList_Sub = SERVER + "office/attendancelist/sub";
        public static final String API_Office_CompanyDepartmentList = SERVER + "office/companydepartmentlist";
        public static final String API_Office_DailyComment = SERVER + "office/dailycomment";
        public static final String API_Office_DailyInfo = SERVER + "office/dailyinfo";
        public static final String API_Office_DailyList = SERVER + "office/dailylist";
        public static final String API_Office_FetchDailyInfos = SERVER + "office/fetchdailyinfos";
        public static final String API_Office_FetchWeeklyInfos = SERVER + "office/fetchweeklyinfos";
        public static final String API_Office_Managers = SERVER + "office/managers";
        public static final String API_Office_PersonStatistics = SERVER + "office/personstatistics";
        public static final String API_Office_QueryDailyInfos = SERVER + "office/querydailyinfos";
        public static final String API_Office_QueryWeeklyInfos = SERVER + "office/queryweeklyinfos";
        public static final String API_Office_ReceiveDailyList = SERVER + "office/receivedailylist";
        public static final String API_Office_ReceiveWeeklyList = SERVER + "office/receiveweeklylist";
        public static final String API_Office_SubmitDaily = SERVER + "office/submitdaily";
        public static final String API_Office_SubmitWeekly = SERVER + "office/submitweekly";
        public static final String API_Office_UpdateDaily = SERVER + "office/updatedaily";
        public static final String API_Office_UpdateWeekly = SERVER + "office/updateweekly";
        public static final String API_Office_WeeklyComment = SERVER + "office/weeklycomment";
        public static final String API_Office_WeeklyInfo = SERVER + "office/weeklyinfo";
        public static final String API_Office_WeeklyList = SERVER + "office/weeklylist";
        public static final String API_PackageData_Basicdata = SERVER + "packagedata/basicdata";
        public static final String API_PackageData_ListData = SERVER + "packagedata/listdata";
        public static final String API_PackageData_SynchronousData = SERVER + "packagedata/synchronousdata";
        public static final String API_PrivacyMessage = SERVER + "privacymessage";
        public static final String API_Quickexperience_ApplayEnterpriseAccount = SERVER + "quickexperience/applayenterpriseaccount";
        public static final String API_Quickexperience_Getquickcode = SERVER + "quickexperience/getquickcode";
        public static final String API_Quickexperience_Getsafecode = SERVER + "quickexperience/getsafecode";
        public static final String API_Quickexperience_QuickLoginByMobile = SERVER + "quickexperience/quickloginbymobile";
        public static final String API_Referpage_GetToken = SERVER + "referpage/gettoken";
        public static final String API_RegionInfo = SERVER + "regioninfo";
        public static final String API_RemoveUnreadMark = SERVER + "removeunreadmark";
        public static final String API_Report_Accomplishment = SERVER + "report/accomplishment";
        public static final String API_Report_Newoppor = SERVER + "report/newoppor";
        public static final String API_Report_Newsigned = SERVER + "report/newsigned";
        public static final String API_Report_Salesfunnel = SERVER + "report/salesfunnel";
        public static final String API_SendMsgToGroup = SERVER + "sendmsgtogroup";
        public static final String API_SendMsgToSomeone = SERVER + "sendmsgtosomeone";
        public static final String API_ServiceTime = SERVER + "servicetime";
        public static final String API_SetUnReceiveMsg = SERVER + "setunreceivemsg";
        public static final String API_Smartreminder_SmartDaily = SERVER + "smartreminder/smartdaily";
        public static final String API_Smartreminder_SmartWeekly = SERVER + "smartreminder/smartweekly";
        public static final String API_Smartreminder_Switch = SERVER + "smartreminder/switch";
        public static final String API_TisMessage_Detail = SERVER + "tismessage/detail";
        public static final String API_TisMessage_EntityInfo = SERVER + "tismessage/entityinfo";
        public static final String API_TisMessage_FetchLatestMessage = SERVER + "tismessage/fetchlatestmessage";
        public static final String API_TisMessage_UpdateStatus = SERVER + "tismessage/updatestatus";
        public static final String API_Tree_Customer = SERVER + "tree/customer";
        public static final String API_Tree_Customercontact = SERVER + "tree/customercontact";
        public static final String API_Tree_Opportunitycontact = SERVER + "tree/opportunitycontact";
        public static final String API_UpdateContact = SERVER + "updatecontact";
        public static final String API_Updatesession = SERVER + "updatesession";
        public static final String API_VCardInfo = SERVER + "vcardinfo";
        public static final String API_WeeklyDivide = SERVER + "weeklydivide";
        public static final String API_Workflow_AddCase = SERVER + "workflow/addcase";
        public static final String API_Workflow_CaseDetail = SERVER + "workflow/casedetail";
        public static final String API_Workflow_CommitCase = SERVER + "workflow/commitcase";
        public static final String API_Workflow_Flowdetail = SERVER + "workflow/flowdetail";
        public static final String API_Workflow_List = SERVER + "workflow/list";
        public static final String API_Workflow_MyAffair = SERVER + "workflow/myaffair";
        public static final String API_Workflow_PreAddCase = SERVER + "workflow/preaddcase";
        public static final String API_Workflow_PreCommitCase = SERVER + "workflow/precommitcase";
        public static final String API_Workflow_Sendback = SERVER + "workflow/sendback";
        public static final String API_Workflow_Stop = SERVER + "workflow/stop";
        public static final String API_Workflow_WbStepStatus = SERVER + "workflow/wbstepstatus";
    }

    /* ---------------- 偏好设置 ---------------- */

    /** Keys of the account and session values in the preferences. */
    public static class Preference {
        /** 最后登录的用户编号 */
        public static final String LastAccount = "LastAccount";
        /** 最后登录时输入的帐号 */
        public static final String LastOriginalAccount = "LastOriginalAccount";
        /**
         * Stored as a plain string and kept by registerLogion, so the login form can be filled in
         * again after signing out.
         */
        public static final String LastPassword = "LastPassword";
        /**
         * Holds the session id; registerLogion overwrites it with "" rather than removing it.
         */
        public static final String LastSession = "LastSession";
        /**
         * Read back by getEnterpriseNumber, which returns null if it was never written.
         */
        public static final String EnterpriseNumber = "EnterpriseNumber";
        /** 记住密码，下次启动自动登录 */
        public static final String IsAutoLogin = "IsAutoLogin";
    }

    /**
     * The same store MqttAppContext reads and writes, so values written from either class are seen
     * by the other.
     */
    public SharedPreferences getPreferences() {
        return MqttAppContext.getInstance().getPreferences();
    }

    /**
     * Writing a string goes through MqttAppContext; writing a boolean, below, is done directly
     * here.
     */
    public void writePreferences(String key, String value) {
        MqttAppContext.getInstance().writePreferences(key, value);
    }

    public void writePreferences(String key, boolean value) {
        // commit() writes synchronously and returns once the value is stored, so registerLogion's
        // IsAutoLogin false is saved before it goes on to tear down the run.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 写入日志到SharedPreferences中
     */
    public void writeLogToPreferences(String clazz, String time, String log) {
        MqttAppContext.getInstance().writeLogToPreferences(clazz, time, log);
    }

    /* ---------------- 帐号与会话 ---------------- */

    /** 用户编号，未登录过时为null */
    public String getLastAccount() {
        // Null until some login has written this key.
        return getPreferences().getString(Preference.LastAccount, null);
    }

    public String getLastOriginalAccount() {
        // Null until some login has written this key, like the other account values.
        return getPreferences().getString(Preference.LastOriginalAccount, null);
    }

    public String getLastPassword() {
        // Null until a password has been saved, and kept after a sign-out.
        return getPreferences().getString(Preference.LastPassword, null);
    }

    /** 会话id（UUID），未登录或已注销时为null或"" */
    public String getLastSession() {
        // Callers must treat both null (never signed in) and "" (signed out by registerLogion) as
        // no session.
        return getPreferences().getString(Preference.LastSession, null);
    }

    public String getEnterpriseNumber() {
        // Null until the key has been written.
        return getPreferences().getString(Preference.EnterpriseNumber, null);
    }

    /** 是否记住了密码并在启动时自动登录 */
    public boolean isAutoLogin() {
        // False when the key was never written, so a fresh install does not log in automatically.
        return getPreferences().getBoolean(Preference.IsAutoLogin, false);
    }

    /** 本次登录是否是启动时的自动登录 */
    private boolean loginByAuto = false;

    public boolean isLoginByAuto() {
        // False until setLoginByAuto(true) is called, and reset in the new instance that init
        // builds.
        return loginByAuto;
    }

    public void setLoginByAuto(boolean loginByAuto) {
        // Reset to false by registerLogion, so the next login counts as a manual one.
        this.loginByAuto = loginByAuto;
    }

    /* ---------------- 运行状态 ---------------- */

    /** 登录后主界面已启动（推送消息只在此时处理） */
    private volatile boolean appRunning = false;

    public void setAppRunning() {
        // Only ever set to true here; exitApp is the one place that sets it back to false, and the
        // field is volatile so other threads see the change.
        appRunning = true;
    }

    public boolean isAppRunning() {
        // Read without locking; the volatile field gives readers on other threads the latest
        // value.
        return appRunning;
    }

    /** 当前打开的聊天对象（单聊的用户或群组），没有时为null */
    private volatile String nowChaterId;

    public void setNowChaterId(String chaterId) {
        // Cleared to null by exitApp; volatile, so a reader on another thread sees the newest chat
        // id.
        this.nowChaterId = chaterId;
    }

    public String getNowChaterId() {
        // Null when no chat is open or after exitApp.
        return nowChaterId;
    }

    /* ---------------- 服务器时间 ---------------- */

    private String serviceTime;
    /**
     * Preferred over serviceTime by ServiceTimer.start as the base of the clock.
     */
    private String loginServiceTime;
    /**
     * An inner-class instance, so it reads and writes this object's serviceTime and
     * loginServiceTime directly.
     */
    private final ServiceTimer serviceTimer = new ServiceTimer();

    /**
     * The server time in milliseconds as a string: once the timer runs, the time the server gave
     * plus the time passed on this device since; null before the server gave one.
     */
    public String getServiceTime() {
        // The timer lock is taken twice, once here and once in now(); if the timer stops in
        // between, now() still returns the time as of that moment.
        if (serviceTimer.isRunning()) {
            // With a base of "1000000" and 5000 ms of device time since start, this returns
            // "1005000".
            return String.valueOf(serviceTimer.now());
        }
        // After stop, this is the frozen value stop wrote, so the time no longer advances until
        // start runs again.
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        // Does not move a running timer; it is shown only while the timer is stopped, and used as
        // the base of start only when loginServiceTime is null.
        this.serviceTime = serviceTime;
    }

    /** 最近一次从服务器取得的时间，计时从它开始 */
    public void setLoginServiceTime(String loginServiceTime) {
        // Takes effect only at the next start(); a running timer keeps its old base.
        this.loginServiceTime = loginServiceTime;
    }

    public ServiceTimer getServiceTimer() {
        // Returns the single timer this context owns; callers start and stop it through this
        // reference.
        return serviceTimer;
    }

    /**
     * Keeps the server time going from the last time the server gave, on the device's monotonic
     * clock, so changing the phone's clock does not move it. start() again restarts it from the
     * newest server time.
     */
    public class ServiceTimer {
        /**
         * Server milliseconds at the moment start ran.
         */
        private long startServerTime;
        /**
         * SystemClock.elapsedRealtime at that same moment; the difference from it is the device
         * time passed since.
         */
        private long startElapsed;
        /**
         * Guarded by the timer's lock, like the other fields, through the synchronized methods.
         */
        private boolean running = false;

        /**
         * Needs loginServiceTime or, if that is null, serviceTime to hold a decimal millisecond
         * string; Long.parseLong throws NumberFormatException on null or non-numeric text.
         */
        public synchronized void start() {
            // Because loginServiceTime is never cleared here, once it is set, every restart goes
            // back to it rather than to a newer serviceTime or to a value frozen by stop.
            String base = loginServiceTime != null ? loginServiceTime : serviceTime;
            startServerTime = Long.parseLong(base);
            // elapsedRealtime counts from boot and includes sleep, and changing the wall clock
            // does not move it, which keeps the derived time steady.
            startElapsed = SystemClock.elapsedRealtime();
            running = true;
        }

        /**
         * Freezes the clock by writing the current derived time into serviceTime; when the timer
         * is not running, serviceTime is left unchanged.
         */
        public synchronized void stop() {
            if (running) {
                serviceTime = String.valueOf(now());
            }
            running = false;
        }

        public synchronized boolean isRunning() {
            // Shares the lock with start and stop, so callers never see a half-started timer.
            return running;
        }

        /**
         * Does not check running; getServiceTime calls it only after isRunning. Example: start at
         * base 1000000 with elapsedRealtime 50000, then at elapsedRealtime 53000 this returns
         * 1003000.
         */
        synchronized long now() {
            return startServerTime + (SystemClock.elapsedRealtime() - startElapsed);
        }
    }

    /* ---------------- 退出与注销 ---------------- */

    /**
     * Ends the signed-in run: stops what TaskManager.startAppTask started (push connection, message
     * pool, send queue, background tasks, the server clock), closes the open screens and clears
     * the per-session caches.
     */
    public void exitApp() {
        // The flags are cleared first, so anything that arrives while the connections and queues
        // shut down sees the app as not running and no chat as open.
        appRunning = false;
        nowChaterId = null;
        // Runs before the connections close, so the last derived server time is kept in
        // serviceTime.
        serviceTimer.stop();
        CrmMqttConnManager.getInstance().disconnect();
        MessagePool.get().stop();
        SendQueueHandler.get().stop();
        // Background tasks are shut down after the push connection and the message and send queues
        // are stopped.
        TaskManager.getInstance().shutdown();
        CrmObjectCache.getInstance().finishAllActivity();
        // The caches are cleared only after the open screens are told to finish.
        CrmObjectCache.getInstance().clearCache();
    }

    /**
     * 注销登录：结束本次运行，清除会话和自动登录，回到登录界面。
     * The account and the remembered password stay, so the login form is filled in again.
     */
    public void registerLogion() {
        // Committed synchronously first, so a later launch will not log in automatically even if a
        // later step of the sign-out fails.
        writePreferences(Preference.IsAutoLogin, false);
        // Written as "", not removed, so getLastSession returns "" from now on, not null.
        writePreferences(Preference.LastSession, "");
        loginByAuto = false;
        // Runs after the preferences are written and before the login screen opens, so the login
        // screen starts with no run active.
        exitApp();
        // started from the application: the screen that called this may be finishing already
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, LoginActivity.class);
        // NEW_TASK is needed to start an activity from a non-Activity context, and CLEAR_TASK,
        // which works only together with it, removes the signed-in screens left in the task so
        // Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    /**
     * 注销（设置的“退出登录”）：the server ends the session first (loginout); whatever it answers,
     * the app signs out as registerLogion does.
     */
    public void logout() {
        // The server request runs in doInBackground and the local sign-out runs in onPostExecute,
        // so the sign-out waits for the request to end.
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // Reads the session before registerLogion clears it; that order is what lets the
                // request carry the real session id rather than "".
                return new LoginOutEntity().request(getLastSession(), CommonUtil.getDeviceUUID(context));
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result, even a failed one, is ignored, so the app signs out whatever the
                // server answers.
                registerLogion();
            }
        }.startTask();
    }
}
