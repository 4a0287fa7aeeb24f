/*
 * Describes a named filter group with its options; FilterTabBar.setFilterItems walks getOptions to
 * attach listeners and gather the selected ones.
 */
package net.quarora.crm.widget.filter.workflow;

import java.util.List;

public interface IFilterItem {
    boolean isSelected();
    void setSelected(boolean selected);
    String getItemName();
    void setOptions(List<IFilterOption> options);
    void addOption(IFilterOption option);
    List<IFilterOption> getOptions();
    List<IFilterOption> getSelectedOptions();
    boolean containSelectedOptions();
}
