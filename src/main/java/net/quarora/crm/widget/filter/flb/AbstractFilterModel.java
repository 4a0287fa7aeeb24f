package net.quarora.crm.widget.filter.flb;

import android.content.Context;

import java.io.Serializable;

/**
 * Base of the filter models: holds the id, label, input mode, value and shown text. Subclasses
 * give the SQL and, for Select filters, open their picker in onSelect.
 */
public abstract class AbstractFilterModel implements IFilterModel, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Context cannot be serialized; after deserialization this is null.
     */
    protected transient Context context;
    protected String filterid;
    protected String label;
    protected InputMode inputMode;
    /**
     * value is what the SQL uses; textValue is what is shown for it, e.g. the city name for a
     * region id.
     */
    protected String value;
    protected String textValue;

    public AbstractFilterModel(Context context, String filterId, InputMode inputMode, String label) {
        this.context = context;
        this.filterid = filterId;
        this.inputMode = inputMode;
        this.label = label;
    }

    @Override
    public String getFilterId() {
        return filterid;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getTextValue() {
        return textValue;
    }

    @Override
    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    /**
     * A Text filter takes its value from the panel's input, so there is nothing to open here;
     * Select subclasses call this first and then start their picker.
     */
    @Override
    public void onSelect(SelectCallback callback) {
    }
}
