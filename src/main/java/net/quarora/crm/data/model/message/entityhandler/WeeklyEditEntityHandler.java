/*
 * Handles a weekly-edit message by requesting the weekly through TipMessageService.entityInfo.
 * When the message content is empty, the message detail is requested first. handleResponse saves a
 * JSON array as WeeklyDALEx rows, and updateEntityDetail does the request, the parse and the save
 * itself.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.WeeklyEditMessage;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyEditEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new WeeklyEditMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
		if (TextUtils.isEmpty(message.getContent())) {
				// This detail response is discarded; the returned value is always the entityInfo
				// response.
				ServiceFactory.TipMessageService.messageDetail(message.getRecordid());
		}

		return ServiceFactory.TipMessageService.entityInfo(message.getEntityid(), message.getMessagetype());
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
		Gson gson = new Gson();
		Type type = new TypeToken<WeeklyDALEx[]>(){}.getType();
		// Gson maps each array element to a WeeklyDALEx, and save stores the whole array in one
		// call.
		WeeklyDALEx[] weekly = gson.fromJson(params_json.toString(), type);
		WeeklyDALEx.get().save(weekly);
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
		if (TextUtils.isEmpty(msg.getContent())) {
			ServiceFactory.TipMessageService.messageDetail(msg.getRecordid());
		}

		String response = ServiceFactory.TipMessageService.entityInfo(msg.getEntityid(), msg.getMessagetype());
		// A response that is not a JSON object, or that lacks a "response_params" array, makes
		// these calls throw JSONException, which leaves the method.
		JSONObject weeklyObject = new JSONObject(response);
		JSONArray params_json = weeklyObject.getJSONArray("response_params");
		Gson gson = new Gson();
		Type type = new TypeToken<WeeklyDALEx[]>(){}.getType();
		WeeklyDALEx[] weekly = gson.fromJson(params_json.toString(), type);
		WeeklyDALEx.get().save(weekly);

        // True is returned whenever parsing and saving finish, whatever status the response
        // carried.
        return true;
    }
}
