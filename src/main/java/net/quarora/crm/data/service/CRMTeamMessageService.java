package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.CRMTeamDALEx;

/**
 * Holds the team messages in memory, with the oldest first. Both syncUnreadList and loadMore
 * insert at index 0.
 */
public class CRMTeamMessageService {

    public static CRMTeamMessageService service;
    private List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
    private CRMTeamDALEx dao;


    /**
     * Lazy singleton without synchronization. Two threads calling it for the first time at once
     * can each create an instance. The public constructor also allows instances outside this
     * accessor.
     */
    public static CRMTeamMessageService getInstance(){
        if (service == null){
            service = new CRMTeamMessageService();
        }
        return service;
    }

    public CRMTeamMessageService(){
        dao = CRMTeamDALEx.get();
    }

    public int syncUnreadList(){
        List<CRMTeamDALEx> unreadData = dao.queryUnreadMsgs();
        list.addAll(0, unreadData);
        return unreadData.size();
    }

    public boolean isDataListEmpty(){
        return list.isEmpty();
    }

    public int loadMore(){
        // With an empty list, -1 and "" are passed as the starting point instead of a cursor taken
        // from an existing message.
        int index = -1;
        String time = "";
        if(!isDataListEmpty()){
            // Index 0 holds the entry that was prepended most recently, so its index and send time
            // are used as the cursor for the next page.
            CRMTeamDALEx dalex = list.get(0);
            index = dalex.getIndexId();
            time = dalex.getXwsendertime();
        }
        List<CRMTeamDALEx> loadAddList = dao.queryReadMsgs(index, time);
        list.addAll(0, loadAddList);
        return loadAddList.size();
    }


    public List<CRMTeamDALEx> getList() {
        return list;
    }

    /**
     * Replaces the list that later syncUnreadList and loadMore calls prepend into, and that
     * getList returns.
     */
    public void setList(List<CRMTeamDALEx> list) {
        this.list = list;
    }

    public void clearData(){
        list.clear();
    }

}
