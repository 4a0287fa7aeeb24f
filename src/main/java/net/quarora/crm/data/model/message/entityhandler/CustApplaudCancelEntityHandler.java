/*
 * Handles a message that withdraws an applause on a customer activity. It deletes the local
 * applause and the message record keyed by the entity id, re-fetches the activity named by the
 * record id, and makes sure that activity's customer is stored locally. Success is reported only
 * through updateEntity's return value, since updateEntityDetail always reports false.
 */
package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustomerApplaudCancelMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class CustApplaudCancelEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustomerApplaudCancelMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        return false;
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        ApplaudDALEx.get().deleteById(dalex.getEntityid());
        MessageDALEx.get().deleteById(dalex.getEntityid());
        // The activity is fetched before it is queried, so a missing one can be downloaded first.
        // The customer is then fetched only if absent, and "200" is returned only when both the
        // activity and its customer end up stored, otherwise null.
        ServiceFactory.CustomerService.customerDynamicInfo(dalex.getRecordid());
        boolean isDynamicExsit = false;
        boolean isCustExsit = false;
        CustomerDynamicDALEx dynamic = CustomerDynamicDALEx.get().queryById(dalex.getRecordid());
        if (dynamic != null) {
            isDynamicExsit = true;
            if (!CustomerDALEx.get().isExist(dynamic.getXwcustid())) {
                ServiceFactory.CustomerService.customerInfo(dynamic.getXwcustid());
            }
            isCustExsit = CustomerDALEx.get().isExist(dynamic.getXwcustid());
        }
        return isDynamicExsit && isCustExsit ? "200" : null;
    }
}
