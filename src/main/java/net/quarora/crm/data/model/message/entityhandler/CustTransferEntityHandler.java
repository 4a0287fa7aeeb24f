/*
 * Handles a customer transfer message whose parameters give the customer id, an account and the
 * customer name. The customer and the transfer activity are always re-fetched, and the message
 * text becomes the customer name followed by the activity content. When the account in the
 * parameters is the logged-in one and no longer matches the customer's principal, the customer and
 * its messages are removed locally. updateEntity maps success to "200", and refrehPage refreshes
 * the customer list and detail view.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustBizChangeMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.MessageService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustTransferEntityHandler extends AbstractEntityHandler {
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
        String[] paramers = dalex.getParameters().split(",");
        String custId = paramers[0];
        String custName = paramers[2];

        // Parameters are ordered "customerId,account,customerName", so the name is at index 2,
        // e.g. "c1,u7,Acme".
        String lastAcount = paramers[1];
        String nowCustomerManager = "";

        ServiceFactory.CustomerService.customerInfo(custId);
        ServiceFactory.CustomerService.customerDynamicInfo(dynamicid);

        if (CustomerDynamicDALEx.get().isExist(dynamicid)) {
            CustomerDynamicDALEx dynamic = CustomerDynamicDALEx.get().queryById(dalex.getEntityid());
            dalex.setContent(custName + dynamic.getXwcontent());

            CustomerDALEx customer = CustomerDALEx.get().queryById(custId);
            if (customer != null) {
                // With no local customer the manager stays empty, so any non-empty account from
                // the parameters counts as different.
                nowCustomerManager = "" + customer.getXwprincipal();
            }

            // Example: account u7, current principal u9 and logged-in account u7 mean the customer
            // is deleted locally. If the principal is still u7, or another account is logged in,
            // nothing is removed.
            if (!lastAcount.equals("" + nowCustomerManager)) {
                if (lastAcount.equals(CrmAppContext.getInstance().getLastAccount())) {
                    CustomerDALEx.get().deleteById(custId);

                    List<String> messageIds = MessageDALEx.get().queryCustomerMessageIds(custId);
                    // Message ids are collected once and marked read before those same messages
                    // are deleted.
                    MessageService.get().updateReadStatus(messageIds);
                    MessageDALEx.get().deleteByCustomerMessages(messageIds, dalex.getSendtime());
                }
            }
            dalex.saveOrUpdate();
            result = true;
        }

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
