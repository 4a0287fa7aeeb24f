package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.smartreminder.SmartDailyEntity;
import net.quarora.crm.data.entity.smartreminder.SmartWeeklyEntity;
import net.quarora.crm.data.entity.smartreminder.SwitchDailyEntity;
import net.quarora.crm.data.entity.smartreminder.SwitchWeeklyEntity;

/**
 * Requests of the smart reminder (daily and weekly templates and their switches). Each method
 * creates a fresh entity and returns its request result unchanged.
 */
public class SmartReminderService {

	/**
	 * 日报提醒开关
	 */
	public String switchDaily(int xwstatus) {
		// The status goes through as a plain int; the value that switches the reminder on is not
		// checked here.
		SwitchDailyEntity entity = new SwitchDailyEntity();
		return entity.request(xwstatus);
	}

	/**
	 * 周报总结提醒开关
	 */
	public String switchWeekly(int xwstatus) {
		SwitchWeeklyEntity entity = new SwitchWeeklyEntity();
		return entity.request(xwstatus);
	}

	/**
	 * 该日的日报模板
	 */
	public String smartDaily(String xwdate) {
		// The date string goes to the entity as given; its format is not checked here.
		SmartDailyEntity entity = new SmartDailyEntity();
		return entity.request(xwdate);
	}

	/**
	 * 该周的周报模板
	 */
	public String smartWeekly(String xwweekdiviedid) {
		SmartWeeklyEntity entity = new SmartWeeklyEntity();
		return entity.request(xwweekdiviedid);
	}
}
