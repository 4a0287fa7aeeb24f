/*
 * Handles comments on daily reports. handleResponse stores a downloaded JSON array of comments and
 * fetches any referenced daily report not yet stored. updateEntity treats an already stored
 * comment as done, and otherwise returns the tip message service's result for fetching the entity
 * by id and message type.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.model.message.viewmodel.DailyCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class DailyCommentEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new DailyCommentMessage(dalex);
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {
        Gson gson = new Gson();
        // The TypeToken captures the array element type so Gson can build OfficeCommentDALEx
        // objects from the raw JSON text.
        Type type = new TypeToken<OfficeCommentDALEx[]>(){}.getType();
        OfficeCommentDALEx[] dalex  = gson.fromJson(jsonArray.toString(), type);
        OfficeCommentDALEx.get().save(dalex);
        for(OfficeCommentDALEx comment : dalex){
            // Comments without a daily id are skipped, and each report is checked against local
            // storage first, so only absent reports trigger a download.
            if(!TextUtils.isEmpty(comment.getXwdailyid()) && !DailyDALEx.get().isExist(comment.getXwdailyid())){
               new OfficeService().dailyInfo(comment.getXwdailyid());
            }
        }
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        return false;
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        String entityid = dalex.getEntityid();
        return !OfficeCommentDALEx.get().isExist(entityid) ? ServiceFactory.TipMessageService.entityInfo(entityid, dalex.getMessagetype()) : "200";
    }

}
