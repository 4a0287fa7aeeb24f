package net.quarora.crm.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * The one-picker row above a report: a label and a chosen option; the value is the option's
 * value. The single-picker form of AccomplishReportLabelEditText.
 */
public class ReportLabelEditText extends LinearLayout implements View.OnClickListener {

    private TextView tv_label;
    private EditText edt_content;
    private LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
    private LabelEditText.OnOptionSelectedListener mListener;

    public ReportLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_let_report, this);
        tv_label = (TextView) findViewById(R.id.let_report_label);
        edt_content = (EditText) findViewById(R.id.let_report_content);
        // Not focusable, so no keyboard opens. The text changes only through the picker or
        // setValue.
        edt_content.setFocusable(false);
        edt_content.setOnClickListener(this);
        findViewById(R.id.let_report_option).setOnClickListener(this);
        // The label comes from the element's android:text attribute.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = ta.getText(0);
        ta.recycle();
        if (label != null) tv_label.setText(label);
    }

    public void setLabel(String label) {
        tv_label.setText(label);
    }

    /**
     * Adds to the options; a text already present gets the new value.
     */
    public void setOptions(LinkedHashMap<String, String> values) {
        // An option already present keeps its place in the order.
        options.putAll(values);
    }

    public void setOnOptionSelectedListener(LabelEditText.OnOptionSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The value of the option shown; with no options, the text shown.
     */
    public String getValue() {
        String text = edt_content.getText().toString();
        // For example, with options {"Week" → "1"}, a shown "Week" gives "1". A shown text that is
        // not an option comes back unchanged.
        return options.containsKey(text) ? options.get(text) : text;
    }

    /**
     * Shows an option by its text.
     */
    public void setValue(String text) {
        // Takes the option's text, not its value.
        edt_content.setText(text);
    }

    public EditText getEditText() {
        return edt_content;
    }

    /**
     * The chosen option is shown, then the listener hears it; true from the listener takes the
     * choice back.
     */
    @Override
    public void onClick(View v) {
        // Texts in insertion order. which indexes this array, and options maps the text back to
        // its value.
        final String[] texts = new ArrayList<String>(options.keySet()).toArray(new String[options.size()]);
        MenuDialog dialog = new MenuDialog.Builder(getContext()).setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // MenuDialog does not close on an item click, so the dialog is dismissed here.
                dialog.dismiss();
                String old = edt_content.getText().toString();
                // The choice is shown before the listener runs, so the listener sees it on screen.
                edt_content.setText(texts[which]);
                if (mListener != null && mListener.onSelected(texts[which], options.get(texts[which]))) {
                    edt_content.setText(old);
                }
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
