/*
 * Handles a customer deletion message by removing the customer named by the entity id and that
 * customer's messages from local storage, then refreshing the customer list.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustBizChangeMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustDeleteEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustBizChangeMessage(dalex);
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
        CustomerDALEx.get().deleteById(dalex.getEntityid());
        // "200" is returned with no check, so this handler always counts the update as done;
        // updateEntity does not call updateEntityDetail here, which reports false.
        MessageDALEx.get().deleteByCustomerMessages(dalex.getEntityid(),dalex.getSendtime());
        return "200";
    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        CustomerObserver.notifyList(context, CustomerObserver.ListType.AllCustomer);
    }
}
