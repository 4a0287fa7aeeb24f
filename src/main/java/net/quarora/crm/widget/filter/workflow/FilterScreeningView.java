/*
 * A drop-down, two-pane filter panel: the left list shows filter items and the right list shows
 * the chosen item's options under a header row with a catch-all checkbox. Choosing an item rebinds
 * the option adapter to that item's own option list. Ticking an option clears its siblings first,
 * so each item keeps at most one selected option, and ticking the header clears them all.
 * OptionAdapter reports through DataObserver whether any option is selected, which keeps the
 * header checkbox and the left-hand markers in step. Submit, reset and backdrop taps go out
 * through Event.
 */
package net.quarora.crm.widget.filter.workflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;

public class FilterScreeningView extends LinearLayout implements View.OnClickListener, IFilterContainer {

    private Event event;

    private View alphaView;
    private LinearLayout root;
    private LinearLayout btn_reset, btn_submit;
    private ListView itemListview, optionListview;

    private ItemAdapter itemAdapter;
    private OptionAdapter optionAdapter;

    /**
     * The same list instance is handed to ItemAdapter, so replaceItems fills it in place rather
     * than reassigning it.
     */
    private List<IFilterItem> items = new ArrayList<IFilterItem>();

    /**
     * Position of the item last tapped in the left list, exposed to the caller through the getter
     * and setter.
     */
    private int selectedItemIndex = 0;

    public FilterScreeningView(Context context) {
        super(context);
        init(context);
    }

    Animation anim_alpha_in, anim_alpha_out, anim_translate_topin, anim_translate_topout;

    public FilterScreeningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onShowView() {
        root.startAnimation(anim_translate_topin);
    }

    @Override
    public void onDismissView() {
        root.startAnimation(anim_translate_topout);
    }

    /**
     * Redraws both lists. The option notify also calls the observer, which updates the header
     * checkbox.
     */
    public void refreshScreeningView() {
        optionAdapter.notifyDataSetChanged();
        itemAdapter.notifyDataSetInvalidated();
    }

    /**
     * Header checkbox, checked when the current item has no selected option. onDataNotEmpty makes
     * it clickable, and its own listener makes it unclickable again once it becomes checked.
     */
    CheckBox unlimitCb;

