/*
 * Handles a message about members being removed from a customer's team. It loads the removal
 * activity, reads the operator and the removed names from its content, and rewrites the message
 * text depending on whether the logged-in user was removed, did the removing, or neither. If the
 * user was removed, the customer and its messages are deleted locally. The rewritten message is
 * saved, and refrehPage refreshes the customer list and the customer's detail view.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustBizChangeMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustRemoveMemberEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustBizChangeMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        boolean result = false;
        String dynamicid = dalex.getEntityid();
        // Parameters are "customerId,customerName", e.g. "c5,Acme". A missing second part throws,
        // which updateEntity catches and turns into null.
        String[] params = dalex.getParameters().split(",");
        String custId = params[0];
        String custName = params[1];
        boolean isDynamicExsit = BizDynamicDALEx.get().isExist(dynamicid);
        if (!isDynamicExsit) {
            ServiceFactory.CustomerService.customerDynamicInfo(dynamicid);
        }

        // The activity is read after any fetch; if it is still absent the message is left
        // unchanged and false is returned.
        CustomerDynamicDALEx dynamic = CustomerDynamicDALEx.get().queryById(dalex.getEntityid());
        if (dynamic == null) return false;

        // Content is expected as "operator:name1,name2", e.g. "Ann:Bob,Cy" gives operator Ann and
        // removed list [Bob, Cy]. The current user is matched by username against both.
        String oprateMan = dynamic.getXwcontent().split(":")[0];
        String deletedMan = dynamic.getXwcontent().split(":")[1];

        List<String> deletedArray = Arrays.asList(deletedMan.split(","));
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        boolean deleteContainerMe = deletedArray.contains(me.getUsername());
        boolean oprateIsMe = me.getUsername().equals(oprateMan);

        // Removal of the current user is checked before being the operator, so a user who removed
        // themselves gets the removed wording.
        if (deleteContainerMe) {//me be deleted from team
            dalex.setContent(String.format("你被%s移出了%s客户", oprateMan, custName));

            CustomerDALEx.get().deleteById(custId);
            MessageDALEx.get().deleteByCustomerMessages(custId,dalex.getSendtime());
        } else if (oprateIsMe) {
            dalex.setContent(String.format("你把%s移出了%s客户", deletedMan, custName));
        } else {
            dalex.setContent(String.format("%s把%s移出了%s客户", oprateMan, deletedMan, custName));
        }

        dalex.saveOrUpdate();
        result = true;

        return result;
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        String result = null;
        try{
            if(updateEntityDetail(dalex)) result = "200";
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        super.refrehPage(msg, context);
        CustomerObserver.notifyList(context, CustomerObserver.ListType.AllCustomer);
        String custid = msg.getParameters().split(",")[0];
        CustomerDALEx customer = CustomerDALEx.get().queryById(custid);
        CustomerObserver.notifyInfo(context, customer);
    }
}
