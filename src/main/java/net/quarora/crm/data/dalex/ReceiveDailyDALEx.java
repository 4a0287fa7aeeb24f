/*
 * Holds the fields of one received daily report: the sender's id and name, the report's id, date
 * and send time, a receive type, a week-of-year label and an unread flag. The class has only plain
 * getters and setters and adds no query or save logic of its own to the SqliteBaseDALEx it
 * extends.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class ReceiveDailyDALEx extends SqliteBaseDALEx {

	/**
	 * Fixed at 1, so serialized instances stay compatible only while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as a free-form String with no format checked here.
	 */
	private String weekOfYear;
	
	/** 接收类型 */
	private int xwreceivetype;
	/** 发送人id */
	private int xwsender;
	/** 发送人名称 */
	private String xwsendername;
	/** 日报日期 */
	private String xwdate;
	/** 日报id */
	private String xwdailyid;
	/** 日报发送时间 */
	private String xwsendtime;
	/** 是否有未读 */
	private boolean hasUnread;
	
	public ReceiveDailyDALEx() {
		super();
	}
	
	public String getWeekOfYear() {
		return weekOfYear;
	}

	public void setWeekOfYear(String weekOfYear) {
		this.weekOfYear = weekOfYear;
	}
	
	public int getXwreceivetype() {
		return xwreceivetype;
	}

	public void setXwreceivetype(int xwreceivetype) {
		this.xwreceivetype = xwreceivetype;
	}

	public int getXwsender() {
		return xwsender;
	}
	
	public void setXwsender(int xwsender) {
		this.xwsender = xwsender;
	}
	
	public String getXwdate() {
		return xwdate;
	}
	
	public void setXwdate(String xwdate) {
		this.xwdate = xwdate;
	}
	
	public String getXwdailyid() {
		return xwdailyid;
	}
	
	public void setXwdailyid(String xwdailyid) {
		this.xwdailyid = xwdailyid;
	}
	
	public String getXwsendtime() {
		return xwsendtime;
	}
	
	public void setXwsendtime(String xwsendtime) {
		this.xwsendtime = xwsendtime;
	}
	
	/**
	 * Named hasUnread() rather than isHasUnread(), unlike the get/set pattern the other accessors
	 * follow.
	 */
	public boolean hasUnread() {
		return hasUnread;
	}
	
	public void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}
	
	public String getXwsendername() {
		return xwsendername;
	}

	public void setXwsendername(String xwsendername) {
		this.xwsendername = xwsendername;
	}
	
}