    private void init(Context context) {
        //init translate anim
        anim_alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_in);
        anim_alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_out);
        anim_translate_topin = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topin);
        anim_translate_topout = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topout);


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_filter_screening, this);
        alphaView = findViewById(R.id.filter_screening_alphaview);
        root = (LinearLayout) findViewById(R.id.filter_screening_root);
        btn_reset = (LinearLayout) findViewById(R.id.filter_screening_reset);
        btn_submit = (LinearLayout) findViewById(R.id.filter_screening_submit);

        itemListview = (ListView) findViewById(R.id.filter_item_list);
        optionListview = (ListView) findViewById(R.id.filter_option_list);
        itemAdapter = new ItemAdapter(items);
        // Starts with no option list; getCount and unlimited treat null as empty until an item is
        // tapped or replaceItems runs.
        optionAdapter = new OptionAdapter(getContext(), null);
        itemListview.setAdapter(itemAdapter);

        itemListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The left list has no header, so position indexes items directly.
                itemAdapter.setSelectedItem(position);
                optionAdapter.setOptions(itemAdapter.getItem(position).getOptions());
                selectedItemIndex = position;

                // Syncs the header with the newly shown item: it is checked when none of that
                // item's options is selected.
                if (optionAdapter.unlimited()) {
                    unlimitCb.setChecked(true);
                } else {
                    unlimitCb.setChecked(false);
                }
                optionAdapter.notifyDataSetChanged();
                itemAdapter.notifyDataSetChanged();
            }
        });

        View headView = inflater.inflate(R.layout.item_filter_option, null);
        TextView name = (TextView) headView.findViewById(R.id.item_filter_name);
        // A tap on the header row is forwarded only while the checkbox is clickable, so the
        // checked box of an item with no selection is not toggled off.
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (unlimitCb.isClickable())
                    unlimitCb.performClick();
            }
        });
        unlimitCb = (CheckBox) headView.findViewById(R.id.item_filter_cb);
        // Set before the listener is attached. unlimited() is true for the null option list, and
        // firing the listener now would run clearSelects, which iterates options without a null
        // check.
        unlimitCb.setChecked(optionAdapter.unlimited());
        unlimitCb.setClickable(false);
        unlimitCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only the checked transition acts: it clears every option of the current item,
                // redraws and locks the box until an option is selected again. Unchecking is done
                // from code, as in onDataNotEmpty, and needs nothing here.
                if (isChecked) {
                    optionAdapter.clearSelects();
                    optionAdapter.notifyDataSetChanged();
                    unlimitCb.setClickable(false);
                }
            }
        });

        name.setText("不限");
        // Must be set before any notifyDataSetChanged on the option adapter, because the override
        // calls the observer without a null check.
        optionAdapter.setObserver(new DataObserver() {

            @Override
            public void onDataNotEmpty() {
                unlimitCb.setChecked(false);
                unlimitCb.setClickable(true);
                itemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDataEmpty() {
                unlimitCb.setChecked(true);
                itemAdapter.notifyDataSetChanged();
            }
        });
        // The header takes ListView position 0, but option rows handle their own clicks, so
        // adapter positions need no offset.
        optionListview.addHeaderView(headView);
        optionListview.setAdapter(optionAdapter);

        btn_submit.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        alphaView.setOnClickListener(this);
    }

    /**
     * Copies the given items into the existing list, selects the first item and shows its options.
     * An empty list throws IndexOutOfBoundsException at items.get(0).
     */
    public void replaceItems(List<IFilterItem> items) {
        this.items.clear();
        this.items.addAll(items);
        itemAdapter.setSelectedItem(0);
        itemAdapter.notifyDataSetChanged();
        optionAdapter.setOptions(items.get(0).getOptions());
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the selected options of every item, in item order, into a new list.
     */
    public List<IFilterOption> getSelectedOptions() {
        List<IFilterOption> result = new ArrayList<IFilterOption>();
        for (IFilterItem item : items) {
            result.addAll(item.getSelectedOptions());
        }
        return result;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_screening_alphaview:
                // A backdrop tap hides the panel and still submits the current choices.
                setVisibility(View.GONE);
                onDismissView();
                if (event != null) {
                    event.onSubmit();
                }
                break;
            // Reset only tells the caller through onCancel; no selections are cleared here.
            case R.id.filter_screening_reset:
                if (event != null) {
                    event.onCancel();
                }
                break;
            case R.id.filter_screening_submit:
                if (event != null) {
                    event.onSubmit();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Left-hand adapter. It draws the row at selectedItem with the highlight background and every
     * other row with the plain one, and shows the sign icon on items that have a selected option.
     * Callers set selectedItem and then notify.
     */
    @SuppressLint("NewApi")
    class ItemAdapter extends BaseAdapter {
        List<IFilterItem> items;
        int selectedItem = 0;
        Drawable selectedBg, normalBg;

        public ItemAdapter(List<IFilterItem> items) {
            super();
            this.items = items;
            Resources res = getContext().getResources();
            selectedBg = res.getDrawable(R.drawable.selector_screening);
            normalBg = res.getDrawable(R.drawable.selector_white);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IFilterItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            TextView name;
            ImageView sign;

            public void init(View view) {
                name = (TextView) view.findViewById(R.id.item_filter_name);
                sign = (ImageView) view.findViewById(R.id.item_filter_sign);
            }

            public void setValue(IFilterItem item) {
                name.setText(item.getItemName());
                sign.setVisibility(item.containSelectedOptions() ? View.VISIBLE : View.GONE);
            }
        }

        @SuppressLint("InflateParams")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_filter_item, null);
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                if (position == selectedItem) {
                    convertView.setBackgroundDrawable(selectedBg);
                } else {
                    convertView.setBackgroundDrawable(normalBg);
                }
            } else {
                if (position == selectedItem) {
                    convertView.setBackground(selectedBg);
                } else {
                    convertView.setBackground(normalBg);
                }
            }
            holder.setValue(getItem(position));
            return convertView;
        }

        public int getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }

    }

    /**
     * Right-hand adapter over one item's option list, swapped by setOptions. The list belongs to
     * that item, so selections made here change the item directly.
     */
    class OptionAdapter extends BaseAdapter {
        List<IFilterOption> options = new ArrayList<IFilterOption>();
        Context context;
        DataObserver observer;

        public OptionAdapter(Context context, List<IFilterOption> models) {
            super();
            this.context = context;
            options = models;
        }

        /**
         * True when the list is null or none of its options is selected; the loop stops at the
         * first selected option.
         */
        public boolean unlimited() {
            boolean unlimit = true;
            if (options != null) {
                for (IFilterOption option : options) {
                    if (option.isSelected()) {
                        unlimit = false;
                        break;
                    }
                }
            }
            return unlimit;
        }

        class ViewHolder {
            RelativeLayout root;
            TextView name;
            CheckBox cb;

            /**
             * Position bound most recently. The click handler reads it at click time, so a
             * recycled row acts on the option it now shows.
             */
            int position;

            public void init(View view) {
                root = (RelativeLayout) view.findViewById(R.id.item_filter_root);
                name = (TextView) view.findViewById(R.id.item_filter_name);
                cb = (CheckBox) view.findViewById(R.id.item_filter_cb);
            }

            public void setValue(final IFilterOption option, final int itemPosition) {
                position = itemPosition;
                name.setText(option.getFilterContent());
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice per item: keep the flipped state, clear all siblings, then
                        // apply it. Example with A selected: tapping B clears A, selects B and
                        // reports not empty; tapping B again leaves nothing selected and reports
                        // empty. The observer is called once by notifyDataSetChanged and once more
                        // below.
                        boolean temp;
                        final IFilterOption option = getItem(position);
                        if (!option.isSelected()) {
                            temp = true;
                        } else {
                            temp = false;
                        }
                        clearSelects();
                        option.setSelected(temp);
                        notifyDataSetChanged();
                        if (unlimited()) {
                            observer.onDataEmpty();
                        } else {
                            observer.onDataNotEmpty();
                        }
                    }
                });
                cb.setChecked(option.isSelected());
                // A tap anywhere on the row acts as a tap on its checkbox.
                root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        cb.performClick();
                    }
                });
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (unlimited()) {
                observer.onDataEmpty();
            } else {
                observer.onDataNotEmpty();
            }
        }

        /**
         * Needs a non-null list; unlike getCount and unlimited it has no null check.
         */
        public void clearSelects() {
            for (IFilterOption option : options) {
                if (option.isSelected()) {
                    option.setSelected(false);
                }
            }
        }

        @Override
        public int getCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public IFilterOption getItem(int position) {
            // Null when no list is set; getCount then returns 0, so the ListView asks for no rows.
            return options == null ? null : options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_option, null);
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setValue(getItem(position), position);
            return convertView;
        }

        public List<IFilterOption> getOptions() {
            return options;
        }

        /**
         * Only swaps the list; the caller must notify afterwards to redraw and update the header.
         */
        public void setOptions(List<IFilterOption> options) {
            this.options = options;
        }

        public DataObserver getObserver() {
            return observer;
        }

        public void setObserver(DataObserver observer) {
            this.observer = observer;
        }

    }

    /**
     * Returns the live list shared with the item adapter, not a copy.
     */
    public List<IFilterItem> getItems() {
        return items;
    }

    /**
     * Callbacks to the owner: onCancel on reset, onSubmit on submit or a backdrop tap.
     */
    public static interface Event {
        public void onCancel();

        public void onSubmit();
    }

    /**
     * Called by OptionAdapter after each redraw and each option click, telling whether the current
     * item has any selected option.
     */
    public static interface DataObserver {
        public void onDataNotEmpty();

        public void onDataEmpty();
    }

    interface OnOptionStateChangeListener {
        void onOptionStateChange(IFilterOption option);
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }
}
