/*
 * Keeps a list of the filters that currently hold a value and shows one label per entry in a
 * horizontal strip. Bus events add, replace or drop entries by filter id, and a full list submit
 * rebuilds the list. Tapping a label removes that entry locally and then reports it as cancelled
 * on the bus. After every change refresh() redraws the adapter and hides the strip when the list
 * is empty.
 */
package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.widget.HorizontalListView;

/**
 * Strip under the tab bar with one label per filter that has a value; tapping a label removes
 * that filter. It is gone while no filter is set.
 */
public class FilterLabelScrollBar extends HorizontalListView implements IFilterEvent {

    private String eventId = UUID.randomUUID().toString();
    private FilterEventBus eventBus;
    /**
     * Backing list of the adapter; entries are kept unique by filter id by onSubmit, and every
     * entry has a non-empty value.
     */
    private List<IFilterModel> models = new ArrayList<IFilterModel>();
    private ScrollBarAdapter adapter = new ScrollBarAdapter();

    public FilterLabelScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setVisibility(View.GONE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The model is taken by its adapter position and the strip is redrawn before the
                // cancel goes out, so the label is already gone when listeners react.
                IFilterModel model = models.remove(position);
                refresh();
                if (eventBus != null) {
                    eventBus.onCancel(eventId, model);
                }
            }
        });
    }

    /**
     * Leaves the previous bus before joining the new one, so the strip never listens on two buses
     * at once; it is inert until this is called.
     */
    public void setBusid(String busid) {
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
    }

    /**
     * Visibility follows the list: for example, removing the last of one entry leaves zero and the
     * strip becomes GONE.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        setVisibility(models.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares by filter id rather than identity, so a newer model object for the same filter
     * still removes the old entry; every match is removed.
     */
    private void remove(IFilterModel model) {
        Iterator<IFilterModel> it = models.iterator();
        while (it.hasNext()) {
            if (it.next().getFilterId().equals(model.getFilterId())) {
                it.remove();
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

    /**
     * A filter whose value was emptied leaves the strip; otherwise it replaces the entry with its
     * id or is appended.
     */
    @Override
    public void onSubmit(IFilterModel model) {
        // The index of an existing entry with the same id is found first so a new value replaces
        // that entry in place and keeps the label's position.
        int index = -1;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getFilterId().equals(model.getFilterId())) {
                index = i;
                break;
            }
        }
        // An emptied value removes the entry even if it was never found, so a
        // cancelled-by-emptying filter never stays as a label with no text.
        if (TextUtils.isEmpty(model.getValue())) {
            remove(model);
        } else if (index >= 0) {
            models.set(index, model);
        } else {
            models.add(model);
        }
        refresh();
    }

    /**
     * Replaces the whole list with the confirmed filters, dropping those without a value; for
     * example, three filters of which one is empty give two labels.
     */
    @Override
    public void onSubmit(List<IFilterModel> filters) {
        models.clear();
        for (IFilterModel model : filters) {
            if (!TextUtils.isEmpty(model.getValue())) {
                models.add(model);
            }
        }
        refresh();
    }

    @Override
    public void onCancel() {
        models.clear();
        refresh();
    }

    /**
     * Same id-based removal as an emptied submit, driven by another view's cancel.
     */
    @Override
    public void onCancel(IFilterModel model) {
        remove(model);
        refresh();
    }

    class ScrollBarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public IFilterModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because entries have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_filterlabel_scrollbar, null);
                holder = new Holder();
                holder.label = (TextView) convertView.findViewById(R.id.item_flb_scroll_label);
                holder.text = (TextView) convertView.findViewById(R.id.item_flb_scroll_itemname);
                holder.cancel = (ImageView) convertView.findViewById(R.id.item_flb_scroll_cancel);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            IFilterModel model = getItem(position);
            // Models that are not AbstractFilterModel have no label field, so their filter id is
            // shown instead.
            String label = model instanceof AbstractFilterModel ? ((AbstractFilterModel) model).label : model.getFilterId();
            holder.label.setText(label);
            // Shows the display text when there is one and falls back to the raw value, as for
            // typed filters whose text may be unset.
            holder.text.setText(TextUtils.isEmpty(model.getTextValue()) ? model.getValue() : model.getTextValue());
            holder.cancel.setVisibility(View.VISIBLE);
            return convertView;
        }

        class Holder {
            TextView label;
            TextView text;
            ImageView cancel;
        }
    }
}
