/*
 * Handles a new customer activity message, where the record id is the activity and the entity id
 * is its customer; each is downloaded independently when absent locally. updateEntity returns
 * "200" only when both end up stored, and null otherwise or on exception. refrehPage then
 * refreshes activity views and either that customer's list entry or the whole list.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustomerDynamicMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustDynamicEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustomerDynamicMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray json) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        String dynamicid = dalex.getRecordid();
        String custid = dalex.getEntityid();

        boolean isDynamicExist = CustomerDynamicDALEx.get().isExist(dynamicid);
        boolean isCustExist = CustomerDALEx.get().isExist(custid);
        // Unlike the comment and applause handlers, the customer check does not depend on the
        // activity, so a failed activity fetch still lets the customer be fetched.
        if (!isDynamicExist){
            ServiceFactory.CustomerService.customerDynamicInfo(dynamicid);
            isDynamicExist = CustomerDynamicDALEx.get().isExist(dynamicid);
        }
        if (!isCustExist) {
            ServiceFactory.CustomerService.customerInfo(custid);
            isCustExist = CustomerDALEx.get().isExist(custid);
        }

        return isDynamicExist && isCustExist;
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        String result = null;
        try{
            if(updateEntityDetail(message)) result = "200";
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        String custid = msg.getEntityid();

        CustomerDALEx customer = CustomerDALEx.get().queryById(custid);
        CustomerObserver.notifyDynamic(context);
        // A stored customer gets a targeted list refresh; when the lookup finds nothing, the whole
        // customer list is refreshed instead.
        if (customer != null)
            CustomerObserver.notifyList(context, customer);
        else
            CustomerObserver.notifyList(context, CustomerObserver.ListType.AllCustomer);
    }
}
