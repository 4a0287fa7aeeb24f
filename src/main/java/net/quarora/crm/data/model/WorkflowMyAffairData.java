/*
 * Holds an array of case summaries, Items, together with a separate TotalItems count. Item carries
 * many of the same case fields as WorkflowDetailData.CaseInfo, such as caseid, itemid, flowid and
 * choiceitems. Its fields sit behind getters and setters that have no logic of their own.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

public class WorkflowMyAffairData  {

    private Item[] Items;
    /**
     * Set independently of Items; nothing here ties it to Items.length.
     */
    private int TotalItems;

    public Item[] getItems() {
        return Items;
    }

    public void setItems(Item[] items) {
        this.Items = items;
    }

    public int getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(int totalItems) {
        this.TotalItems = totalItems;
    }

    /**
     * A non-static inner class, so each Item created with new is tied to an enclosing
     * WorkflowMyAffairData.
     */
    public class Item implements Serializable {
        private static final long serialVersionUID = -4341555152552112034L;
        private String caseid;

        private int itemid;

        private String flowid;

        private String flowname;

        private String creator;

        private String creatorname;

        private String createtime;

        private String handleuserid;

        private String handleusername;

        private String handletime;

        private String stepname;

        private int stepstatus;

        private int status;

        private String appid;

        private String bizid1;

        private String bizid2;

        /**
         * Kept as a String; CaseInfo.getHandlers and getChoiceItems parse a field of the same name
         * as a JSON array of objects.
         */
        private String choiceitems;

        private String sendtime;

        private String serialnumber;

        public String getCaseid() {
            return caseid;
        }

        public void setCaseid(String caseid) {
            this.caseid = caseid;
        }

        public int getItemid() {
            return itemid;
        }

        public void setItemid(int itemid) {
            this.itemid = itemid;
        }

        public String getFlowid() {
            return flowid;
        }

        public void setFlowid(String flowid) {
            this.flowid = flowid;
        }

        /**
         * The accessor names differ from the field: getFlowName and setFlowName use flowname.
         */
        public String getFlowName() {
            return flowname;
        }

        public void setFlowName(String flowname) {
            this.flowname = flowname;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getCreatorname() {
            return creatorname;
        }

        public void setCreatorname(String creatorname) {
            this.creatorname = creatorname;
        }

        /**
         * getCreatortime and setCreatortimer read and write createtime, although their names do
         * not match the field.
         */
        public String getCreatortime() {
            return createtime;
        }

        public void setCreatortimer(String creatortime) {
            this.createtime = creatortime;
        }

        public String getHandleuserid() {
            return handleuserid;
        }

        public void setHandleuserid(String handleuserid) {
            this.handleuserid = handleuserid;
        }

        public String getHandleusername() {
            return handleusername;
        }

        public void setHandleusername(String handleusername) {
            this.handleusername = handleusername;
        }

        public String getHandletime() {
            return handletime;
        }

        public void setHandletime(String handletime) {
            this.handletime = handletime;
        }

        public String getStepname() {
            return stepname;
        }

        public void setStepname(String stepname) {
            this.stepname = stepname;
        }

        public int getStepstatus() {
            return stepstatus;
        }

        public void setStepstatus(int stepstatus) {
            this.stepstatus = stepstatus;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getBizid1() {
            return bizid1;
        }

        public void setBizid1(String bizid1) {
            this.bizid1 = bizid1;
        }

        public String getBizid2() {
            return bizid2;
        }

        public void setBizid2(String bizid2) {
            this.bizid2 = bizid2;
        }

        public String getChoiceitems() {
            return choiceitems;
        }

        public void setChoiceitems(String choiceitems) {
            this.choiceitems = choiceitems;
        }

        public String getSendtime() {
            return sendtime;
        }

        public void setSendtime(String sendtime) {
            this.sendtime = sendtime;
        }

        public String getSerialnumber() {
            return serialnumber;
        }

        public void setSerialnumber(String serialnumber) {
            this.serialnumber = serialnumber;
        }

    }
}
