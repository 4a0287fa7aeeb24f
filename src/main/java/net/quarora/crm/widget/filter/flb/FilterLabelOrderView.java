package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.widget.filter.workflow.FilterOrderView;

/**
 * The sort picker of the customer and business lists: the workflow FilterOrderView bound to the
 * filter bus. Its two choices send an order model (latest activity or latest creation) to the
 * lists and close the view.
 */
public class FilterLabelOrderView extends FilterOrderView implements IFilterEvent {

    private static final String LAST_ONLIVE = "最近活动";

    private String eventId = UUID.randomUUID().toString();
    private String viewId = UUID.randomUUID().toString();
    private FilterEventBus eventBus;

    private TextView txt_update, txt_create;
    private int selectedColor, unSelectedColor;

    public FilterLabelOrderView(Context context) {
        super(context);
        txt_update = (TextView) findViewById(R.id.filter_order_updatetxt);
        txt_create = (TextView) findViewById(R.id.filter_order_createtxt);
        txt_update.setText(LAST_ONLIVE);
        txt_create.setText(LAST_CREATE);
        selectedColor = context.getResources().getColor(R.color.blue);
        unSelectedColor = context.getResources().getColor(R.color.gray_font_2);

        setEvent(new Event() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit() {
                // Without a bus the choice is dropped.
                if (eventBus == null) return;
                // Every sort type other than LAST_CREATE, including LAST_MODIFY, sorts by
                // "xwonlive". The filter id is the column that toSql orders by.
                IFilterModel model = LAST_CREATE.equals(getSortType())
                        ? new OrderModel(getContext(), "xwcreatetime", LAST_CREATE)
                        : new OrderModel(getContext(), "xwonlive", LAST_ONLIVE);
                // Sends the order first, then closes this view by its own viewId.
                eventBus.onOrderEvent(eventId, model);
                eventBus.onButtonEvent(eventId, viewId, false);
            }
        });
    }

    public String getViewId() {
        return viewId;
    }

    public void setBusid(String busid) {
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void onButtonEvent(String buttonid, boolean selected) {
    }

    @Override
    public void onViewShow(String viewid, boolean show) {
    }

    @Override
    public void onOrderEvent(IFilterModel model) {
    }

    @Override
    public void onSubmit(IFilterModel model) {
    }

    @Override
    public void onSubmit(List<IFilterModel> models) {
    }

    /**
     * The lists go back to their default order, so the picker shows the default again.
     */
    @Override
    public void onCancel() {
        // LAST_MODIFY maps to the "xwonlive" order on submit, so the update choice is coloured as
        // selected.
        setSortType(LAST_MODIFY);
        txt_update.setTextColor(selectedColor);
        txt_create.setTextColor(unSelectedColor);
    }

    @Override
    public void onCancel(IFilterModel model) {
    }

    /**
     * Newest first by the given time column, as the lists sort (datetime() of the stored text).
     */
    static class OrderModel extends AbstractFilterModel {
        private static final long serialVersionUID = 1L;

        OrderModel(Context context, String filterId, String label) {
            super(context, filterId, InputMode.Select, label);
        }

        @Override
        public String toSql() {
            // Ignores value, so this is never "". For example, "xwcreatetime" gives
            // "datetime(xwcreatetime) desc".
            return "datetime(" + filterid + ") desc";
        }
    }
}
