/*
 * Handles the message that members were removed from a business and rewrites its text for the
 * current user. updateEntityDetail makes sure the related dynamic is stored and reads the operator
 * and removed names from its content. It then picks one of four texts, depending on whether the
 * current user is the operator, among those removed, or neither. When the user was removed by
 * someone else, the local business and its messages are deleted. The rewritten message is saved,
 * and refrehPage reloads three business lists and the business detail.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.CustBizChangeMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class BizRemoveMemberEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new CustBizChangeMessage(dalex);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        String result = null;
        try {
            if (updateEntityDetail(message))
                result = "200";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }
    //移出成员
    // 商机ID:; 商机名称 :;操作人姓名 ;被移出人姓名
    //存在 4种情况
    @Override
    public boolean updateEntityDetail(MessageDALEx message) throws Exception {
        String dynamicid = message.getEntityid();
        // parameters must hold at least two comma-separated parts, the business id and then the
        // business name, or the indexing fails.
        String[] params = message.getParameters().split(",");
        String bizId = params[0];
        String bizName = params[1];

        if(!BizDynamicDALEx.get().isExist(dynamicid)){
            ServiceFactory.BusinessService.bizActivityInfo(dynamicid);
        }

        BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);

        // Returning false when the dynamic is still absent after the fetch leaves the message
        // unsaved and makes updateEntity return null.
        if(dynamic == null){
            return false;
        }

        // The content has the form operator:removed, where removed is a comma-separated list; for
        // example, "A:B,C" gives operator A and removed names B and C, matched exactly.
        String oprateMan = dynamic.getXwcontent().split(":")[0];
        String deletedMan = dynamic.getXwcontent().split(":")[1];

        List<String> deletedArray = Arrays.asList(deletedMan.split(","));
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        //被删除人包含我
        boolean deleteContainerMe = deletedArray.contains(me.getUsername());
        //操作人是我

        boolean oprateIsMe = me.getUsername().equals(oprateMan);

        boolean deleteMessage;

        // Order matters: an operator equal to the whole removed text, other than me, means someone
        // left on their own. The me-removing-me case comes before the plain removed-me case so
        // that removing oneself keeps the business.
        if(!oprateIsMe && oprateMan.equals(deletedMan)){
            deleteMessage = false;

            message.setContent(String.format("%s取消关注%s商机",oprateMan,bizName));

        }else if(oprateIsMe && deleteContainerMe){
            deleteMessage = false;

            message.setContent(String.format("你取消关注%s商机",bizName));

        }else if(deleteContainerMe){
            deleteMessage = true;

            message.setContent(String.format("你被移出了%s商机",bizName));
        }else{
            deleteMessage = false;

            message.setContent(String.format("%s把%s移出了%s商机",oprateMan,deletedMan,bizName));
        }

        // Only the removed-by-someone-else case deletes the stored business and calls
        // deleteByBizMessages with its id and this message's send time.
        if(deleteMessage){
            BusinessDALEx.get().deleteById(bizId);
            MessageDALEx.get().deleteByBizMessages(bizId, message.getSendtime());
        }

        message.saveOrUpdate();
        return true;
    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        super.refrehPage(msg, context);
        BusinessObserver.notifyList(context, BusinessObserver.ListType.ConcernBusiness);
        BusinessObserver.notifyList(context, BusinessObserver.ListType.MyBusiness);
        BusinessObserver.notifyList(context, BusinessObserver.ListType.ReportBusiness);
        String bizId = msg.getParameters().split(",")[0];
        BusinessObserver.notifyInfo(context,bizId);
    }
}
