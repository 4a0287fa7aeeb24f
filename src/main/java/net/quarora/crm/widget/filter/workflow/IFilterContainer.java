/*
 * Declares two callbacks, for when a container's view is shown and when it is dismissed.
 */
package net.quarora.crm.widget.filter.workflow;

public interface IFilterContainer {
    void onShowView();
    void onDismissView();
}
