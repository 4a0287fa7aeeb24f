/*
 * Handles a remind message by wrapping it in a RemindMessage view model.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.RemindMessage;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class RemindEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new RemindMessage(message);
    }

    /**
     * Requests the message detail by record id only when the content is null or empty, and returns
     * that response; otherwise it returns "200". Response handling does nothing, and the detail
     * update returns false.
     */
    @Override
    public String updateEntity(MessageDALEx message) {
        return TextUtils.isEmpty(message.getContent()) ? ServiceFactory.TipMessageService.messageDetail(message.getRecordid()) : "200";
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
