/*
 * Contract for handlers keyed to a message type: build a view model, bring the message's entity up
 * to date and return a result string, consume a JSON array response, and refresh a page.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;

import org.json.JSONArray;
import org.json.JSONException;

public interface IEntityHandler {

    public MessageViewModel createViewModel(MessageDALEx message);

    public String updateEntity(MessageDALEx message);

    public void handleResponse(JSONArray params_json) throws JSONException;

    public void refrehPage(MessageDALEx msg, Context context);
}
