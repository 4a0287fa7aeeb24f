package net.quarora.crm.data.model;

import net.quarora.crm.data.dalex.WorkflowItemDALEx;

/**
 * Holds one page of the workflow types the user may start, along with TotalItems, the overall
 * count across pages.
 */
public class WorkflowTypeData {

    /**
     * Items may hold fewer than TotalItems; comparing the two tells whether more pages remain.
     */
    private WorkflowItemDALEx[] Items;
    private int TotalItems;

    public WorkflowItemDALEx[] getItems() {
        return Items;
    }

    public void setItems(WorkflowItemDALEx[] items) {
        this.Items = items;
    }

    public int getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(int totalItems) {
        this.TotalItems = totalItems;
    }
}
