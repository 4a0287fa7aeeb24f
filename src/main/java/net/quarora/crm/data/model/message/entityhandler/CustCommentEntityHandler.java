/*
 * Processes a comment message on a customer activity by checking that the comment, the activity
 * and the activity's customer are stored locally. When the comment or activity is missing, it
 * fetches the activity info, and it then fetches the customer if needed. updateEntity reports
 * "200" on full success and null on failure or exception, and refrehPage notifies activity
 * observers.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustomerCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class CustCommentEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustomerCommentMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        // The record id is the comment and the entity id is the activity it belongs to.
        String commentid = dalex.getRecordid();
        String dynamicid = dalex.getEntityid();

        boolean isCommentExsit = CommentDALEx.get().isExist(commentid);
        boolean isDynamicExsit = CustomerDynamicDALEx.get().isExist(dynamicid);
        boolean isCustExsit = false;

        if (!isCommentExsit || !isDynamicExsit) {
            // One activity fetch covers both missing cases, so the comment and the activity are
            // both re-read afterwards rather than fetched separately.
            ServiceFactory.CustomerService.customerDynamicInfo(dynamicid);
            isCommentExsit = CommentDALEx.get().isExist(commentid);
            isDynamicExsit = CustomerDynamicDALEx.get().isExist(dynamicid);
        }

        if (isCommentExsit && isDynamicExsit) {
            // The customer lookup runs only once the comment and activity are present, so a
            // missing activity never reaches getXwcustid.
            CustomerDynamicDALEx dynamic = CustomerDynamicDALEx.get().queryById(dynamicid);
            isCustExsit = CustomerDALEx.get().isExist(dynamic.getXwcustid());
            if (!isCustExsit) {
                ServiceFactory.CustomerService.customerInfo(dynamic.getXwcustid());
                isCustExsit = CustomerDALEx.get().isExist(dynamic.getXwcustid());
            }
        }
        return isCommentExsit && isDynamicExsit && isCustExsit;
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
        CustomerObserver.notifyDynamic(context);
    }
}
