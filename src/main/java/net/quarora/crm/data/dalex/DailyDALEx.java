/*
 * Stores daily reports keyed by daily id and reads them back for list screens. The save methods
 * insert or update the report row. When a report carries comments, they also replace its stored
 * comments within the same transaction. onSetCursorValueComplete fills in a report's stored
 * comments and a week label, and queryReceiveDaily copies that label into its results. The query
 * methods fetch the current account's own reports, reports from other senders paged by dates in
 * the daily index table, and one sender's reports over a three-week span.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 日报数据存储类
 *
 */
public class DailyDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String XWDAILYID = "xwdailyid";				//日报id
	private static final String XWSENDER = "xwsender";				//发件人
	private static final String XWDATE = "xwdate";					//日报日期
	private static final String XWSENDERNAME = "xwsendername";		//发件人名字
	private static final String XWSENDTIME = "xwsendtime";			//发送时间
	private static final String XWCONTENT = "xwcontent";			//日报内容
	private static final String REVIEWERSNAME = "reviewersname";	//审批人名字字符串
	private static final String REVIEWERSNUM = "reviewersnum";		//审批人帐号字符串
	private static final String CCSNAME = "ccsname";				//抄送人名字字符串
	private static final String CCNUMBERS = "ccsnum";				//抄送人帐号字符串
	private static final String XWRECEIVETYPE = "xwreceivetype";	//是否是抄送
	
	/** 日报id */
	@DatabaseField(primaryKey = true,Type = DatabaseField.FieldType.VARCHAR)
	private String xwdailyid;
	
	/** 发件人 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwsender;
	
	/** 日报日期 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwdate;
	
	/** 发件人名字 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendername;
	
	/** 发送时间 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendtime;
	
	/** 日报内容 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcontent;
	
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
	 * Not a table column: it is filled from the comment table in onSetCursorValueComplete and
	 * written to that table by save.
	 */
	private List<OfficeCommentDALEx> commentarray;
	/**
	 * Display label set in onSetCursorValueComplete; it stays null when the report's date falls in
	 * no stored week.
	 */
	private String weekOfYear;
	
	/**
	 * Obtains the instance through SqliteDao.getDao instead of building it and creating its table
	 * here as the other two classes' get methods do.
	 */
	public static DailyDALEx get(){
		return SqliteDao.getDao(
				DailyDALEx.class);
	}
	
	/**
	 * 保存所有日报
	 * @param list
	 */
	public void save(DailyDALEx[] list) {
		// All reports are written in one transaction. A report whose id is already stored is
		// updated in place, and the others are inserted. An exception stops the loop, so reports
		// after the failing one are not written.
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (DailyDALEx dalex : list) {
				ContentValues values = dalex.tranform2Values();
				if(isExist(XWDAILYID, dalex.getXwdailyid())){
					db.update(TABLE_NAME, values, XWDAILYID+"=?", new String[]{dalex.getXwdailyid()});
				}else{
					db.save(TABLE_NAME, values);
				}
				
				// An empty comment list leaves the stored comments untouched. A non-empty list
				// replaces them: the old comments for this id are cleared, each new one is tagged
				// with comment type 15 and this report's id, and then all are saved.
				if (dalex.getCommentarray() != null && dalex.getCommentarray().size() != 0) {
					OfficeCommentDALEx.get().clearByDynamicid(dalex.getXwdailyid());
					for (OfficeCommentDALEx dynamicCommentDALEx : dalex.getCommentarray()) {
						dynamicCommentDALEx.setCommenttype(15);
						dynamicCommentDALEx.setXwdynamicid(dalex
								.getXwdailyid());
					}
					OfficeCommentDALEx.get().save(dalex.getCommentarray());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	/**
	 * 保存日报
	 * @param dalex
	 */
	public void save(DailyDALEx dalex) {
		// Same upsert and comment replacement as the array version, applied to a single report.
		EtionDB db = null;
		Cursor cursor = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();

			ContentValues values = dalex.tranform2Values();
			if(isExist(XWDAILYID, dalex.getXwdailyid())){
				db.update(TABLE_NAME, values, XWDAILYID+"=?", new String[]{dalex.getXwdailyid()});
			}else{
				db.save(TABLE_NAME, values);
			}
			
			if (dalex.getCommentarray() != null && dalex.getCommentarray().size() != 0) {
				OfficeCommentDALEx.get().clearByDynamicid(dalex.getXwdailyid());
				for (OfficeCommentDALEx dynamicCommentDALEx : dalex.getCommentarray()) {
					dynamicCommentDALEx.setCommenttype(15);
					dynamicCommentDALEx.setXwdynamicid(dalex
							.getXwdailyid());
				}
				OfficeCommentDALEx.get().save(dalex.getCommentarray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}		
		}
	}
	
	
	/**
	 * Returns the report with this id filled from its row. It returns null when the table is
	 * missing, no row matches or the query fails.
	 */
	public DailyDALEx queryById(String id){
		Cursor cursor = null;
		DailyDALEx dalex = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME
						+ " where " + XWDAILYID + " =? ",new String[]{id});
				if (cursor != null && cursor.moveToNext()) {
					dalex = new DailyDALEx();
					dalex.setAnnotationField(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dalex;
	}
	
	
	public ReceiveDailyDALEx queryReceiveDailyById(String dailyid){
		return null;
	}
	
	/**
	 * Returns reports whose sender differs from the last account and whose date is one of the
	 * limit most recent index dates before sendtime. They are ordered by date, then by send time,
	 * both newest first. Each row is copied into a ReceiveDailyDALEx with only the header fields
	 * and the week label, so content, reviewer, cc and comment data are not carried over.
	 */
	public List<ReceiveDailyDALEx> queryReceiveDaily(String sendtime, int limit){
		List<ReceiveDailyDALEx> receiveDailyList = new ArrayList<ReceiveDailyDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
					String sender = CrmAppContext.getInstance().getLastAccount();
					// Index subquery: with limit 3 it yields the three latest index dates strictly
					// before sendtime. These are distinct because xwdate is that table's key, and
					// they decide which dates the page covers, however many reports share each
					// date.
					String sql_index = "select xwdate from " + DailyIndexDALEx.get().getTableName()
							+ " where date(xwdate) < date(?)  order by date(xwdate) desc  limit " + limit;

					String sql = "select * from " + TABLE_NAME + " where "
							+ XWSENDER + " <> ? and " + XWDATE + " in (" + sql_index + ") "+"order by date(xwdate) desc, datetime(xwsendtime) desc";

					// Parameter order follows the placeholders: the sender goes to the outer
					// sender test, and sendtime goes to the subquery.
					cursor = db.find(sql,new String[]{sender, sendtime});
					while (cursor != null && cursor.moveToNext()) {
						DailyDALEx dalex = new DailyDALEx();
						dalex.setAnnotationField(cursor);
						
						ReceiveDailyDALEx temDaily = new ReceiveDailyDALEx();
						temDaily.setWeekOfYear(dalex.getWeekOfYear());
						temDaily.setXwsender(dalex.getXwsender());
						temDaily.setXwsendtime(dalex.getXwsendtime());
						temDaily.setXwdailyid(dalex.getXwdailyid());
						temDaily.setXwdate(dalex.getXwdate());
						temDaily.setXwreceivetype(dalex.getXwreceivetype());
						temDaily.setXwsendername(dalex.getXwsendername());
						receiveDailyList.add(temDaily);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return receiveDailyList;
	}
	
	/**
	 * Returns the current account's own reports dated strictly before xwdate, newest date first,
	 * at most limit rows. Unlike queryReceiveDaily, the limit here counts reports, not dates.
	 */
	public List<DailyDALEx> queryMyDaily(String xwdate,int limit){
		List<DailyDALEx> list = new ArrayList<DailyDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
					String sender = CrmAppContext.getInstance().getLastAccount();
					String sql = "select * from " + TABLE_NAME + " where "
							+ XWSENDER + "=? and date(xwdate) < date(?)  order by date(xwdate)  desc limit " + limit;

					cursor = db.find(sql,new String[]{sender, xwdate});
					while (cursor != null && cursor.moveToNext()) {
						DailyDALEx dalex = new DailyDALEx();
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
	
	/**
	 * Returns xwsender's reports from the start of the week before the week containing date to the
	 * end of the week after it. Results are ordered newest date first, then by send time.
	 */
	public List<DailyDALEx> queryBySenderRecently(int xwsender, String date) {
		List<DailyDALEx> list = new ArrayList<DailyDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String xwstarttime = "";
				String xwendtime = "";
				// Finds the id of the week row whose start and end enclose date; the next two
				// queries read the start of id-1 and the end of id+1. For example, if date lies in
				// week id 20, the range runs from week 19's start to week 21's end.
				String sql_weekid = String.format("select id from %s where date(?) between date(%s) and date(%s)",
						WeekOfYearDALEx.get().getTableName(),
						"xwstarttime",
						"xwendtime");
				String sql_starttime = String.format("select %s from %s  where id= ((%s)-1)",
						"xwstarttime",
						WeekOfYearDALEx.get().getTableName(),
						sql_weekid);
				String sql_endtime = String.format("select %s from %s  where id= ((%s)+1)",
						"xwendtime",
						WeekOfYearDALEx.get().getTableName(),
						sql_weekid);

				// Each find replaces the cursor variable; the earlier cursors are closed here,
				// and the last one is closed in finally.
				cursor = db.find(sql_starttime,new String[]{date});
				// Keeps the last value read; if no row matches, the bound stays the empty string
				// it started as.
				while (cursor != null && cursor.moveToNext()) {
					xwstarttime = cursor.getString(0);
				}
				if (cursor != null) {
					cursor.close();
				}
				cursor = db.find(sql_endtime,new String[]{date});
				while (cursor != null && cursor.moveToNext()) {
					xwendtime = cursor.getString(0);
				}
				if (cursor != null) {
					cursor.close();
				}

				// The sender id is an int and is concatenated into the SQL, while the two date
				// bounds are bound as parameters.
				String sql = "select * from " + TABLE_NAME
						+ " where " + XWSENDER + " = " + xwsender + " and date(" + XWDATE + ") between date(?) and date(?) order by date(xwdate) desc,datetime(xwsendtime) desc";
				cursor = db.find(sql,new String[]{xwstarttime, xwendtime});
				while (cursor != null && cursor.moveToNext()) {
					DailyDALEx dalex = new DailyDALEx();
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
	
/********************************GETTER AND SETTER***************************************/
	public String getXwdailyid() {
		return xwdailyid;
	}

	public void setXwdailyid(String xwdailyid) {
		this.xwdailyid = xwdailyid;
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
	public String getXwcontent() {
		return xwcontent;
	}

	public void setXwcontent(String xwcontent) {
		this.xwcontent = xwcontent;
	}

	public String getReviewersname() {
		return reviewersname;
	}

	public void setReviewersname(String reviewersname) {
		this.reviewersname = reviewersname;
	}

	public String getCcsname() {
		return ccsname;
	}

	public void setCcsname(String ccsname) {
		this.ccsname = ccsname;
	}

	/**
	 * Creates the list on first use, so it never returns null and callers can add to it directly.
	 * This also applies after setCommentarray(null).
	 */
	public List<OfficeCommentDALEx> getCommentarray() {
		if(commentarray == null){
			commentarray = new ArrayList<OfficeCommentDALEx>();
		}
		return commentarray;
	}

	public void setCommentarray(List<OfficeCommentDALEx> commentarray) {
		this.commentarray = commentarray;
	}

	/**
	 * The comments of getCommentarray() in the form the daily lists show them.
	 */
	public List<WeeklyCommentDALEx> getComments() {
		List<WeeklyCommentDALEx> comments = new ArrayList<WeeklyCommentDALEx>();
		for (OfficeCommentDALEx officeComment : getCommentarray()) {
			WeeklyCommentDALEx comment = new WeeklyCommentDALEx();
			comment.setCommentid(officeComment.getXwcommentid());
			comment.setDynamicid(officeComment.getXwdynamicid());
			comment.setXwcontent(officeComment.getXwcontent());
			// The commenter's id and name fill the sender fields of the converted comment.
			comment.setXwsender(officeComment.getXwcommenter());
			comment.setXwsendername(officeComment.getXwcommentname());
			comments.add(comment);
		}
		return comments;
	}

	public String getReviewersnum() {
		return reviewersnum;
	}

	public void setReviewersnum(String reviewersnum) {
		this.reviewersnum = reviewersnum;
	}

	public String getCcsnum() {
		return ccsnum;
	}

	public void setCcsnum(String ccsnum) {
		this.ccsnum = ccsnum;
	}
	public String getXwdate() {
		return xwdate;
	}

	public void setXwdate(String xwdate) {
		this.xwdate = xwdate;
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
	
	@Override
	public void onSetCursorValueComplete(Cursor cursor) {
		// Appends rather than replaces, so running this twice on the same object lists each stored
		// comment twice.
		getCommentarray().addAll(OfficeCommentDALEx.get().queryByDynamicId(getXwdailyid()));
		
		// When no week contains the report's date, weekOfYear keeps its earlier value, which is
		// null for a fresh object.
		WeekOfYearDALEx todayWeek = WeekOfYearDALEx.get().queryInWeek(getXwdate());
		if(todayWeek != null){
			String starttime = todayWeek.getXwstarttime();
			String endtime = todayWeek.getXwendtime();
			
			String weekOfYear = String.format("第%d周  %s 至 %s", todayWeek.getXwweek(),starttime,endtime);
			setWeekOfYear(weekOfYear);
		}
		
	}
}
