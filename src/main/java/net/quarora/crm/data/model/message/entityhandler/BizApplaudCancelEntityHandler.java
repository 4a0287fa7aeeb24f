/*
 * Handles the message that an applaud was withdrawn by deleting local rows instead of fetching
 * data. Both updateEntity and updateEntityDetail remove the applaud row and the message row keyed
 * by the message's entity id and report success unconditionally. handleResponse does nothing, and
 * the page refresh is the inherited no-op.
 */
package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.BusinessApplaudCancelMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;

import org.json.JSONArray;
import org.json.JSONException;

public class BizApplaudCancelEntityHandler extends AbstractEntityHandler {
    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new BusinessApplaudCancelMessage(dalex);
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        ApplaudDALEx.get().deleteById(dalex.getEntityid());
        MessageDALEx.get().deleteById(dalex.getEntityid());
        return "200";
    }

    @Override
    public void handleResponse(JSONArray json) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        ApplaudDALEx.get().deleteById(dalex.getEntityid());
        MessageDALEx.get().deleteById(dalex.getEntityid());
        return true;
    }
}
