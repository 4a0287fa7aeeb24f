/*
 * Static helpers for parsing and formatting the app's time texts, relative display forms for chat,
 * recent sessions and office reports, date arithmetic, network and package queries, a per-install
 * device id kept in shared preferences, dp/px conversion, storage paths, and small array and money
 * helpers. Time parsing goes through the two private parse methods, which return null instead of
 * throwing, and each public formatter decides what to give back for that null. Every
 * SimpleDateFormat is built per call with Locale.CHINA.
 */
package net.quarora.crm.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;

/**
 * 通用工具：时间日期、设备信息、尺寸换算、数组
 * Times travel as "yyyy-MM-dd HH:mm:ss" text; the parsers below also take "yyyy-MM-dd HH:mm" and
 * "yyyy-MM-dd".
 */
public class CommonUtil {

	/**
	 * The default form used by getTime(); parsing also tries it first, as the first of
	 * PARSE_FORMATS.
	 */
	public static final String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Tried longest first: SimpleDateFormat.parse reads from the start of the text and ignores
	 * what follows, so "yyyy-MM-dd" placed first would accept a full time and drop its time of
	 * day.
	 */
	private static final String[] PARSE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Preferences file and key under which getDeviceUUID keeps the generated device id.
	 */
	private static final String PREFERENCES_DEVICE = "Preferences_device";
	private static final String KEY_DEVICE_UUID = "device_uuid";

	/* ---------------- 时间日期 ---------------- */

