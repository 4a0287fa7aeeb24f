/*
 * Serializable set of values for a workflow submission. usernumber and enterprise are read from
 * CrmAppContext when the object is constructed, and systemcode is the same fixed code
 * WorkflowTypeEntity sends.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

import net.quarora.crm.base.CrmAppContext;

public class WorkflowCommitParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public String usernumber = CrmAppContext.getInstance().getLastAccount();
    /**
     * Integer.valueOf throws NumberFormatException during construction if the stored enterprise
     * number is not numeric.
     */
    public int enterprise = Integer.valueOf(CrmAppContext.getInstance().getEnterpriseNumber());
    public String systemcode = "SYS00011";
    public String flowid;
    public String appid;
    public String caseid;
    public int itemid;
    public String stepname;
    public String flowname;
    public String handeruserid;
    public String handerusername;
    public String remark;
    public String choice;
    public String submitdata;
    public String bizid1;
    public String bizid2;
}
