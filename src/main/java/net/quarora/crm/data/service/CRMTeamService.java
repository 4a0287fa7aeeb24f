/*
 * Wraps the team-messaging requests: fetching a team's message list, offline lists, team details,
 * new teams and photos, and updating message status. Each method creates a new request entity,
 * forwards its arguments and returns the String result, and the class keeps no state. Both
 * updateGetStatus overloads call UpdateMessageStatusEntity with the same leading 0. A single-id
 * call is therefore the same request as a batch call with a one-element list.
 */
package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.entity.crmteam.CRMTeamDownloadPhotoEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamInfoEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamListInfoEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamNewEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamOffLineEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamUpdateStatusEntity;
import net.quarora.crm.data.entity.crmteam.ReceiverCRMTeamEntity;
import net.quarora.crm.data.entity.tipmessage.UpdateMessageStatusEntity;

public class CRMTeamService {

    //获取CRM小组消息列表
    public String crmteamListInfo(String xwcrmteamid,String xwsendertime) {
        CRMTeamListInfoEntity entity = new CRMTeamListInfoEntity();
        return entity.request(xwcrmteamid,xwsendertime);
    }

    //获取CRM小组离线列表
    public String crmteamOffLine() {
        CRMTeamOffLineEntity entity = new CRMTeamOffLineEntity();
        return entity.request();

    }

    //修改离线消息状态
    public String crmteamOffLineUpdateStatus(String[] xwcrmteamids) {
        // Offline status changes take an array of team ids, while the tip-message overloads below
        // take a List.
        CRMTeamUpdateStatusEntity entity = new CRMTeamUpdateStatusEntity();
        return entity.request(xwcrmteamids);

    }

    public String receiverCRMTeam(String xwcrmteamid,String xwcreatetime){
        ReceiverCRMTeamEntity entity = new ReceiverCRMTeamEntity();
        return entity.request(xwcrmteamid,xwcreatetime);
    }

    public String crmteamInfo(String crmteamid) {
        CRMTeamInfoEntity entity = new CRMTeamInfoEntity();
        return entity.request(crmteamid);

    }

    public String crmteamNew(String crmteamid) {
        CRMTeamNewEntity entity = new CRMTeamNewEntity();
        return entity.request(crmteamid);

    }

    public String crmteamDownloadPhoto(String xwcrmteamid,String xwindex) {
        CRMTeamDownloadPhotoEntity entity = new CRMTeamDownloadPhotoEntity();
        return entity.request(xwcrmteamid,xwindex);
    }

    //处理消息状态
    public String updateGetStatus(String xwtipmessageid) {
        // Wrapping the one id in a new list lets the single call reuse the batch request; for
        // example, "42" becomes the list ["42"].
        List<String> id = new ArrayList<String>();
        id.add(xwtipmessageid);
        UpdateMessageStatusEntity entity = new UpdateMessageStatusEntity();
        return entity.request(0, id);
    }

    //批量处理消息状态
    public String updateGetStatus(List<String> tipmessageids) {
        // The caller's list goes straight through, so an empty or null list is not caught here.
        UpdateMessageStatusEntity entity = new UpdateMessageStatusEntity();
        return entity.request(0, tipmessageids);
    }
}
