/*
 * Applies a customer merge message whose parameters list customer ids, the first being the
 * surviving main customer. The main customer is always fetched first. For each further id the
 * handler drops that customer's messages, ensures the merge activity is stored, repoints activity,
 * business, business contact and business document rows to the main customer, and then deletes the
 * merged customer. updateEntity maps success to "200", and refrehPage refreshes the whole customer
 * list.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BizDocumentDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustomerCombineMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustCombineEntityHandler extends AbstractEntityHandler {
    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustomerCombineMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        boolean result = false;
        // Example: parameters "m1,s2,s3" make m1 the main customer and merge s2 then s3. With a
        // single id the loop never runs and the result depends only on m1 being stored.
        String[] custids =  msg.getParameters().split(",");
        String mainCustid = custids[0];
        ServiceFactory.CustomerService.customerInfo(custids[0]);
        boolean isCustomerExsit = CustomerDALEx.get().isExist(mainCustid);
        boolean isDynamicExsit = true;
        for(int i = 1; i < custids.length; i++){
            // Messages of each merged id are deleted before the existence checks, so they are gone
            // even when a later check stops the loop.
            String secondCustid = custids[i];
            //mark delete customer messages
            MessageDALEx.get().deleteByMessageIds(MessageDALEx.get().queryCustMsgids(secondCustid));

            isDynamicExsit = CustomerDynamicDALEx.get().isExist(msg.getEntityid());
            // A missing main customer, or an activity that still cannot be fetched, stops the
            // merge early, leaving later ids unmerged and making the method return false.
            if(!isCustomerExsit) break;

            if(!isDynamicExsit){
                ServiceFactory.CustomerService.customerDynamicInfo(msg.getEntityid());
                isDynamicExsit = CustomerDynamicDALEx.get().isExist(msg.getEntityid());
                if(!isDynamicExsit) break;
            }

            CustomerDALEx mainCustomer = CustomerDALEx.get().queryById(mainCustid);

            //update associated entity main custid
            CustomerDynamicDALEx.get().updateCustid(mainCustid, secondCustid);
            BusinessDALEx.get().updateCustomer(mainCustomer, secondCustid);
            BizCustContactDALEx.get().updateCustid(mainCustid, secondCustid);
            BizDocumentDALEx.get().updateCustomer(mainCustid, secondCustid);

            // The merged customer is deleted only after every referencing table has been moved to
            // the main customer.
            CustomerDALEx.get().deleteById(secondCustid);
        }

        result = isCustomerExsit && isDynamicExsit ? true : result;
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
        CustomerObserver.notifyList(context, CustomerObserver.ListType.AllCustomer);
    }
}
