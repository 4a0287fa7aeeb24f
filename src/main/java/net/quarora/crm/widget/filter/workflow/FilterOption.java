package net.quarora.crm.widget.filter.workflow;

/**
 * One option of the workflow filter menu: its shown text, its key and its type (one of the
 * IFilterOption FILTER_TYPE_* values). A change of its selected state is told to the listener,
 * which is how FilterTabBar keeps its list of selected options.
 */
public class FilterOption implements IFilterOption {

    private String text;
    private String key;
    private String itemName;
    private int optionType;
    /**
     * A new option starts unselected, so setSelected(false) on it does nothing and the listener is
     * not called.
     */
    private boolean selected = false;
    private FilterScreeningView.OnOptionStateChangeListener listener;

    public FilterOption(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * The listener hears only real changes, so an option is never added to or removed from the
     * selected list twice.
     */
    @Override
    public void setSelected(boolean mSelected) {
        // Setting the state it already has returns here without calling the listener. This is what
        // keeps FilterTabBar's selected list free of duplicates.
        if (this.selected == mSelected) {
            return;
        }
        this.selected = mSelected;
        if (listener != null) {
            // The field is set first, so the listener reads the new state through isSelected.
            listener.onOptionStateChange(this);
        }
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getFilterContent() {
        return text;
    }

    @Override
    public int getOptionType() {
        return optionType;
    }

    @Override
    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    @Override
    public void setOnOptionStateChangeListener(FilterScreeningView.OnOptionStateChangeListener listener) {
        // A state set before the listener is attached is never reported. Set the listener first if
        // the initial selection must reach the list.
        this.listener = listener;
    }
}
