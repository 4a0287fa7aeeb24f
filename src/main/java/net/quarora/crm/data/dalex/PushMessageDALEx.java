/*
 * Persists received push messages, one row per receiveTime, and holds the message code constants
 * they carry. save inserts a row, updateHandleSuccess flags one as handled, and queryAll returns
 * every stored message, newest first. After a row is loaded, key1 of custom_content is split on
 * commas into code, msgid, groupid, msgType and optionally eAccount, both in
 * onSetCursorValueComplete and in paresContent.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * custom_content is the only field without a DatabaseField annotation; the parsing code only
 * splits it when it is already non-null.
 */
public class PushMessageDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	
	//接收时间，主键
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String receiveTime;
	
	//消息标题
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String title;

	//消息描述
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String description;

	//通知基本样式
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int notification_basic_style;			

	//打开类型
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int open_type;

	//用户确认
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int user_confirm;					

	//自定义内容对象
	private Content custom_content;
	//messagecontent
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String messageContent;
	//处理成功
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int handlesuccess;
	//notificationid
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int notification_builder_id;
	
	/**
	 * Unlike the sibling classes, the instance comes from SqliteDao.getDao rather than a
	 * constructor plus createTable.
	 */
	public static PushMessageDALEx get(){
		return SqliteDao.getDao(PushMessageDALEx.class);
	}
	
	@Override
	public void onSetCursorValueComplete(Cursor cursor) {
		try{
			if(getCustom_content() != null){
				// Example: key1 "A,m7,g2,chat" sets code A, msgid m7, groupid g2 and msgType chat;
				// a fifth part also sets eAccount, fewer than four parts change nothing, and more
				// than five set only the first four. A null key1 throws, and the catch prints it.
				String[] content = getCustom_content().key1.split(",");
				if(content.length>=4){
					custom_content.code = content[0];
					custom_content.msgid = content[1];
					custom_content.groupid = content[2];
					custom_content.msgType = content[3];
					if(content.length==5){
						custom_content.eAccount = content[4];
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Always inserts; no existence check is made, unlike the plugin classes.
	 */
	public void save(PushMessageDALEx dalex){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = dalex.tranform2Values();
			db.save(TABLE_NAME, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Whenever a database was obtained, the transaction is marked successful and ended,
			// including after a caught exception.
			if(db!=null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	public List<PushMessageDALEx> queryAll(){
		List<PushMessageDALEx> list = new ArrayList<PushMessageDALEx>();
		Cursor c=null;
		EtionDB db=null;
		try {
			db = getDB();
			// A missing table yields an empty list without running the query.
			if (db.isTableExits(TABLE_NAME)) {
				// datetime(receivetime) sorts by parsed time rather than raw text; SQLite column
				// names ignore case, so receivetime matches receiveTime. A value datetime cannot
				// parse becomes NULL and sorts after all dated rows in descending order.
				c = db.find("select * from " + TABLE_NAME+ " ORDER BY datetime(receivetime) desc ", new String[] {});
				// This while loop calls moveToNext first, so it starts from before the first row.
				while (c != null && c.moveToNext()) {
					PushMessageDALEx dalex = new PushMessageDALEx();
					dalex.setAnnotationField(c);
					paresContent(dalex);
					list.add(dalex);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor is closed here after both success and failure.
			if(c!=null&&!c.isClosed()){
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Does the same split as onSetCursorValueComplete, but on the given object instead of this
	 * one.
	 */
	public void paresContent(PushMessageDALEx dalex) {
		try{
			if(dalex.getCustom_content() != null){
				String[] content = dalex.getCustom_content().key1.split(",");
				if(content.length>=4){
					dalex.custom_content.code = content[0];
					dalex.custom_content.msgid = content[1];
					dalex.custom_content.groupid = content[2];
					dalex.custom_content.msgType = content[3];
					if(content.length==5){
						dalex.custom_content.eAccount = content[4];
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * An inner, non-static class, so each Content needs an enclosing PushMessageDALEx instance.
	 */
	public class Content {
		public String code;
		public String key2;
		public String key1;
		public String msgid;
		public String groupid;
		public String msgType;
		public String eAccount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNotification_builder_id() {
		return notification_builder_id;
	}

	public void setNotification_builder_id(int notification_builder_id) {
		this.notification_builder_id = notification_builder_id;
	}

	public int getNotification_basic_style() {
		return notification_basic_style;
	}

	public void setNotification_basic_style(int notification_basic_style) {
		this.notification_basic_style = notification_basic_style;
	}

	public int getOpen_type() {
		return open_type;
	}

	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}

	public int getUser_confirm() {
		return user_confirm;
	}

	public void setUser_confirm(int user_confirm) {
		this.user_confirm = user_confirm;
	}

	public Content getCustom_content() {
		return custom_content;
	}

	public void setCustom_content(Content custom_content) {
		this.custom_content = custom_content;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	
	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getHandlesuccess() {
		return handlesuccess;
	}

	public void setHandlesuccess(int handlesuccess) {
		this.handlesuccess = handlesuccess;
	}

	/**
	 * Sets handlesuccess to 1 on the row whose primary key equals id; other columns are untouched.
	 */
	public void updateHandleSuccess(String id){
		EtionDB db = null;
		try {
			 db = getDB();
			 db.getConnection().beginTransaction();
			 ContentValues values = new ContentValues();
			 values.put("handlesuccess", 1);
			 db.update(TABLE_NAME, values, getPrimaryKey()+"=? ", new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				 db.getConnection().setTransactionSuccessful();
				 db.getConnection().endTransaction();
			}
		}
	}
	
	//消息类型定义
	public static final int MessageCode_ChatMessage		=	101;		//即时消息
	
	/**
	 * Customer events use 201 to 211.
	 */
	public static final int MessageCode_CustomerAdd		=	201;		//新建客户事件
	public static final int MessageCode_CustomerEdit	=	202;		//编辑客户事件
	public static final int MessageCode_CustomerDelete	=	203;		//删除客户事件
	public static final int MessageCode_CustomerComment	=	204;		//评论客户事件
	public static final int MessageCode_CustomerSuperb	=	205;		//设为精英
	public static final int MessageCode_CustomerSuperbCancel =	206;	//取消精英
	public static final int MessageCode_CustomerAddMembers = 207;		//客户添加参与人
	public static final int MessageCode_CustomerDeleteMembers = 208;	//客户删除参与人
	public static final int MessageCode_CustomerTransfer = 209;			//客户转让
	public static final int MessageCode_CustomerDynamic = 210;			//客户动态
	public static final int MessageCode_CustomerCombine = 211;			//客户合并
	
	/**
	 * Business codes sit in the 300s but are not in order: 310 is dynamic and 311 abandon, then
	 * 330 to 333.
	 */
	public static final int MessageCode_BusinessAdd			=	301;	//商机添加
	public static final int MessageCode_BusinessEdit		=	302;	//商机编辑
	public static final int MessageCode_BusinessDelete		=	303;	//商机删除
	public static final int MessageCode_BusinessAddMember	=	304;	//商机添加参与人
	public static final int MessageCode_BusinessDeleteMember=	305;	//商机删除参与人
	public static final int MessageCode_BusinessAutoAbandon =	306;	//商机自动放弃
	public static final int MessageCode_BusinessDelayAbandon=	307;	//商机延期审批废弃
	public static final int MessageCode_BusinessClaimAbandon=	308;	//认领审批商机废弃
	public static final int MessageCode_BusinessAbandon		=	311;	//商机放弃
	public static final int MessageCode_BusinessDynamic		=	310;	//商机动态
	public static final int MessageCode_BusinessComment		=	331;	//商机评论
	public static final int MessageCode_BusinessTransfer	=	330;	//商机转让
	public static final int MessageCode_BusinessSuperb		=	332;	//商机作为精英
	public static final int MessageCode_BusinessSuperbCancel=	333;	//商机取消精英
	
	public static final int MessageCode_DailyPlan			=	701;	//日计划
	public static final int MessageCode_DailyComment		=	702;	//日计划点评
	public static final int MessageCode_DailyEdit			=	704;	//日总结
	public static final int MessageCode_DailyDelete			=	705;	//日总结删除
	
	/**
	 * Weekly codes use the 600s.
	 */
	public static final int MessageCode_WeeklyPlan			=	601;	//周计划
	public static final int MessageCode_WeeklySummary		=	602;	//周总结
	public static final int MessageCode_WeeklyComment		=	603;	//周计划点评
	public static final int MessageCode_WeeklyEdit			=	606;	//周计划编辑
	public static final int MessageCode_WeeklyDelete		=	607;	//周计划删除
	
	public static final int MessageCode_Notice				=	801;	//通知公告
	public static final int MessageCode_CRMTEAM				=   1001;	//CRM信息
	/**
	 * 900 is the department change, while 901 to 906 below are group events.
	 */
	public static final int MessageCode_ChangeDepartment	=	900;	//修改部门
	
	//工作流
	public static final int MessageCode_Workflow_Add		=	1100;	//工作流新建
	/**
	 * Workflow codes are 1100 and 1101.
	 */
	public static final int MessageCode_Workflow_commit		=	1101;	//工作流提交
	
	//讨论组
	public static final int MessageCode_CreateGroup			=	901;	//创建群组
	public static final int MessageCode_DeleteGroup			=	902;	//删除群组
	public static final int MessageCode_JoinGroup			=	903;	//加入群组
	public static final int MessageCode_QuitGroup			=	904;	//退出群组
	public static final int MessageCode_KickGroup			=	905;	//踢出群组
	public static final int MessageCode_EditGroup			=	906;	//修改群组
	
	//提醒
	public static final int MessageCode_Remind				=	1717;//提醒
	
}
