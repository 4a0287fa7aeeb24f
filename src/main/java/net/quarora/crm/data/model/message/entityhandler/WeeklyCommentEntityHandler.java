/*
 * Handles a weekly-comment message. updateEntity asks TipMessageService for the entity by id and
 * message type when no comment row matches that id, and returns "200" when one does.
 * handleResponse converts a JSON array into OfficeCommentDALEx rows with Gson and saves them. It
 * then requests each referenced weekly that is not stored yet.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.WeeklyCommentMessage;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class WeeklyCommentEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new WeeklyCommentMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
        String entityid = message.getEntityid();
        if (!OfficeCommentDALEx.get().isExist(entityid)) {
            return ServiceFactory.TipMessageService.entityInfo(entityid, message.getMessagetype());
        }
		return "200";
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the array type, so Gson builds
        // OfficeCommentDALEx[] straight from the array's JSON text.
        Type type = new TypeToken<OfficeCommentDALEx[]>(){}.getType();
        OfficeCommentDALEx[] comments = gson.fromJson(params_json.toString(), type);
        // All comments are saved before any weekly lookup, so they stay stored even when a later
        // weekly request throws.
        OfficeCommentDALEx.get().save(comments);

		for(OfficeCommentDALEx comment : comments) {
			// A comment with a null or empty Xwweeklyid is skipped. The existence check runs once
			// per comment, so a weekly stored earlier in the loop is not requested again.
			if (!TextUtils.isEmpty(comment.getXwweeklyid()) && !WeeklyDALEx.get().isExist(comment.getXwweeklyid())) {
				OfficeService officeService = new OfficeService();
				officeService.weeklyInfo(comment.getXwweeklyid());
			}
		}
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        return false;
    }
}
