package net.quarora.crm.widget.filter.flb;

import java.util.List;

/**
 * A listener on a FilterEventBus. The bus hands each event to every listener but the one that
 * sent it (told apart by getEventId).
 */
public interface IFilterEvent {

    /**
     * Must be unique per sender; the bus compares it to skip the sender. A panel's items share the
     * panel's id.
     */
    String getEventId();

    /**
     * A filter button was selected or unselected; buttonid is the id of the view it shows ("" for
     * all).
     */
    void onButtonEvent(String buttonid, boolean selected);

    /**
     * The filter panel showed or hid the view viewid.
     */
    void onViewShow(String viewid, boolean show);

    /**
     * A sort order was chosen.
     */
    void onOrderEvent(IFilterModel model);

    /**
     * One filter got a value; lists keep it and query when the panel closes.
     */
    void onSubmit(IFilterModel model);

    /**
     * The panel was confirmed with these filters.
     */
    void onSubmit(List<IFilterModel> models);

    /**
     * All filters were cleared.
     */
    void onCancel();

    /**
     * One filter was removed.
     */
    void onCancel(IFilterModel model);
}
