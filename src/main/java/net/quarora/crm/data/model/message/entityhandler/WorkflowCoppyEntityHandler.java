/*
 * Handles a workflow message shown as WorkflowCoppyMessage. It always requests the message detail
 * by record id and never checks the content first.
 */
package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.WorkflowCoppyMessage;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkflowCoppyEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new WorkflowCoppyMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        // The detail response is returned unchanged, so the caller sees the service's own status
        // string.
        return ServiceFactory.TipMessageService.messageDetail(message.getRecordid());
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        return ;
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        // Converts the same detail request into a boolean: exactly "200" gives true, and anything
        // else gives false.
        return "200".equals(ServiceFactory.TipMessageService.messageDetail(msg.getRecordid()));
    }
}
