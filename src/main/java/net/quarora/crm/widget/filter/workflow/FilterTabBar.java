/*
 * Runs a filter bar with a screening tab and a sort tab, each opening a panel beneath it, plus a
 * scroll bar listing the selected filter options. filterOptions is the one selected list:
 * setFilterItems rebuilds it, option state callbacks add and remove entries, and the scroll bar's
 * adapter reads that same instance, so it is cleared and refilled in place rather than replaced.
 * showMenu and dismissMenu toggle a panel's visibility and its button state, then refreshScrollBar
 * syncs the scroll bar. menuDListener must be set before any submit, cancel, chip click or
 * setFilterItems, since it is called without a null check.
 */
package net.quarora.crm.widget.filter.workflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;

public class FilterTabBar extends LinearLayout implements View.OnClickListener {

    FilterButton btn_order;
    FilterButton btn_screening;

    FilterScrollBar relatedScrollBar;

    LinearLayout filter_tabbar_layout;

    private FilterScreeningView screeningView;
    private FilterOrderView orderView;

    List<IFilterOption> filterOptions;

    OnFilterChangeListener menuDListener;

    /**
     * Keeps filterOptions in step with one option's selection and is attached to every option in
     * setFilterItems. The scroll bar is hidden while the list is empty.
     */
    FilterScreeningView.OnOptionStateChangeListener onOptionStateChangeListener = new FilterScreeningView.OnOptionStateChangeListener() {
        @Override
        public void onOptionStateChange(IFilterOption option) {
            if(option.isSelected()){
                filterOptions.add(option);
            }else {
                filterOptions.remove(option);
            }

            if(filterOptions.size() == 0){
                relatedScrollBar.setVisibility(View.GONE);
            }else {
                relatedScrollBar.setVisibility(View.VISIBLE);
            }

            relatedScrollBar.notifyDataSetChanged();
        }
    };

