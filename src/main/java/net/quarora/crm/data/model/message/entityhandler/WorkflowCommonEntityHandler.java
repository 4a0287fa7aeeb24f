/*
 * Handles a workflow message shown as WorkflowCommonMessage. It always requests the message detail
 * by record id, with no content or existence check.
 */
package net.quarora.crm.data.model.message.entityhandler;

import com.google.gson.Gson;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.WorkflowCommonMessage;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkflowCommonEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new WorkflowCommonMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        // The detail response is returned as it is.
        return ServiceFactory.TipMessageService.messageDetail(message.getRecordid());
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        Gson gson = new Gson();
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        // The detail request is made again here, and the result is true only when it returns
        // exactly "200".
        return "200".equals(ServiceFactory.TipMessageService.messageDetail(msg.getRecordid()));
    }
}
