/*
 * Handles a weekly message by requesting the weekly through OfficeService.weeklyInfo only when
 * WeeklyDALEx has no row for the message's entity id. updateEntity returns that response or "200",
 * and updateEntityDetail turns the same check into a boolean.
 */
package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.WeeklyMessage;
import net.quarora.crm.data.service.OfficeService;

import org.json.JSONArray;
import org.json.JSONException;

public class WeeklyEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new WeeklyMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        String entityid = message.getEntityid();
		if (!WeeklyDALEx.get().isExist(entityid)) {
            OfficeService service = new OfficeService();
            return service.weeklyInfo(entityid);
		}

		return "200";
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        return ;
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        String entityid = msg.getEntityid();
		if (!WeeklyDALEx.get().isExist(entityid)) {
            OfficeService service = new OfficeService();
            // Success means the service returned exactly "200"; any other string gives false.
            return "200".equals(service.weeklyInfo(entityid));
		}
		// A weekly that is already stored counts as success without any request.
		return true;
    }
}