	/**
	 * 获取当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime() {
		return getTime(defaultDateFormat);
	}

	public static String getTime(String format) {
		// A fresh formatter per call means no SimpleDateFormat, which is not thread-safe, is
		// shared between threads.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/**
	 * Parses a time text in any of the three accepted forms; null when it is empty or unreadable.
	 */
	private static Date parse(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		// Example: "2016-03-05 14:30" fails the first pattern at the missing seconds, matches the
		// second and yields 14:30:00 that day; "2016-03-05" only matches the third and yields
		// midnight.
		for (String f : PARSE_FORMATS) {
			try {
				// Trimming keeps surrounding spaces from making an otherwise valid time
				// unreadable.
				return new SimpleDateFormat(f, Locale.CHINA).parse(date.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	/**
	 * Tries only the given format, with the same empty and unreadable rules as the three-form
	 * parse.
	 */
	private static Date parse(String date, String format) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Re-formats a time text, e.g. ("yyyy-MM-dd HH:mm", "2016-03-05 14:30:12") gives
	 * "2016-03-05 14:30". Empty input gives "", unreadable input is returned as it is.
	 */
	public static String dateToFormat(String format, String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		// Any of the three accepted forms is read; the text then goes out again in the requested
		// format.
		Date d = parse(date);
		return d == null ? date : dateToFormat(format, d);
	}

	public static String dateToFormat(String format, Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	public static String dateToYYYYMMdd(String date) {
		return dateToFormat("yyyy-MM-dd", date);
	}

	public static String dateToMMdd(String date) {
		return dateToFormat("MM-dd", date);
	}

	public static String dateToHHmm(String date) {
		return dateToFormat("HH:mm", date);
	}

	/**
	 * 星期几，例如"星期一"
	 */
	public static String dateToEEEE(String date) {
		Date d = parse(date);
		return d == null ? "" : new SimpleDateFormat("EEEE", Locale.CHINA).format(d);
	}

	/**
	 * Days from the given day to today, counted by calendar day (0 today, 1 yesterday).
	 */
	private static int daysBeforeToday(Date d) {
		// Both calendars are cut to midnight so only the calendar day counts: 23:59 yesterday and
		// 00:01 today are 1 day apart, not 0.
		Calendar day = Calendar.getInstance();
		day.setTime(d);
		clearTime(day);
		Calendar today = Calendar.getInstance();
		clearTime(today);
		long diff = today.getTimeInMillis() - day.getTimeInMillis();
		// Rounding rather than truncating absorbs a 23- or 25-hour day across a daylight-saving
		// change; a time in the future gives a negative count.
		return (int) Math.round(diff / (24d * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static boolean isThisYear(Date d) {
		Calendar c = Calendar.getInstance();
		// The current year is read before setTime reuses the same Calendar for d.
		int year = c.get(Calendar.YEAR);
		c.setTime(d);
		return c.get(Calendar.YEAR) == year;
	}

	/**
	 * 聊天时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"
	 */
	public static String parseDate(String date) {
		Date d = parse(date);
		if (d == null) {
			// Unreadable text is shown as it came, and null becomes "".
			return date == null ? "" : date;
		}
		// Example, with today being 2016-03-05: "2016-03-05 09:07:00" gives "09:07", "2016-03-04
		// 22:10:00" gives "昨天 22:10", "2016-01-02 08:00:00" gives "01-02 08:00". A future time has
		// a negative count, so it falls to the year checks instead of showing as today.
		int days = daysBeforeToday(d);
		if (days == 0) {
			return dateToFormat("HH:mm", d);
		} else if (days == 1) {
			return "昨天 " + dateToFormat("HH:mm", d);
		} else if (isThisYear(d)) {
			return dateToFormat("MM-dd HH:mm", d);
		}
		return dateToFormat("yyyy-MM-dd HH:mm", d);
	}

	/**
	 * 最近会话时间：今天"HH:mm"，昨天"昨天"，今年"MM-dd"，更早"yyyy-MM-dd"
	 */
	public static String parseRecentlyDate(String date) {
		Date d = parse(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		// Same day count as parseDate, but older entries lose their time of day and yesterday
		// shows no time at all.
		int days = daysBeforeToday(d);
		if (days == 0) {
			return dateToFormat("HH:mm", d);
		} else if (days == 1) {
			return "昨天";
		} else if (isThisYear(d)) {
			return dateToFormat("MM-dd", d);
		}
		return dateToFormat("yyyy-MM-dd", d);
	}

	/**
	 * 日报周报发送时间：今天"今天 HH:mm"，昨天"昨天 HH:mm"，其它"yyyy-MM-dd HH:mm"
	 */
	public static String parseOfficeSendtime(String date) {
		Date d = parse(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		// Unlike parseDate there is no same-year form: anything before yesterday, or any future
		// time, keeps the full year.
		int days = daysBeforeToday(d);
		if (days == 0) {
			return "今天 " + dateToFormat("HH:mm", d);
		} else if (days == 1) {
			return "昨天 " + dateToFormat("HH:mm", d);
		}
		return dateToFormat("yyyy-MM-dd HH:mm", d);
	}

	/**
	 * 日报日期：按format读入，显示为"yyyy-MM-dd 星期X"
	 */
	public static String parseOfficeDate(String date, String format) {
		// Only the given format is tried; "EEEE" adds the Chinese weekday, e.g. "2016-03-07" read
		// with "yyyy-MM-dd" gives "2016-03-07 星期一".
		Date d = parse(date, format);
		if (d == null) {
			return date == null ? "" : date;
		}
		return dateToFormat("yyyy-MM-dd EEEE", d);
	}

	/**
	 * Milliseconds of a time text; 0 when it cannot be read.
	 */
	public static long date2Long(String date) {
		Date d = parse(date);
		// A return of 0 cannot be told apart from a time exactly at the epoch.
		return d == null ? 0 : d.getTime();
	}

	/**
	 * 比较两个时间：date1晚于date2返回1，相等返回0，早于返回-1。
	 * An empty or unreadable time counts as earlier than any readable one, so a stored row without
	 * a time is always replaced by a newer one.
	 */
	public static int compare_date(String date1, String date2) {
		return compare(parse(date1), parse(date2));
	}

	/**
	 * Both texts are read with the one given format only, so a text in another of the accepted
	 * forms counts as unreadable here.
	 */
	public static int compare_date(String date1, String date2, String format) {
		return compare(parse(date1, format), parse(date2, format));
	}

	private static int compare(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			// Two unreadable times compare equal, e.g. compare_date("x", "") gives 0, while
			// compare_date("", "2016-03-05") gives -1.
			return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
		}
		if (d1.getTime() > d2.getTime()) {
			return 1;
		} else if (d1.getTime() < d2.getTime()) {
			return -1;
		}
		return 0;
	}

	/**
	 * 今天之后第days天的日期 yyyy-MM-dd
	 */
	public static String getDateAfter(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into the month and year, e.g. 21 days after the 20th of a 31-day
		// month is the 10th of the next; a negative days goes back.
		c.add(Calendar.DAY_OF_MONTH, days);
		return dateToFormat("yyyy-MM-dd", c.getTime());
	}

	public static String get21DaysAfter() {
		return getDateAfter(21);
	}

	public static String transformLongToDate(String format, long millis) {
		return dateToFormat(format, new Date(millis));
	}

	/**
	 * yyyy-MM-dd 转 Calendar
	 */
	public static Calendar dateToCalendar(String date) {
		return dateToCalendar(date, "yyyy-MM-dd");
	}

	/**
	 * An unreadable text gives the current time, so a picker still opens.
	 */
	public static Calendar dateToCalendar(String date, String format) {
		// Starts from now, so a parsed date replaces the current time while an unreadable one
		// leaves it.
		Calendar c = Calendar.getInstance();
		Date d = parse(date, format);
		if (d != null) {
			c.setTime(d);
		}
		return c;
	}

	/**
	 * Calendar 转 yyyy-MM-dd
	 */
	public static String calendarToDate(Calendar calendar) {
		return dateToFormat("yyyy-MM-dd", calendar.getTime());
	}

	/* ---------------- 设备信息 ---------------- */

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline rather than failing.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network is checked, so a connected Wi-Fi that is not the active network
		// reports false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 设备标识：首次调用时生成并保存，此后同一安装内不变
	 */
	public static synchronized String getDeviceUUID(Context context) {
		// The method is synchronized, so two first calls on different threads cannot each generate
		// and save a different id.
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_DEVICE, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_DEVICE_UUID, null);
		// An empty stored value is treated like a missing one and replaced; commit writes
		// synchronously, so the id is stored before it is returned.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEVICE_UUID, uuid).commit();
		}
		return uuid;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 is enough here, since only versionCode and versionName are read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 and "" are the fallbacks when the package cannot be looked up.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getApplicationName(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static int dip2px(Context context, double dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 10 dip at
		// density 1.5 gives 15.0 + 0.5, cast to 15, and 3 dip gives 4.5 + 0.5, cast to 5.
		return (int) (dip * scale + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 屏幕宽高
	 */
	public static DisplayMetrics getWidHei(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm with the default display's pixel width, height and density.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's own files folder, on the SD card when there is one, ending with "/".
	 */
	public static String getRootFilePath() {
		Context context = CrmAppContext.getContext();
		File dir = null;
		if (context != null) {
			// getExternalFilesDir returns null when external storage is not available, which the
			// check below catches.
			dir = hasSDCard() ? context.getExternalFilesDir(null) : context.getFilesDir();
		}
		if (dir == null) {
			// Last resort when there is no app context or no app folder: the storage root itself
			// rather than a folder of the app.
			dir = Environment.getExternalStorageDirectory();
		}
		// The trailing slash lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/* ---------------- 其它 ---------------- */

	/**
	 * 数组转逗号分隔文本，例如[12, 34]得到"12,34"
	 */
	public static String transformArrayString(int[] array) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The comma goes before every element but the first, so a one-element array gives no comma
		// and an empty one gives "".
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * Joins array[from..to] (both ends included, the end cut to the array) with commas.
	 */
	public static String transformArrayString(String[] array, int from, int to) {
		if (array == null) {
			return "";
		}
		List<String> part = new ArrayList<String>();
		// Example: (["a","b","c","d"], 1, 9) gives "b,c,d"; a negative from starts at 0, and from
		// greater than to gives "".
		for (int i = Math.max(from, 0); i <= to && i < array.length; i++) {
			part.add(array[i]);
		}
		return TextUtils.join(",", part);
	}

	/**
	 * Adds value at the end unless the array holds it already.
	 */
	public static int[] intArrayAdd(int[] array, int value) {
		if (array == null) {
			return new int[] { value };
		}
		// Returns the same array instance when value is already there and a new one otherwise, so
		// callers must keep the return value.
		for (int v : array) {
			if (v == value) {
				return array;
			}
		}
		int[] result = new int[array.length + 1];
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = value;
		return result;
	}

	/**
	 * Removes every occurrence of value.
	 */
	public static int[] intArrayReduce(int[] array, int value) {
		if (array == null) {
			return new int[0];
		}
		// Two passes: the first counts the survivors to size the result exactly, the second copies
		// them, e.g. ([3,5,3], 3) gives [5].
		int count = 0;
		for (int v : array) {
			if (v != value) {
				count++;
			}
		}
		int[] result = new int[count];
		int i = 0;
		for (int v : array) {
			if (v != value) {
				result[i++] = v;
			}
		}
		return result;
	}

	/**
	 * 性别：1或"男"为男
	 */
	public static boolean isMale(Object sex) {
		// String.valueOf turns null into "null", so null is not male rather than an error; the
		// Integer 1 and the text "1" both match.
		String s = String.valueOf(sex).trim();
		return "1".equals(s) || "男".equals(s);
	}

	/**
	 * 金额千分位，例如"1234567.5"得到"1,234,567.50"；非数字原样返回
	 */
	public static String tranformMoney(String money) {
		if (TextUtils.isEmpty(money)) {
			return "";
		}
		try {
			// Grouping separator and decimal point come from the default locale; "-5" gives
			// "-5.00".
			return new DecimalFormat("#,##0.00").format(Double.parseDouble(money.trim()));
		} catch (NumberFormatException e) {
			return money;
		}
	}
}
