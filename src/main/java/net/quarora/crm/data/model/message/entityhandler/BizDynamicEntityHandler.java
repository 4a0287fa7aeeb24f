/*
 * Ensures that a dynamic message's dynamic and business are stored locally, and refreshes both
 * pages afterwards. updateEntityDetail fetches whichever of the two is missing. If the business
 * was already there, it is still fetched again for five dynamic types. updateEntity maps the
 * outcome to "200" or null, and refrehPage notifies the observers of the dynamic and of the
 * business.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.model.message.viewmodel.BusinessDynamicMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class BizDynamicEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new BusinessDynamicMessage(dalex);
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        String result = null;
        try {
            if (updateEntityDetail(dalex))
                result = "200";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        // The record id is the dynamic and the entity id is the business it belongs to.
        String dynamicid = dalex.getRecordid();
        String businessid = dalex.getEntityid();

        boolean isDynamicExist = BizDynamicDALEx.get().isExist(dynamicid);
        boolean isBusinessExist = BusinessDALEx.get().isExist(businessid);

        // 动态必定会产生消息，但是消息未必会产生动态
        if (!isDynamicExist) {
            ServiceFactory.BusinessService.bizActivityInfo(dynamicid);
            isDynamicExist = BizDynamicDALEx.get().isExist(dynamicid);
        }

        // When the business had to be fetched, the type check below is skipped.
        if (!isBusinessExist) {
            ServiceFactory.BusinessService.bizChanceInfo(businessid);
            isBusinessExist = BusinessDALEx.get().isExist(businessid);
        } else {
            // Any exception from this lookup reaches updateEntity, which prints it and returns
            // null.
            BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);
            // For the _VisitSummary, VisitSummary, Yingdan, BusinessStage and LostOppor types, the
            // stored business is fetched again even though it exists; this refresh does not change
            // the returned value.
            if(dynamic.getXwactivityTypeid() == IDynamic.DynamicType._VisitSummary.code
                    || dynamic.getXwactivityTypeid() == IDynamic.DynamicType.VisitSummary.code
                    || dynamic.getXwactivityTypeid() == IDynamic.DynamicType.Yingdan.code
                    || dynamic.getXwactivityTypeid() == IDynamic.DynamicType.BusinessStage.code
                    || dynamic.getXwactivityTypeid() == IDynamic.DynamicType.LostOppor.code)
                    ServiceFactory.BusinessService.bizChanceInfo(businessid);
        }

        // 根据业务规则，最终如果两项记录都存在，才可认为该消息相关数据真正到位
        return isDynamicExist && isBusinessExist;

    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        String dynamicid = msg.getRecordid();
        String businessid = msg.getEntityid();
        BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);
        BusinessDALEx business = BusinessDALEx.get().queryById(businessid);
        BusinessObserver.notifyDynamic(context, dynamic);
        BusinessObserver.notifyInfo(context, business);

    }

}
