/*
 * Posts a year and week to the weekly-list endpoint with the stored account and session and
 * returns the raw reply, or null if a call throws. Unlike ScrollDailylistEntity, it neither parses
 * nor saves anything.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.HttpUtil;

public class WeeklyScrolllistEntity extends WeeklylistEntity {


	@Override
	public String request(int xwyear, int xwweek)
	
	{
		String url = CrmAppContext.Api.API_Office_WeeklyList;
		String args = createArgs(xwyear, xwweek);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	
	
}
