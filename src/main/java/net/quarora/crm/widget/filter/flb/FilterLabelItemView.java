/*
 * Shows one filter as a labelled row and writes each value the user gives back into that filter's
 * model. A typed value (Text mode) or a picked option (Select mode) goes through onValue, which
 * either stores it and submits the model on the event bus, or nulls it and cancels the filter. The
 * quiet flag lets clear() empty the input without that path sending a cancel. setModel must be
 * called before any input reaches the row, since onValue and clear use the stored model.
 */
package net.quarora.crm.widget.filter.flb;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * One row of the filter panel: the filter's label and either an input (Text filters) or the
 * chosen option with a tap that opens the filter's picker (Select filters). Each new value is
 * put into the model and sent on the bus; an emptied value cancels the filter.
 */
public class FilterLabelItemView extends LinearLayout {

    private FilterEventBus eventBus;
    private String eventId;
    private IFilterModel model;

    private TextView tv_label, tv_value;
    private EditText edt_value;
    private View layout_select;
    /**
     * Set only while clear() empties the EditText, so the TextWatcher skips the change it would
     * otherwise report as a cancel.
     */
    private boolean quiet = false;

    public FilterLabelItemView(Context context, FilterEventBus eventBus, String eventId) {
        super(context);
        this.eventBus = eventBus;
        this.eventId = eventId;
        LayoutInflater.from(context).inflate(R.layout.item_filterlabel_condition, this);
        tv_label = (TextView) findViewById(R.id.flb_item_label);
        edt_value = (EditText) findViewById(R.id.flb_item_edit);
        tv_value = (TextView) findViewById(R.id.flb_item_value);
        layout_select = findViewById(R.id.flb_item_select);
    }

    void setEventBus(FilterEventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Picks the row's mode from the model and wires the matching listener; the label is read only
     * from AbstractFilterModel, and any other model falls through to the Select branch because
     * isText is then false.
     */
    public void setModel(final IFilterModel model) {
        this.model = model;
        if (model instanceof AbstractFilterModel) {
            tv_label.setText(((AbstractFilterModel) model).label);
        }
        boolean isText = model instanceof AbstractFilterModel
                && ((AbstractFilterModel) model).inputMode == IFilterModel.InputMode.Text;
        if (isText) {
            layout_select.setVisibility(View.GONE);
            edt_value.setVisibility(View.VISIBLE);
            // The initial value is set before the watcher is attached, so filling the row from the
            // model does not echo an onSubmit back onto the bus.
            edt_value.setText(model.getValue());
            edt_value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (quiet) return;
                    // Typed text is trimmed and used as both value and shown text, so input of
                    // only spaces counts as empty and cancels the filter.
                    String text = s.toString().trim();
                    onValue(text, text);
                }
            });
        } else {
            edt_value.setVisibility(View.GONE);
            layout_select.setVisibility(View.VISIBLE);
            tv_value.setText(model.getTextValue());
            layout_select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.onSelect(new IFilterModel.SelectCallback() {
                        @Override
                        public void onResult(FilterOptionModel option) {
                            // An option with an empty value clears the shown text even if the
                            // option carries a label, matching the cancel that onValue sends for
                            // it.
                            tv_value.setText(TextUtils.isEmpty(option.value) ? "" : option.text);
                            onValue(option.value, option.text);
                        }
                    });
                }
            });
        }
    }

    /**
     * An empty or null value nulls both value and text and sends onCancel; any other value is
     * stored with its text and sent as onSubmit. With no bus set, the model is still updated but
     * nothing is sent.
     */
    private void onValue(String value, String text) {
        if (TextUtils.isEmpty(value)) {
            model.setValue(null);
            model.setTextValue(null);
            if (eventBus != null) {
                eventBus.onCancel(eventId, model);
            }
        } else {
            model.setValue(value);
            model.setTextValue(text);
            if (eventBus != null) {
                eventBus.onSubmit(eventId, model);
            }
        }
    }

    /**
     * Empties the model and the row without sending anything.
     */
    void clear() {
        // Without a model there is nothing to clear; the quiet flag is raised and lowered around
        // setText because the watcher runs synchronously inside that call.
        if (model == null) return;
        model.setValue(null);
        model.setTextValue(null);
        quiet = true;
        edt_value.setText("");
        quiet = false;
        tv_value.setText("");
    }
}
