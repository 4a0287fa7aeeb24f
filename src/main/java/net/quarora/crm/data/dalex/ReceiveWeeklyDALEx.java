/*
 * Holds the fields of one received weekly report: the sender's id and name, a receive type, a
 * week-of-year label, and the ids of the plan, the summary and the week-division record. The class
 * has only getters and setters and adds no query or save logic to the SqliteBaseDALEx it extends.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class ReceiveWeeklyDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A free-form String, not checked here.
	 */
	private String weekOfYear;
	
	/** 接收类型 */
	private int xwreceivetype;
	/** 发送人id */
	private int xwsender;
	/** 发送人名称 */
	private String xwsendername;
	/** 周报计划id */
	private String xwweeklyplanid;
	/** 周报总结id */
	private String xwweeklysumaryid;
	/** 周报划分表id */
	private String xwweekdiviedid;
	
	public ReceiveWeeklyDALEx() {
		super();
	}
	
	public int getXwsender() {
		return xwsender;
	}

	public void setXwsender(int xwsender) {
		this.xwsender = xwsender;
	}

	/**
	 * The plan, summary and division ids are independent Strings; nothing here requires any of
	 * them to be set.
	 */
	public String getXwweekdiviedid() {
		return xwweekdiviedid;
	}

	public void setXwweekdiviedid(String xwweekdiviedid) {
		this.xwweekdiviedid = xwweekdiviedid;
	}

	public String getXwweeklysumaryid() {
		return xwweeklysumaryid;
	}

	public void setXwweeklysumaryid(String xwweeklysumaryid) {
		this.xwweeklysumaryid = xwweeklysumaryid;
	}

	public String getXwweeklyplanid() {
		return xwweeklyplanid;
	}

	public void setXwweeklyplanid(String xwweeklyplanid) {
		this.xwweeklyplanid = xwweeklyplanid;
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
	
	public String getXwsendername() {
		return xwsendername;
	}

	public void setXwsendername(String xwsendername) {
		this.xwsendername = xwsendername;
	}
}
