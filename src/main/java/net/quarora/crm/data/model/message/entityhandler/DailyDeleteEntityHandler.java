/*
 * Handles a daily-delete message. It removes stored messages of type 14 for the daily, messages of
 * type 15 for each of the daily's comments, and then the daily row. It fetches the message detail
 * only when the message has no content. Neither handleResponse nor updateEntityDetail does any
 * work.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.model.message.viewmodel.DailyDeleteMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class DailyDeleteEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx message) {
        return new DailyDeleteMessage(message);
    }

    @Override
    public String updateEntity(MessageDALEx message) {
		//移除相关的消息
        int[] messagetypes = new int[] { 14 };
        MessageDALEx.get().deleteMessageByEntityid(messagetypes, message.getEntityid());
		// Comments are looked up by the daily's entity id before the daily row is deleted below,
		// so the order of these steps matters.
		List<OfficeCommentDALEx> comments = OfficeCommentDALEx.get().queryByDynamicId(message.getEntityid());
		for (OfficeCommentDALEx comment : comments) {
			messagetypes = new int[] { 15 };
			MessageDALEx.get().deleteMessageByEntityid(messagetypes, comment.getXwcommentid());
		}
		DailyDALEx.get().deleteById(message.getEntityid());
        // Null or empty content triggers a detail request by record id, and that response is
        // returned; otherwise the fixed "200" is returned without a request.
        return TextUtils.isEmpty(message.getContent()) ? ServiceFactory.TipMessageService.messageDetail(message.getRecordid()) : "200";
    }

    @Override
    public void handleResponse(JSONArray params_json) throws JSONException {
        return ;
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx msg) throws Exception {
        return false;
    }
}
