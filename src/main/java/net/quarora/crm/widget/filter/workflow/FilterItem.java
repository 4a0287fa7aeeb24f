/*
 * Holds one named filter category and its options, stamping that name onto each option as it is
 * attached, and reports whether any options are selected and which ones.
 */
package net.quarora.crm.widget.filter.workflow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterItem implements IFilterItem {
    String itemName;
    List<IFilterOption> options;

    /**
     * Selection flag of the item itself, independent of its options.
     */
    boolean selected = false;

    public FilterItem(String itemName) {
        this.itemName = itemName;
        options = new ArrayList<IFilterOption>();
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public List<IFilterOption> getOptions() {
        return options;
    }

    @Override
    public void setOptions(List<IFilterOption> options) {
        // Keeps the given list itself, not a copy, and then stamps each option with this item's
        // name. A null list is stored and then throws in the loop.
        this.options = options;
        for (IFilterOption option : options) {
            option.setItemName(itemName);
        }
    }

    @Override
    public void addOption(IFilterOption option) {
        // Recreates the list if it was set to null, so an add still succeeds.
        if (options == null) {
            options = new ArrayList<IFilterOption>();
        }

        options.add(option);
        option.setItemName(itemName);
    }

    @Override
    public boolean containSelectedOptions() {
        for (IFilterOption option : options) {
            if (option.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<IFilterOption> getSelectedOptions() {
        // Returns a new list of the selected options in list order, empty when none is selected.
        List<IFilterOption> result = new LinkedList<IFilterOption>();
        for (IFilterOption option : options) {
            if (option.isSelected()) {
                result.add(option);
            }
        }
        return result;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }


}
