/*
 * Handles a daily message by requesting the daily through OfficeService only when no stored row
 * matches the message's entity id. In that case the service response is returned; otherwise it
 * returns "200". The other hooks do nothing, and updateEntityDetail returns false.
 */
package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.model.message.viewmodel.DailyMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.OfficeService;

import org.json.JSONArray;
import org.json.JSONException;

public class DailyEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new DailyMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        String entityid = message.getEntityid();
		// The existence check is made against OfficeCommentDALEx using the entity id; a stored row
		// there skips the request.
		if (!OfficeCommentDALEx.get().isExist(entityid)) {
            OfficeService service = new OfficeService();
            return service.dailyInfo(entityid);
		}
		return "200";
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
