/*
 * Makes sure the records behind an applaud message are stored locally before the message is
 * treated as ready. updateEntityDetail checks the applaud and its dynamic and fetches the dynamic
 * from the server when either is missing. It then checks the business that the dynamic points to
 * and fetches that too if it is absent. updateEntity turns the result into "200" or null, and
 * refrehPage notifies observers of the dynamic.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.BusinessApplaudMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;

import org.json.JSONArray;
import org.json.JSONException;

public class BizApplaudEntityHandler extends AbstractEntityHandler {
    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new BusinessApplaudMessage(dalex);
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        // null means the data is not fully present yet or an exception occurred; the exception is
        // printed, not rethrown.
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
        String applaudid;
        String dynamicid;

        // Ids come in one of two layouts: with empty parameters the record id is the applaud and
        // the entity id the dynamic; otherwise the entity id is the applaud and the parameters
        // hold the dynamic id.
        if (TextUtils.isEmpty(dalex.getParameters())) {
            applaudid = dalex.getRecordid();
            dynamicid = dalex.getEntityid();
        } else {
            applaudid = dalex.getEntityid();
            dynamicid = dalex.getParameters();
        }

        boolean isApplaudExsit = ApplaudDALEx.get().isExist(applaudid);
        boolean isDynamicExsit = BizDynamicDALEx.get().isExist(dynamicid);
        boolean isBusinessExsit = false;

        // One activity fetch serves both checks, and both are then read again from the local
        // store.
        if (!isApplaudExsit || !isDynamicExsit) {
            ServiceFactory.BusinessService.bizActivityInfo(dynamicid);
            isApplaudExsit = ApplaudDALEx.get().isExist(applaudid);
            isDynamicExsit = BizDynamicDALEx.get().isExist(dynamicid);
        }

        // 动态更新后依赖动态中的记录
        if (isApplaudExsit && isDynamicExsit) {
            BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);
            isBusinessExsit = BusinessDALEx.get().isExist(dynamic.getXwopporid());
            if (!isBusinessExsit) {
                ServiceFactory.BusinessService.bizChanceInfo(dynamic.getXwopporid());
                isBusinessExsit = BusinessDALEx.get().isExist(dynamic.getXwopporid());
            }
        }

        // 根据业务规则，最终如果三项记录都存在，才可认为该消息相关数据真正到位
        return isApplaudExsit && isDynamicExsit && isBusinessExsit;
    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        String dynamicid = msg.getParameters();
        BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);
        BusinessObserver.notifyDynamic(context, dynamic);
    }

}
