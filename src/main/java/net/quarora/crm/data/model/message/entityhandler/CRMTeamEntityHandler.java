/*
 * Handles customer team messages by making sure the matching notice is stored. updateEntity
 * returns "200" when a notice with the message's entity id already exists, and otherwise returns
 * whatever NoticeService.noticeNew returns for that id. updateEntityDetail always reports false,
 * and handleResponse does nothing.
 */
package net.quarora.crm.data.model.message.entityhandler;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.NoticeMessage;
import net.quarora.crm.data.service.NoticeService;

import org.json.JSONArray;
import org.json.JSONException;

public class CRMTeamEntityHandler extends AbstractEntityHandler {

    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new NoticeMessage(dalex);
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        // 客户团队
        String entityid = dalex.getEntityid();
        return !NoticeDALEx.get().isExist(entityid) ? new NoticeService().noticeNew(entityid) : "200";

    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {

    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        return false;
    }

}
