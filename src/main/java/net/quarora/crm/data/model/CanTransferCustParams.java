/*
 * Pairs an array of CanTransferCustDetail entries with a separate array of customer id strings;
 * the setters store the given arrays as they are.
 */
package net.quarora.crm.data.model;

public class CanTransferCustParams {

    private CanTransferCustDetail[] detail;
    private String[] custids;

    public CanTransferCustDetail[] getDetail() {
        return detail;
    }

    public void setDetail(CanTransferCustDetail[] detail) {
        this.detail = detail;
    }

    public String[] getCustids() {
        return custids;
    }

    public void setCustids(String[] custids) {
        this.custids = custids;
    }
}
