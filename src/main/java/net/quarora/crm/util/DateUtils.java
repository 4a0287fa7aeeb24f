package net.quarora.crm.util;

/**
 * 日期格式化
 */
public class DateUtils {

	/**
	 * Re-formats a time text into format, e.g. ("2016-10-12 12:11:10", "yyyy-MM-dd HH:mm") gives
	 * "2016-10-12 12:11"; the same rule as CommonUtil.dateToFormat.
	 */
	public static String getDateFormate(String date, String format) {
		// The arguments are in the reverse order of CommonUtil.dateToFormat: date first, then
		// format.
		return CommonUtil.dateToFormat(format, date);
	}
}
