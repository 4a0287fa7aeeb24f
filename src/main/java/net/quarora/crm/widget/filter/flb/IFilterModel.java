package net.quarora.crm.widget.filter.flb;

import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * One filter (or sort order) of a filter panel: an id that names the column, a value and the text
 * shown for it, and the SQL the local lists query with.
 */
public interface IFilterModel {

    /**
     * Text: the value is typed in the panel. Select: the value comes back from onSelect.
     */
    enum InputMode {
        Text, Select
    }

    /**
     * Receives the option picked for a Select filter.
     */
    interface SelectCallback {
        void onResult(FilterOptionModel option);
    }

    String getFilterId();

    /**
     * Null or "" means no value; the views test it with TextUtils.isEmpty.
     */
    String getValue();

    void setValue(String value);

    /**
     * May be null; the strip then shows getValue instead.
     */
    String getTextValue();

    void setTextValue(String textValue);

    /**
     * The condition of this filter for a local query (without "where"), or, for a sort model, the
     * order clause (without "order by"); "" when the filter has no value.
     */
    String toSql();

    /**
     * The item row calls this only for filters that are not Text filters.
     */
    void onSelect(SelectCallback callback);
}
