/*
 * Checks CommonUtil.compare_date: 1 when the first time is later, -1 when earlier and 0 when
 * equal, for full and shortened times, for a given pattern against today, and with null, empty or
 * unreadable times ranking earliest.
 */
package net.quarora.crm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * compare_date decides whether a newer message replaces the recent-list row (RecentlyMessageDALEx),
 * how a chat page is merged (ChatRoomActivity) and that a daily cannot be dated after today
 * (DailyAddActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void compareDateOrdersTimesInEitherForm() {
		assertEquals(1, CommonUtil.compare_date("2016-03-05 14:30:01", "2016-03-05 14:30:00"));
		assertEquals(-1, CommonUtil.compare_date("2016-03-04 23:59:59", "2016-03-05 00:00:00"));
		// A time without seconds equals the same minute at :00, and a bare date equals midnight of
		// that day.
		assertEquals(0, CommonUtil.compare_date("2016-03-05 14:30", "2016-03-05 14:30:00"));
		assertEquals(0, CommonUtil.compare_date("2016-03-05", "2016-03-05 00:00:00"));
	}

	@Test
	public void compareDateWithFormatRefusesAFutureDay() {
		String today = CommonUtil.getTime("yyyy-MM-dd");
		// These dates come from the clock at run time, so today is compared with the day after and
		// the day before.
		assertEquals(-1, CommonUtil.compare_date(today, CommonUtil.getDateAfter(1), "yyyy-MM-dd"));
		assertEquals(0, CommonUtil.compare_date(today, today, "yyyy-MM-dd"));
		assertEquals(1, CommonUtil.compare_date(today, CommonUtil.getDateAfter(-1), "yyyy-MM-dd"));
	}

	@Test
	public void missingTimeCountsAsEarliest() {
		assertEquals(1, CommonUtil.compare_date("2016-03-05 14:30:00", null));
		assertEquals(1, CommonUtil.compare_date("2016-03-05 14:30:00", ""));
		// A string in another layout, such as 03/05/2016, ranks below any readable time, as null
		// and empty do.
		assertEquals(-1, CommonUtil.compare_date("03/05/2016", "2016-03-05 14:30:00"));
		assertEquals(0, CommonUtil.compare_date(null, ""));
	}
}
