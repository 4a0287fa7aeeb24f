/*
 * Processes a message announcing an applause on a customer activity by making sure the applause,
 * the activity and the activity's customer all exist locally, downloading whatever is missing.
 * updateEntityDetail does the checking and fetching. updateEntity turns its outcome into "200" or
 * null and swallows exceptions, and refrehPage then tells observers that activities changed.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustomerApplaudMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustApplaudEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustomerApplaudMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        String applaudid, dynamicid;
        // Which field holds which id depends on the message shape. With no parameters, the record
        // id is the applause and the entity id is the activity. Otherwise the entity id is the
        // applause and the parameters hold the activity id, e.g. entity "a1" with parameters "d9".
        if(TextUtils.isEmpty(dalex.getParameters())){
            applaudid = dalex.getRecordid();
            dynamicid = dalex.getEntityid();
        }else{
            applaudid = dalex.getEntityid();
            dynamicid = dalex.getParameters();
        }

        boolean isApplaudExsit = ApplaudDALEx.get().isExist(applaudid);
        boolean isDynamicExsit = CustomerDynamicDALEx.get().isExist(dynamicid);
        boolean isCustExsit = false;
        if(!isApplaudExsit || !isDynamicExsit) {
            // A single activity fetch runs for either missing item, so both the applause and the
            // activity are re-checked after it.
            ServiceFactory.CustomerService.customerDynamicInfo(dynamicid);
            isApplaudExsit = ApplaudDALEx.get().isExist(applaudid);
            isDynamicExsit = CustomerDynamicDALEx.get().isExist(dynamicid);
        }

        if(isApplaudExsit && isDynamicExsit){
            // Only reached when the activity exists, so queryById is expected to return it; its
            // customer id decides which customer must also be present.
            CustomerDynamicDALEx dynamic =  CustomerDynamicDALEx.get().queryById(dynamicid);
            isCustExsit = CustomerDALEx.get().isExist(dynamic.getXwcustid());
            if(!isCustExsit){
                ServiceFactory.CustomerService.customerInfo(dynamic.getXwcustid());
                isCustExsit = CustomerDALEx.get().isExist(dynamic.getXwcustid());
            }
        }
        return isApplaudExsit && isDynamicExsit && isCustExsit;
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
        CustomerObserver.notifyDynamic(context);
    }
}
