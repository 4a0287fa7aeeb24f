/*
 * Flattens a case header, a chosen option and a pre-commit reply into one submission record, then
 * renders it as a JSONObject. The constructor copies from WorkflowDetailData.CaseInfo,
 * WorkflowDetailData.ChoiceItem and WorkflowPreCommitParams.nextstepinfo. toJSONObject reads only
 * the fields that result.
 */
package net.quarora.crm.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkflowInfoModel {

    /**
     * 对应的流程名称
     */
    public String flowname;
    /**
     * 对应的流程唯一标识
     */
    public String flowid;
    /**
     * 流程step名
     */
    public String stepname;
    /**
     * 流程状态
     */
    public String stepstatus;

    public int itemid;
    public int status;
    public String caseid;
    public String handletime;

    public String handleuserid;
    public String handleusername;

    public String bizid1;
    /**
     * 1 when nextstepinfo.IsFree is true, else 0; it stays 0 when no pre-commit info is given.
     */
    public int isfree;
    public WorkflowPreCommitParams.Info.User[] nextstepuser;

    public String choice;
    /**
     * Names of the chosen option's DataItems, in their order; null when the option has no
     * DataItems.
     */
    public String[] showcontrolkey;
    public int selecttype;// 对应 SelectType 字段：true 为 1，false 为 0



    /**
     * Nothing is copied when the case has no CaseInfo, so every field keeps its default. The
     * choice item and the pre-commit reply may each be null.
     */
    public WorkflowInfoModel(WorkflowDetailData workflowDetailData, WorkflowDetailData.ChoiceItem choiceItem, WorkflowPreCommitParams mWorkflowPreCommitParams){
        if (workflowDetailData.getCaseInfo() != null) {
            flowid = workflowDetailData.getCaseInfo().flowid;
            flowname = workflowDetailData.getCaseInfo().flowname;
            stepname = workflowDetailData.getCaseInfo().stepname;

            itemid = workflowDetailData.getCaseInfo().itemid;
            status = workflowDetailData.getCaseInfo().status;
            caseid = workflowDetailData.getCaseInfo().caseid;
            handletime = workflowDetailData.getCaseInfo().handletime;
            handleuserid = workflowDetailData.getCaseInfo().handleuserid;
            handleusername = workflowDetailData.getCaseInfo().handleusername;
            bizid1 = workflowDetailData.getCaseInfo().bizid1;
            if (null != mWorkflowPreCommitParams
                    && mWorkflowPreCommitParams.nextstepinfo != null) {

                isfree = mWorkflowPreCommitParams.nextstepinfo.IsFree ? 1 : 0;
                nextstepuser = mWorkflowPreCommitParams.nextstepinfo.Users;
                selecttype = mWorkflowPreCommitParams.nextstepinfo.SelectType ? 1 : 0;
                // When the next step is neither free nor selectable and the server sent an empty
                // user array, the users are cleared to null. A null array is left as it is.
                if (!mWorkflowPreCommitParams.nextstepinfo.IsFree
                        && !mWorkflowPreCommitParams.nextstepinfo.SelectType) {
                    if (null != mWorkflowPreCommitParams.nextstepinfo.Users
                            && mWorkflowPreCommitParams.nextstepinfo.Users.length == 0) {
                        nextstepuser = null;
                    }
                }
            }
            if (choiceItem != null) {
                choice = choiceItem.Name;
                if (choiceItem.DataItems != null
                        && choiceItem.DataItems.length != 0) {
                    showcontrolkey = new String[choiceItem.DataItems.length];
                    for (int j = 0; j < choiceItem.DataItems.length; j++) {
                        showcontrolkey[j] = choiceItem.DataItems[j].Name;
                    }
                }
            }
        }
    }

    /**
     * Puts each field under its lowercase name. org.json drops a key whose value is null, so unset
     * strings are left out rather than written as null; stepstatus, which the constructor never
     * assigns, is one of them. Failures are printed and the partly filled object is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject jb = new JSONObject();
        try {
            jb.put("flowid", flowid);
            jb.put("flowname", flowname);
            jb.put("stepname", stepname);
            jb.put("stepstatus", stepstatus);
            jb.put("status", status);
            jb.put("caseid", caseid);
            jb.put("handletime", handletime);
            jb.put("handleuserid", handleuserid);
            jb.put("handleusername", handleusername);
            jb.put("bizid1", bizid1);
            jb.put("choice", choice);
            jb.put("itemid", itemid);
            jb.put("selecttype", selecttype);
            JSONArray showKey = new JSONArray();
            // showcontrolkey and nextstepuser are always present, as empty arrays when unset.
            if (showcontrolkey != null) {
                for (String key : showcontrolkey) {
                    showKey.put(key);
                }
            }
            jb.put("showcontrolkey", showKey);
            JSONArray nextstepuserJay = new JSONArray();
            if (nextstepuser != null) {
                // Only each user's userid is sent, so a step with two users yields an array of two
                // id strings.
                for (WorkflowPreCommitParams.Info.User user : nextstepuser) {
                    nextstepuserJay.put(user.userid);
                }
            }
            jb.put("nextstepuser", nextstepuserJay);
            jb.put("isfree", isfree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb;
    }
}
