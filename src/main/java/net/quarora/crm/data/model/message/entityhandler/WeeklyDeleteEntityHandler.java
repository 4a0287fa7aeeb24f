/*
 * Handles a weekly-delete message. When the named weekly is stored, it finds every weekly sharing
 * its Xwweekdiviedid value. For each of those it deletes messages of type 12, plus messages of
 * type 13 for their comments, and then deletes the named weekly. The result is the detail response
 * for empty content, else "200".
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.WeeklyDeleteMessage;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class WeeklyDeleteEntityHandler extends AbstractEntityHandler {

	@Override
	public MessageViewModel createViewModel(MessageDALEx message) {
		return new WeeklyDeleteMessage(message);
	}

	@Override
	public String updateEntity(MessageDALEx message) {
		//移除相关的消息
		WeeklyDALEx weekly = WeeklyDALEx.get().queryById(message.getEntityid());
		// An unknown weekly skips all local cleanup, but the content check below still runs.
		if (weekly != null) {
			List<WeeklyDALEx> weeklys = WeeklyDALEx.get().queryByDiviedid(weekly.getXwweekdiviedid());
			for (WeeklyDALEx item : weeklys) {
				int[] messagetypes = new int[] { 12 };
				MessageDALEx.get().deleteMessageByEntityid(messagetypes, item.getXwweeklyid());
				List<OfficeCommentDALEx> comments = OfficeCommentDALEx.get().queryByDynamicId(item.getXwweeklyid());
				for (OfficeCommentDALEx comment : comments) {
					messagetypes = new int[] { 13 };
					MessageDALEx.get().deleteMessageByEntityid(messagetypes, comment.getXwcommentid());
				}
			}
			// Only the weekly named by the message loses its row here; the other weeklies found
			// through the shared id lose only their messages.
			WeeklyDALEx.get().deleteById(message.getEntityid());
		}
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
