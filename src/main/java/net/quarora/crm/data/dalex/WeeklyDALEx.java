/*
 * Stores weekly plans (type 0) and summaries (type 1), each tied to a week division id in
 * WeekOfYearDALEx's table, together with their comments in OfficeCommentDALEx. save writes a batch
 * in one transaction through saveRow, which upserts by weekly id and replaces the comments. Every
 * query goes through queryList, which fills one instance per row; setAnnotationField then calls
 * onSetCursorValueComplete, which loads the comments, the week label and, for plans, whether a
 * summary exists, so each row read costs several more queries. queryReceiveWeeklyByLimit folds
 * plan and summary rows into one ReceiveWeeklyDALEx per sender and week.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 周报数据存储类：每周一份周计划（类型0）和一份周总结（类型1），按周划分id归属到一周
 *
 */
public class WeeklyDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String XWWEEKLYID = "xwweeklyid";			//周报id
	private static final String XWWEEKDIVIEDID = "xwweekdiviedid";	//周划分id
	private static final String XWWEEKTYPE = "xwweektype";			//类型：0周计划，1周总结
	private static final String XWSENDER = "xwsender";				//发件人
	private static final String XWWEEKLYPLANID = "xwweeklyplanid";	//总结所属的周计划id

	/** 周计划 */
	public static final int Type_Plan = 0;
	/** 周总结 */
	public static final int Type_Summary = 1;

	/** 周报id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String xwweeklyid;

	/** 周划分id，即 WeekOfYearDALEx 的 id */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwweekdiviedid;

	/** 总结所属的周计划id */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwweeklyplanid;

	/** 类型：0周计划，1周总结 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwweektype;

	/** 周次 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwweektime;

	/** 内容 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwdescript;

	/** 发件人 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwsender;

	/** 发件人名字 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendername;

	/** 发送时间 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendtime;

	/** 审批人名字字符串 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String reviewersname;

	/** 审批人帐号字符串 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String reviewersnum;

	/** 抄送人名字字符串 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String ccsname;

	/** 抄送人帐号字符串 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String ccsnum;

	/** 是否是抄送 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwreceivetype;

	/**
	 * Not a column: filled when a row is read and consumed by saveRow when the weekly is saved.
	 */
	private List<OfficeCommentDALEx> commentarray;
	/**
	 * Not a column: a label set on read; for week number 5 it starts with "第5周", followed by the
	 * week's start and end times.
	 */
	private String weekOfYear;
	/** 周计划是否已有总结 */
	private boolean hasSummary;

	public static WeeklyDALEx get() {
		return SqliteDao.getDao(WeeklyDALEx.class);
	}

	/**
	 * 保存所有周报
	 */
	public void save(WeeklyDALEx[] list) {
		// A null array is ignored; an empty array still opens and commits an empty transaction.
		if (list == null) {
			return;
		}
		EtionDB db = null;
		try {
			db = getDB();
			// All rows share one transaction; when any row throws, setTransactionSuccessful is
			// skipped, so endTransaction in finally rolls back the weekly rows written so far.
			db.getConnection().beginTransaction();
			for (WeeklyDALEx dalex : list) {
				saveRow(db, dalex);
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db stays null only when getDB threw, in which case no transaction was begun.
			if (db != null) {
				db.getConnection().endTransaction();
			}
		}
	}

	/**
	 * 保存周报
	 */
	public void save(WeeklyDALEx dalex) {
		// A single weekly takes the same transactional path as a batch.
		save(new WeeklyDALEx[]{dalex});
	}

	/**
	 * Upsert by weekly id; the comments are replaced only when the incoming list is non-empty, as
	 * for the dailies.
	 */
	private void saveRow(EtionDB db, WeeklyDALEx dalex) {
		// The values hold every DatabaseField column, with nulls as SQL NULL, so an update
		// overwrites all stored columns and not just the changed ones.
		ContentValues values = dalex.tranform2Values();
		if (isExist(XWWEEKLYID, dalex.getXwweeklyid())) {
			db.update(TABLE_NAME, values, XWWEEKLYID + "=?", new String[]{dalex.getXwweeklyid()});
		} else {
			db.save(TABLE_NAME, values);
		}
		// A null or empty list leaves the stored comments alone, so a weekly saved without
		// comments keeps them; a non-empty list first deletes the stored ones, then saves the new
		// ones under this weekly's id.
		if (dalex.commentarray != null && dalex.commentarray.size() != 0) {
			OfficeCommentDALEx.get().clearByDynamicid(dalex.getXwweeklyid());
			for (OfficeCommentDALEx comment : dalex.commentarray) {
				// Type 13 tags the comments of a weekly, as the weekly screens write them.
				comment.setCommenttype(13);
				// This id link is what queryByDynamicId reads back in onSetCursorValueComplete.
				comment.setXwdynamicid(dalex.getXwweeklyid());
			}
			OfficeCommentDALEx.get().save(dalex.commentarray);
		}
	}

	/**
	 * Returns the first match, or null when there is none, the table is missing or the query
	 * failed.
	 */
	public WeeklyDALEx queryById(String id) {
		List<WeeklyDALEx> list = queryList("select * from " + TABLE_NAME + " where " + XWWEEKLYID + "=?", new String[]{id});
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 当前帐号在该周的周报
	 */
	public List<WeeklyDALEx> queryByDiviedid(String weekdiviedid) {
		// The sender is the text of the last account.
		return queryByDiviedid(weekdiviedid, CrmAppContext.getInstance().getLastAccount());
	}

	/**
	 * 某人在该周的周报，周计划在前
	 */
	public List<WeeklyDALEx> queryByDiviedid(String weekdiviedid, String xwsender) {
		// Ordering by type puts the plan (0) before the summary (1).
		return queryList("select * from " + TABLE_NAME + " where " + XWWEEKDIVIEDID + "=? and " + XWSENDER
				+ "=? order by " + XWWEEKTYPE, new String[]{weekdiviedid, xwsender});
	}

	/**
	 * 某人在该周的周报
	 */
	public List<WeeklyDALEx> queryByTime(String weekdiviedid, int xwsender) {
		// The int sender is turned into text to run the same query.
		return queryByDiviedid(weekdiviedid, String.valueOf(xwsender));
	}

	/**
	 * 当前帐号在该周的周总结，没有时为null
	 */
	public WeeklyDALEx querySummary(String weekdiviedid) {
		// Type_Summary is concatenated into the SQL as the literal 1; the first match is returned.
		List<WeeklyDALEx> list = queryList("select * from " + TABLE_NAME + " where " + XWWEEKDIVIEDID + "=? and "
				+ XWSENDER + "=? and " + XWWEEKTYPE + "=" + Type_Summary,
				new String[]{weekdiviedid, CrmAppContext.getInstance().getLastAccount()});
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * The sender's weeklies of the latest limit weeks (counting only weeks the sender wrote in)
	 * that start before the given week, newest week first and the plan before the summary.
	 */
	public List<WeeklyDALEx> queryWeeklyBySender(String xwsender, String weekdiviedid, int limit) {
		// The joined week table's name is taken from WeekOfYearDALEx itself.
		String week = WeekOfYearDALEx.get().getTableName();
		// The inner query keeps the distinct weeks of this sender that start strictly before the
		// given week's start, newest first, and cuts to limit; weeks with no weekly of the sender
		// do not use up the limit. Example: limit 2, and the sender wrote in weeks 10, 8 and 7
		// before week 11, gives weeks 10 and 8. When the given weekid is missing from the week
		// table, the subquery yields NULL and nothing matches.
		String sql_weeks = "select distinct w." + XWWEEKDIVIEDID + " from " + TABLE_NAME + " w inner join " + week
				+ " k on w." + XWWEEKDIVIEDID + "=k.weekid where w." + XWSENDER + "=? and date(k.xwstarttime) <"
				+ " (select date(xwstarttime) from " + week + " where weekid=?) order by date(k.xwstarttime) desc limit " + limit;
		// The outer query then fetches every weekly of the sender in those weeks, newest week
		// first, with the plan before the summary.
		String sql = "select w.* from " + TABLE_NAME + " w inner join " + week + " k on w." + XWWEEKDIVIEDID
				+ "=k.weekid where w." + XWSENDER + "=? and w." + XWWEEKDIVIEDID + " in (" + sql_weeks + ")"
				+ " order by date(k.xwstarttime) desc, w." + XWWEEKTYPE;
		// xwsender is bound twice, matching the placeholder order: the outer sender, the inner
		// sender, then the week id.
		return queryList(sql, new String[]{xwsender, xwsender, weekdiviedid});
	}

	/**
	 * Weeklies from other senders of the latest limit weeks (counting only weeks with such
	 * weeklies) that start before the given week: one row per sender and week, holding the ids of
	 * that week's plan and summary, newest week first.
	 */
	public List<ReceiveWeeklyDALEx> queryReceiveWeeklyByLimit(String weekdiviedid, int limit) {
		// Rows from this account are excluded below with <>.
		String sender = CrmAppContext.getInstance().getLastAccount();
		String week = WeekOfYearDALEx.get().getTableName();
		// Here the limit counts weeks in which any other sender wrote before the given week.
		String sql_weeks = "select distinct w." + XWWEEKDIVIEDID + " from " + TABLE_NAME + " w inner join " + week
				+ " k on w." + XWWEEKDIVIEDID + "=k.weekid where w." + XWSENDER + "<>? and date(k.xwstarttime) <"
				+ " (select date(xwstarttime) from " + week + " where weekid=?) order by date(k.xwstarttime) desc limit " + limit;
		// Sorting by week, then sender, then type keeps each sender's rows for one week together,
		// with the plan first.
		String sql = "select w.* from " + TABLE_NAME + " w inner join " + week + " k on w." + XWWEEKDIVIEDID
				+ "=k.weekid where w." + XWSENDER + "<>? and w." + XWWEEKDIVIEDID + " in (" + sql_weeks + ")"
				+ " order by date(k.xwstarttime) desc, w." + XWSENDER + ", w." + XWWEEKTYPE;
		// LinkedHashMap keeps first-seen order, which is the SQL order, so the newest week comes
		// first.
		Map<String, ReceiveWeeklyDALEx> receives = new LinkedHashMap<String, ReceiveWeeklyDALEx>();
		for (WeeklyDALEx dalex : queryList(sql, new String[]{sender, sender, weekdiviedid})) {
			// Week and sender together form the group key, e.g. week id w1 and sender 42 give
			// "w1_42".
			String key = dalex.getXwweekdiviedid() + "_" + dalex.getXwsender();
			ReceiveWeeklyDALEx receive = receives.get(key);
			// The group's shared fields come from its first row, which is the plan when there is
			// one.
			if (receive == null) {
				receive = new ReceiveWeeklyDALEx();
				receive.setXwweekdiviedid(dalex.getXwweekdiviedid());
				receive.setXwsender(dalex.getXwsender());
				receive.setXwsendername(dalex.getXwsendername());
				receive.setXwreceivetype(dalex.getXwreceivetype());
				receive.setWeekOfYear(dalex.getWeekOfYear());
				receives.put(key, receive);
			}
			// Any type other than 0 counts as a summary; if a group held two rows of one type, the
			// later id would win.
			if (dalex.getXwweektype() == Type_Plan) {
				receive.setXwweeklyplanid(dalex.getXwweeklyid());
			} else {
				receive.setXwweeklysumaryid(dalex.getXwweeklyid());
			}
		}
		return new ArrayList<ReceiveWeeklyDALEx>(receives.values());
	}

	/**
	 * 周计划或周总结
	 */
	public String getTypeLabel(WeeklyDALEx dalex) {
		// Every non-zero type is labelled as a summary.
		return dalex.getXwweektype() == Type_Plan ? "周计划" : "周总结";
	}

	/**
	 * A missing table or a failing query gives an empty list rather than an error.
	 */
	private List<WeeklyDALEx> queryList(String sql, String[] args) {
		List<WeeklyDALEx> list = new ArrayList<WeeklyDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find(sql, args);
				while (cursor != null && cursor.moveToNext()) {
					WeeklyDALEx dalex = new WeeklyDALEx();
					// This fills the column fields and then runs onSetCursorValueComplete, which
					// issues its own queries for each row.
					dalex.setAnnotationField(cursor);
					list.add(dalex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	protected void onSetCursorValueComplete(Cursor cursor) {
		// Clearing first keeps a reused instance from holding earlier comments.
		getCommentarray().clear();
		getCommentarray().addAll(OfficeCommentDALEx.get().queryByDynamicId(getXwweeklyid()));

		// When the week row is missing, weekOfYear keeps its previous value, which is null on a
		// freshly read row.
		WeekOfYearDALEx week = WeekOfYearDALEx.get().queryById(getXwweekdiviedid());
		if (week != null) {
			setWeekOfYear(String.format("第%d周  %s 至 %s", week.getXwweek(), week.getXwstarttime(), week.getXwendtime()));
		}

		// Only plans get hasSummary; a summary points to its plan through xwweeklyplanid, and on
		// summaries the flag stays false.
		if (getXwweektype() == Type_Plan) {
			Cursor c = null;
			try {
				c = getDB().find("select " + XWWEEKLYID + " from " + TABLE_NAME + " where " + XWWEEKTYPE + "="
						+ Type_Summary + " and " + XWWEEKLYPLANID + "=?", new String[]{getXwweeklyid()});
				// One matching summary row is enough to set the flag.
				setHasSummary(c != null && c.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
	}

/********************************GETTER AND SETTER***************************************/
	public String getXwweeklyid() {
		return xwweeklyid;
	}

	public void setXwweeklyid(String xwweeklyid) {
		this.xwweeklyid = xwweeklyid;
	}

	public String getXwweekdiviedid() {
		return xwweekdiviedid;
	}

	public void setXwweekdiviedid(String xwweekdiviedid) {
		this.xwweekdiviedid = xwweekdiviedid;
	}

	public String getXwweeklyplanid() {
		return xwweeklyplanid;
	}

	public void setXwweeklyplanid(String xwweeklyplanid) {
		this.xwweeklyplanid = xwweeklyplanid;
	}

	public int getXwweektype() {
		return xwweektype;
	}

	public void setXwweektype(int xwweektype) {
		this.xwweektype = xwweektype;
	}

	public int getXwweektime() {
		return xwweektime;
	}

	public void setXwweektime(int xwweektime) {
		this.xwweektime = xwweektime;
	}

	public String getXwdescript() {
		return xwdescript;
	}

	public void setXwdescript(String xwdescript) {
		this.xwdescript = xwdescript;
	}

	public int getXwsender() {
		return xwsender;
	}

	public void setXwsender(int xwsender) {
		this.xwsender = xwsender;
	}

	public String getXwsendername() {
		return xwsendername;
	}

	public void setXwsendername(String xwsendername) {
		this.xwsendername = xwsendername;
	}

	public String getXwsendtime() {
		return xwsendtime;
	}

	public void setXwsendtime(String xwsendtime) {
		this.xwsendtime = xwsendtime;
	}

	public String getReviewersname() {
		return reviewersname;
	}

	public void setReviewersname(String reviewersname) {
		this.reviewersname = reviewersname;
	}

	public String getReviewersnum() {
		return reviewersnum;
	}

	public void setReviewersnum(String reviewersnum) {
		this.reviewersnum = reviewersnum;
	}

	public String getCcsname() {
		return ccsname;
	}

	public void setCcsname(String ccsname) {
		this.ccsname = ccsname;
	}

	public String getCcsnum() {
		return ccsnum;
	}

	public void setCcsnum(String ccsnum) {
		this.ccsnum = ccsnum;
	}

	public int getXwreceivetype() {
		return xwreceivetype;
	}

	public void setXwreceivetype(int xwreceivetype) {
		this.xwreceivetype = xwreceivetype;
	}

	/**
	 * Created lazily, so callers always get a list even after setCommentarray(null).
	 */
	public List<OfficeCommentDALEx> getCommentarray() {
		if (commentarray == null) {
			commentarray = new ArrayList<OfficeCommentDALEx>();
		}
		return commentarray;
	}

	public void setCommentarray(List<OfficeCommentDALEx> commentarray) {
		this.commentarray = commentarray;
	}

	/**
	 * The comments of getCommentarray() in the form the weekly lists show them.
	 */
	public List<WeeklyCommentDALEx> getComments() {
		// New copies are built on each call, so changes to them do not reach commentarray.
		List<WeeklyCommentDALEx> comments = new ArrayList<WeeklyCommentDALEx>();
		for (OfficeCommentDALEx officeComment : getCommentarray()) {
			WeeklyCommentDALEx comment = new WeeklyCommentDALEx();
			comment.setCommentid(officeComment.getXwcommentid());
			comment.setDynamicid(officeComment.getXwdynamicid());
			comment.setXwcontent(officeComment.getXwcontent());
			comment.setXwsender(officeComment.getXwcommenter());
			comment.setXwsendername(officeComment.getXwcommentname());
			comments.add(comment);
		}
		return comments;
	}

	public String getWeekOfYear() {
		return weekOfYear;
	}

	public void setWeekOfYear(String weekOfYear) {
		this.weekOfYear = weekOfYear;
	}

	public boolean isHasSummary() {
		return hasSummary;
	}

	public void setHasSummary(boolean hasSummary) {
		this.hasSummary = hasSummary;
	}
}
