/*
 * The panel of filter conditions that a button opens. Subclasses fill filters, container and items
 * in resetView, which the constructor already calls. Submit gathers the models that have a
 * non-empty value and sends them on the bus. It then sends a button event with this view's id and
 * false, which unselects the button and makes the container hide the panel. Reset rebuilds the
 * rows, gives them the bus again and sends a general cancel to the others.
 */
package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;

/**
 * The filter panel: one FilterLabelItemView per filter model (built by the subclass in resetView),
 * a reset and a confirm button. Confirming sends the filters that have a value and closes the
 * panel; resetting rebuilds the models and cancels all filters.
 */
public abstract class FilterLabelConditionView extends LinearLayout implements IFilterEvent, View.OnClickListener {

    protected List<IFilterModel> filters = new ArrayList<IFilterModel>();
    protected LinearLayout container;
    /**
     * Keyed by each model's filter id, which onCancel(model) uses to find the row.
     */
    protected Map<String, FilterLabelItemView> items = new HashMap<String, FilterLabelItemView>();
    protected FilterEventBus eventBus;
    protected String eventId = UUID.randomUUID().toString();

    private String viewId = UUID.randomUUID().toString();

    public FilterLabelConditionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_filterlabel_condition, this);
        container = (LinearLayout) findViewById(R.id.flb_condition_container);
        findViewById(R.id.flb_condition_reset).setOnClickListener(this);
        findViewById(R.id.flb_condition_submit).setOnClickListener(this);
        // This runs before the subclass constructor body, so resetView cannot rely on subclass
        // fields that are set there.
        resetView();
    }

    /**
     * Fills filters, container and items anew.
     */
    public abstract void resetView();

    public String getViewId() {
        return viewId;
    }

    public void setBusid(String busid) {
        // The old bus is left so the panel answers only one busid.
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
        // Rows built in resetView before any bus was set receive it here.
        for (FilterLabelItemView item : items.values()) {
            item.setEventBus(eventBus);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flb_condition_reset) {
            // The new rows have no bus yet, so it is handed to them again before the cancel goes
            // out.
            resetView();
            if (eventBus != null) {
                for (FilterLabelItemView item : items.values()) {
                    item.setEventBus(eventBus);
                }
                // The sender is skipped, so this view's own onCancel does not run; its rows are
                // already fresh.
                eventBus.onCancel(eventId);
            }
        } else if (id == R.id.flb_condition_submit) {
            List<IFilterModel> selected = new ArrayList<IFilterModel>();
            for (IFilterModel model : filters) {
                // A model with a null or empty value is left out. If none is filled, an empty list
                // is still sent.
                if (!TextUtils.isEmpty(model.getValue())) {
                    selected.add(model);
                }
            }
            if (eventBus != null) {
                eventBus.onSubmit(eventId, selected);
                // Sent after the submit: the button unselects and the container hides the view
                // with this id.
                eventBus.onButtonEvent(eventId, viewId, false);
            }
        }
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
     * Filters cleared elsewhere (a list's clearFilter) are emptied here too.
     */
    @Override
    public void onCancel() {
        // Empties every row, keeping the panel in step with the filters that were cleared.
        for (FilterLabelItemView item : items.values()) {
            item.clear();
        }
    }

    /**
     * A filter removed from the strip is emptied in its item.
     */
    @Override
    public void onCancel(IFilterModel model) {
        FilterLabelItemView item = items.get(model.getFilterId());
        if (item != null) {
            item.clear();
        }
    }
}
