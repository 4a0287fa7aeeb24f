/*
 * Serializable pair of a display text and the value string behind it.
 */
package net.quarora.crm.widget.filter.workflow;

import java.io.Serializable;

public class FilterOptionModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String text;
    public String value;

    public FilterOptionModel(String text, String value) {
        this.text = text;
        this.value = value;
    }

}
