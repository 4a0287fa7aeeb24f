/*
 * Describes one selectable filter option, with the group name and display text the scroll bar
 * shows.
 */
package net.quarora.crm.widget.filter.workflow;

public interface IFilterOption {


    /**
     * 选项是否被选中
     */
    boolean isSelected();
    /**
     * 设置选项选中状态
     */
    void setSelected(boolean mSelected);
    /**
     * 选项所属选项组名
     */
    String getItemName();

    /**
     * 设置所属选项组名
     */
    void setItemName(String itemName);

    /**
     * 获取选项键值
     */
    String getKey();

    /**
     * 设置选项键值
     */
    void setKey(String key);
    /**
     * 选项展示名
     */
    String getFilterContent();

    /**
     * 获取选项类型
     */
    int getOptionType();
    /**
     * 设置选项类型
     */
    void setOptionType(int optionType);

    /**
     * FilterTabBar.setFilterItems passes its listener here, and that handler adds this option to
     * the selected list or removes it, according to isSelected().
     */
    void setOnOptionStateChangeListener(FilterScreeningView.OnOptionStateChangeListener listener);

    int FILTER_TYPE_FINISHSTATE = 0x0;
    int FILTER_TYPE_FLOWTYPE = 0x1;
    int FILTER_TYPE_RECEIVETYPE = 0x2;
}
