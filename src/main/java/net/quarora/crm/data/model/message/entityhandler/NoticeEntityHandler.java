package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.NoticeMessage;
import net.quarora.crm.data.service.NoticeService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles a notice message by wrapping it in a NoticeMessage view model.
 */
public class NoticeEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new NoticeMessage(message);
    }

    /**
     * Requests the notice through NoticeService only when NoticeDALEx has no notice with the
     * message's entity id, and returns that service response. Otherwise it returns "200" without
     * any request.
     */
    @Override
    public String updateEntity(MessageDALEx message) {
        String entityid = message.getEntityid();
		if (!NoticeDALEx.get().isExist(entityid)) {
        NoticeService noticeService = new NoticeService();
        return noticeService.noticeNew(entityid);
		}
		return "200";
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        return;
    }

    /**
     * No response data is parsed for notices, and the detail update always reports false.
     */
    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        return false;
    }
}
