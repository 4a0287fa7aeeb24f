/*
 * Gathers the office requests into three sections: attendance, company data, and the mirrored
 * daily and weekly reports. For each report kind there is a list, a received list, details by id,
 * submit, update, comment, read-over, a query by sender and time range, and a fetch by a list of
 * ids. The class keeps no fields, so one instance (ServiceFactory.OfficeService) can serve every
 * caller in any order.
 */
package net.quarora.crm.data.service;

import java.util.List;

import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.office.AttendanceAddEntity;
import net.quarora.crm.data.entity.office.AttendanceListEntity;
import net.quarora.crm.data.entity.office.AttendanceSubListEntity;
import net.quarora.crm.data.entity.office.CompanyDepartmentListEntity;
import net.quarora.crm.data.entity.office.DailyCommentEntity;
import net.quarora.crm.data.entity.office.DailyInfoEntity;
import net.quarora.crm.data.entity.office.DailyReadOverEntity;
import net.quarora.crm.data.entity.office.DailyUpdateEntity;
import net.quarora.crm.data.entity.office.DailylistEntity;
import net.quarora.crm.data.entity.office.FetchDailyInfosEntity;
import net.quarora.crm.data.entity.office.FetchWeeklyInfosEntity;
import net.quarora.crm.data.entity.office.ManagersEntity;
import net.quarora.crm.data.entity.office.QueryDailyInfosEntity;
import net.quarora.crm.data.entity.office.QueryWeeklyInfosEntity;
import net.quarora.crm.data.entity.office.ReceiveDailyListEntity;
import net.quarora.crm.data.entity.office.ReceiveWeeklyListEntity;
import net.quarora.crm.data.entity.office.ServiceTimeEntity;
import net.quarora.crm.data.entity.office.SubmitDailyEntity;
import net.quarora.crm.data.entity.office.SubmitWeeklyEntity;
import net.quarora.crm.data.entity.office.WeeklyCommentEntity;
import net.quarora.crm.data.entity.office.WeeklyInfoEntity;
import net.quarora.crm.data.entity.office.WeeklyReadOverEntity;
import net.quarora.crm.data.entity.office.WeeklyUpdateEntity;
import net.quarora.crm.data.entity.office.WeeklylistEntity;

/**
 * Office requests (attendance, departments, dailies, weeklies). Each method builds a new entity
 * per call and returns its request result unchanged: "200" on success, an error text, or null
 * when the server does not answer.
 */
public class OfficeService {

	/* ---------------- 考勤 ---------------- */

	public String attendanceAdd(AttendanceDALEx dalex) {
		// The whole attendance record is passed on; which of its fields are sent is left to the
		// entity.
		AttendanceAddEntity entity = new AttendanceAddEntity();
		return entity.request(dalex);
	}

	/**
	 * The month type is not range-checked here and reaches the entity as given.
	 */
	public String attendanceList(int monthtype) {
		AttendanceListEntity entity = new AttendanceListEntity();
		return entity.request(monthtype);
	}

	/**
	 * Month type, user name and row number all go through unchanged, so zero or negative row
	 * numbers reach the entity.
	 */
	public String attendanceSubList(int monthtype, String username, int rownum) {
		AttendanceSubListEntity entity = new AttendanceSubListEntity();
		return entity.request(monthtype, username, rownum);
	}

	/* ---------------- 公司 ---------------- */

	public String departmentList() {
		// Takes no arguments; the answer is whatever the entity's request returns.
		CompanyDepartmentListEntity entity = new CompanyDepartmentListEntity();
		return entity.request();
	}

	/**
	 * Same shape as departmentList: no input, the entity's answer unchanged.
	 */
	public String serviceTime() {
		ServiceTimeEntity entity = new ServiceTimeEntity();
		return entity.request();
	}

	/**
	 * Same shape again, with no input.
	 */
	public String managers() {
		ManagersEntity entity = new ManagersEntity();
		return entity.request();
	}

	/* ---------------- 日报 ---------------- */

	public String dailylist(String xwupdatetime) {
		// The update time is a string with no format check here.
		DailylistEntity entity = new DailylistEntity();
		return entity.request(xwupdatetime);
	}

	/**
	 * As in dailylist, the send time string is passed through unchecked.
	 */
	public String receiveDailyList(String xwsendtime) {
		ReceiveDailyListEntity entity = new ReceiveDailyListEntity();
		return entity.request(xwsendtime);
	}

