/*
 * Fetches one page of the workflow list and mirrors it into the local WorkflowItemDALEx store.
 * request builds the body with createArgs, posts it under the last stored account and session, and
 * hands the reply to the inherited handleResponse. The listener it passes writes the parsed items
 * to the store in onSuccess. request returns the value handleResponse gives back, not the raw
 * reply.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowTypeParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowTypeEntity extends ResponseEntity {

    public WorkflowTypeParams response_params;

    public OnResponseListener response = null;


    public String request(int pageindex, int pagesize, String flowname, String status) {
        String method = CrmAppContext.Api.API_Workflow_List;

        String resultOfRequest = null;
        String account = CrmAppContext.getInstance().getLastAccount();
        String sessionString = CrmAppContext.getInstance().getLastSession();

        try {
            String args = createArgs(pageindex, pagesize, flowname, status);
            resultOfRequest = HttpUtil.interactPostWithServer(method, args, UUID.fromString(sessionString), account, "");
            //缓存下数据
            resultOfRequest = handleResponse(resultOfRequest, new OnResponseListener() {
                @Override
                public void onTimeout() {
                }

                @Override
                public void onSuccess(String resultOfRequest, ResponseEntity responsedata) {
                    WorkflowTypeEntity response = (WorkflowTypeEntity) responsedata;
                    // Clearing sits inside this null guard, so a reply with no items leaves the
                    // existing cache untouched even for page 1.
                    if (response.response_params != null && response.response_params.data != null && response.response_params.data.getItems() != null) {
                            // The first page replaces the whole cache; later pages add to it.
                            if (pageindex == 1) {
                                WorkflowItemDALEx.get().cleanItem();
                            }
                            WorkflowItemDALEx.get().save(response.response_params.data.getItems());
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultOfRequest;
    }

    /**
     * usernumber and enterprise are read from CrmAppContext at call time, so the body follows
     * whichever account was last stored. A null flowname or status is left out of the body,
     * because JSONObject.put drops a key whose value is null. The fixed systemcode is the same one
     * WorkflowCommitParams carries.
     */
    public String createArgs(int pageindex, int pagesize, String flowname, String status) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("usernumber", CrmAppContext.getInstance().getLastAccount());
            jb.put("enterprise", CrmAppContext.getInstance().getEnterpriseNumber());
            jb.put("systemcode", "SYS00011");
            jb.put("pageindex", pageindex);
            jb.put("pagesize", pagesize);
            jb.put("flowname", flowname);
            jb.put("status", status);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jb.toString();
    }


}