    public FilterTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_filter_tabbar,this);

        btn_screening = (FilterButton) findViewById(R.id.filter_tabbar_screening);
        btn_order = (FilterButton) findViewById(R.id.filter_tabbar_order);
        relatedScrollBar = (FilterScrollBar) findViewById(R.id.filter_scrollbar);
        filter_tabbar_layout = (LinearLayout) findViewById(R.id.filter_tabbar_layout);
        relatedScrollBar.setOptions(filterOptions);
        relatedScrollBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chips are removed only while the screening panel is open, which is also when
                // refreshScrollBar shows their cancel icons.
                if(screeningView.isShown()){
                    filterOptions.get(position).setSelected(false);
                    refreshScrollBar();
                    screeningView.refreshScreeningView();
                    if(screeningView.getChildCount()==0){
                        // false is passed only here, when the screening view is left with no child
                        // views; every other call passes true.
                        menuDListener.onChange(false);
                    }
                }
            }
        });

        btn_screening.setOnClickListener(this);
        btn_order.setOnClickListener(this);

        // initWindow right after this replaces both instances with the views inside the inflated
        // layout, and all later code works on those.
        screeningView = new FilterScreeningView(getContext());
        orderView = new FilterOrderView(getContext());

        initWindow();

        screeningView.setEvent(new FilterScreeningView.Event() {
            @Override
            public void onSubmit() {
                dismissMenu(screeningView);
                menuDListener.onChange(true);
            }

            @Override
            public void onCancel() {
                IFilterOption option;
                // Always reads index 0, so the loop ends only if each setSelected(false) leads to
                // the option's removal from filterOptions, as onOptionStateChangeListener does.
                while (filterOptions.size() > 0) {
                    option = filterOptions.get(0);
                    option.setSelected(false);
                }
                dismissMenu(screeningView);
                menuDListener.onChange(true);
            }
        });
        orderView.setEvent(new FilterOrderView.Event() {
            @Override
            public void onSubmit() {
                btn_order.setText(orderView.getSortType());
                dismissMenu(orderView);
                menuDListener.onChange(true);
            }

            @Override
            public void onCancel() {
                menuDListener.onChange(true);
            }
        });
        // filterOptions has no initializer, so this branch runs on every construction and gives
        // the scroll bar the list it then shares.
        if(filterOptions == null){
            filterOptions = new ArrayList<IFilterOption>();
            relatedScrollBar.setOptions(filterOptions);
        }
    }

    /**
     * Returns the live list shared with the scroll bar, so changing it changes what the scroll bar
     * shows.
     */
    public List<IFilterOption> getSelectedOptions(){
        return filterOptions;
    }

    private void refreshScrollBar(){
        if(screeningView.isShown()){
            relatedScrollBar.setCancelAble(true);
        }else {
            relatedScrollBar.setCancelAble(false);
        }
        relatedScrollBar.notifyDataSetChanged();
        if(filterOptions.size() == 0){
            relatedScrollBar.setVisibility(GONE);
        }else {
            relatedScrollBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_tabbar_order:
                // && binds tighter than ||, so the panel opens when it is null or not visible and
                // closes otherwise. getVisibility() == 0 below is the VISIBLE check, so opening
                // one panel closes the other.
                if (orderView == null || orderView != null && orderView.getVisibility() != View.VISIBLE) {
                    showMenu(orderView);
                    if (screeningView != null && screeningView.getVisibility() == 0) {
                        dismissMenu(screeningView);
                    }
                } else {
                    dismissMenu(orderView);
                }
                break;
            case R.id.filter_tabbar_screening:
                if (screeningView == null || screeningView != null && screeningView.getVisibility() != View.VISIBLE) {

                    showMenu(screeningView);
                    if (screeningView != null && orderView.getVisibility() == 0) {
                        dismissMenu(orderView);
                    }
                    // Redrawn each time the panel opens, after showMenu has already refreshed the
                    // scroll bar.
                    screeningView.refreshScreeningView();
                }else {
                    dismissMenu(screeningView);
                }

                break;
        }
    }

    private void initWindow() {
        screeningView = (FilterScreeningView) findViewById(R.id.filter_tabbar_screeningView);
        orderView = (FilterOrderView) findViewById(R.id.filter_tabbar_orderView);
    }

    public void showMenu(View view) {
        // Only the two panel ids change button state; any other view is just made visible.
        switch (view.getId()) {
            case R.id.filter_tabbar_orderView:
                btn_order.setSelected(true);
                btn_order.setArrow(true);

                break;
            case R.id.filter_tabbar_screeningView:
                btn_screening.setSelected(true);
                btn_screening.setArrow(true);
                break;
        }
        view.setVisibility(View.VISIBLE);
        refreshScrollBar();
    }

    public void dismissMenu(View view) {
        switch (view.getId()) {
            case R.id.filter_tabbar_orderView:
                btn_order.setSelected(false);
                btn_order.setArrow(false);
                break;
            case R.id.filter_tabbar_screeningView:
                // The screening button stays highlighted after closing while any option is
                // selected, marking an active filter.
                btn_screening.setSelected(!filterOptions.isEmpty());
                btn_screening.setArrow(false);
                break;
        }
        view.setVisibility(View.GONE);
        refreshScrollBar();
    }

    public void dismissAllMenus() {
        dismissMenu(screeningView);
        dismissMenu(orderView);
    }


    public void setFilterItems(List<IFilterItem> items) {
        screeningView.replaceItems(items);
        // Cleared in place rather than replaced because the scroll bar holds this same list.
        filterOptions.clear();
        for(IFilterItem item : items) {
            for(IFilterOption option : item.getOptions()) {
                option.setOnOptionStateChangeListener(onOptionStateChangeListener);
                if(option.isSelected()) {
                    filterOptions.add(option);
                }
            }
        }
        refreshScrollBar();
        screeningView.refreshScreeningView();
        menuDListener.onChange(true);
    }

    public void setSortType(int type) {
        // Only type 1 picks the first label, and any other value picks the second, so
        // setSortType(0) later reads back as getSortType() == 2.
        if(type == 1) {
            orderView.setSortType("最新处理");
        } else {
            orderView.setSortType("最新创建");
        }
        btn_order.setText(orderView.getSortType());
    }

    public int getSortType() {
        int result = 1;
        // Maps back by comparing the label text, giving 2 for the second label and 1 for anything
        // else.
        if(orderView.getSortType().equals("最新创建")) {
            result = 2;
        }
        return result;
    }

    public int getVisibleHeight(){
        // Adds the scroll bar only while it is visible. With a 48 px tab row and a 40 px scroll
        // bar this returns 88, or 48 when no option is selected.
        if(relatedScrollBar.getVisibility() == VISIBLE) return filter_tabbar_layout.getHeight()+relatedScrollBar.getHeight();
        else return filter_tabbar_layout.getHeight();
    }

    public void setMenuDListener(OnFilterChangeListener menuDListener) {
        this.menuDListener = menuDListener;
    }

    public boolean menuShowing() {
        return screeningView.getVisibility()==View.VISIBLE || orderView.getVisibility() == View.VISIBLE;
    }

    public interface OnFilterChangeListener{
        void onChange(boolean refresh);
    }

}