	/**
	 * @param xwdailyids one id, or several separated by commas
	 */
	public String dailyInfo(String xwdailyids) {
		// The comma-joined string is not split here, so "a,b" goes to the entity as one value.
		DailyInfoEntity entity = new DailyInfoEntity();
		return entity.request(xwdailyids);
	}

	/**
	 * Takes the same record type as dailyUpdate; only the entity chosen differs.
	 */
	public String submitDaily(DailyDALEx daily) {
		SubmitDailyEntity entity = new SubmitDailyEntity();
		return entity.request(daily);
	}

	/**
	 * Update counterpart of submitDaily, using the same DailyDALEx.
	 */
	public String dailyUpdate(DailyDALEx daily) {
		DailyUpdateEntity entity = new DailyUpdateEntity();
		return entity.request(daily);
	}

	/**
	 * Comment and read-over both take an OfficeCommentDALEx and differ only in the entity used.
	 */
	public String dailyComment(OfficeCommentDALEx comment) {
		DailyCommentEntity entity = new DailyCommentEntity();
		return entity.request(comment);
	}

	/**
	 * Shares its argument type with dailyComment.
	 */
	public String dailyReadOver(OfficeCommentDALEx comment) {
		DailyReadOverEntity entity = new DailyReadOverEntity();
		return entity.request(comment);
	}

	/**
	 * The raw reply of the query of all dailies (not parsed here).
	 */
	public String queryDailyInfos(String sendername, String starttime, String endtime) {
		// Sender name and both time bounds go through as strings, with no order check on start and
		// end.
		QueryDailyInfosEntity entity = new QueryDailyInfosEntity();
		return entity.request(sendername, starttime, endtime);
	}

	/**
	 * Unlike dailyInfo, the ids come as a list rather than one comma-joined string.
	 */
	public String fetchDailyInfos(List<String> dailyids) {
		FetchDailyInfosEntity entity = new FetchDailyInfosEntity();
		return entity.request(dailyids);
	}

	/* ---------------- 周报 ---------------- */

	public String weeklyList(int xwyear, int xwweek) {
		// Year and week are plain ints passed without checks.
		WeeklylistEntity entity = new WeeklylistEntity();
		return entity.request(xwyear, xwweek);
	}

	/**
	 * Same year and week pair as weeklyList, sent to the received-list entity.
	 */
	public String receiveWeeklyList(int xwyear, int xwweek) {
		ReceiveWeeklyListEntity entity = new ReceiveWeeklyListEntity();
		return entity.request(xwyear, xwweek);
	}

	/**
	 * @param xwweeklyids one id, or several separated by commas
	 */
	public String weeklyInfo(String xwweeklyids) {
		// Comma-joined ids are passed whole, as in dailyInfo.
		WeeklyInfoEntity entity = new WeeklyInfoEntity();
		return entity.request(xwweeklyids);
	}

	/**
	 * Weekly mirror of submitDaily.
	 */
	public String submitWeekly(WeeklyDALEx weekly) {
		SubmitWeeklyEntity entity = new SubmitWeeklyEntity();
		return entity.request(weekly);
	}

	/**
	 * Weekly mirror of dailyUpdate.
	 */
	public String weeklyUpdate(WeeklyDALEx weekly) {
		WeeklyUpdateEntity entity = new WeeklyUpdateEntity();
		return entity.request(weekly);
	}

	/**
	 * Weekly mirror of dailyComment.
	 */
	public String weeklyComment(OfficeCommentDALEx comment) {
		WeeklyCommentEntity entity = new WeeklyCommentEntity();
		return entity.request(comment);
	}

	/**
	 * Weekly mirror of dailyReadOver.
	 */
	public String weeklyReadOver(OfficeCommentDALEx comment) {
		WeeklyReadOverEntity entity = new WeeklyReadOverEntity();
		return entity.request(comment);
	}

	/**
	 * The raw reply of the query of all weeklies (not parsed here).
	 */
	public String queryWeeklyInfos(String sendername, String starttime, String endtime) {
		// Weekly mirror of queryDailyInfos.
		QueryWeeklyInfosEntity entity = new QueryWeeklyInfosEntity();
		return entity.request(sendername, starttime, endtime);
	}

	/**
	 * Weekly mirror of fetchDailyInfos, taking ids as a list.
	 */
	public String fetchWeeklyInfos(List<String> weeklyids) {
		FetchWeeklyInfosEntity entity = new FetchWeeklyInfosEntity();
		return entity.request(weeklyids);
	}
}
