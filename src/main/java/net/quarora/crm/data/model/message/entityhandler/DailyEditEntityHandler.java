/*
 * Handles a daily-edit message by reloading the daily and then returning the message detail
 * response, only when the message content is null or empty.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.DailyEditMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class DailyEditEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new DailyEditMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
		if (TextUtils.isEmpty(message.getContent())) {
			OfficeService service = new OfficeService();
			// The string returned by dailyInfo is discarded; only the detail call's response
			// reaches the caller.
			service.dailyInfo(message.getEntityid());
			return ServiceFactory.TipMessageService.messageDetail(message.getRecordid());
		} else {
			// Non-empty content means nothing is requested and the fixed "200" is returned.
			return "200";
		}
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        return ;
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        return false;
    }
}
