/*
 * A labelled form row with a time picker and a type picker. The constructor inflates
 * layout_let_report2 into itself, binds the views and makes both option rows clickable; onClick
 * opens showSingleOptionsDialog with the matching map and TextView. The dialog lists the map's
 * keys, shows the chosen key in the TextView, and lets an OnOptionSelectedListener keep or undo
 * the choice. getTimeValue and getTypeValue turn the shown key back into its mapped value.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;

public class AccomplishReportLabelEditText extends LinearLayout implements View.OnClickListener {

    @Bind(R.id.let_tv_timecontent)
    TextView letTvTimecontent;
    @Bind(R.id.let_layout_timeoption)
    LinearLayout letLayoutTimeoption;
    @Bind(R.id.let_tv_typecontent)
    TextView letTvTypecontent;
    @Bind(R.id.let_layout_typeoption)
    LinearLayout letLayoutTypeoption;
    @Bind(R.id.let_textview)
    TextView letTvLabel;

    /**
     * Keys are the texts shown in the dialog and TextView, in insertion order; values are what the
     * value getters return.
     */
    private LinkedHashMap<String, String> timeOptions = new LinkedHashMap<>();
    private LinkedHashMap<String, String> typeOptions = new LinkedHashMap<>();
    private OnOptionSelectedListener mListener;

    public AccomplishReportLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_let_report2,this);
        ButterKnife.bind(this);
        letLayoutTimeoption.setOnClickListener(this);
        letLayoutTypeoption.setOnClickListener(this);
    }


    /**
     * putAll merges, so repeated calls add or overwrite keys but never remove old ones.
     */
    public void setTimeOptions(LinkedHashMap<String,String> values) {
        timeOptions.putAll(values);
    }

    public void setTypeOptions(LinkedHashMap<String,String> values) {
        typeOptions.putAll(values);
    }

    public void showSingleOptionsDialog(final LinkedHashMap<String, String> options,
                                        final TextView textView) {
        List<String> ops = new ArrayList<>();
        for (Map.Entry<String, String> entry : options.entrySet()) {
            String text = entry.getKey();
            ops.add(text);
        }
        // The array follows the map's insertion order, and the clicked index is looked up in it.
        final String[] optionsText = ops.toArray(new String[ops.size()]);

        // Wraps the context in the platform light theme, so the dialog uses that theme whatever
        // the host theme is.
        final Context dialogContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Light);
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
        final MenuDialog dialog = builder.setItems(optionsText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String oldText = textView.getText().toString();
                // Choosing the option "无" clears the TextView instead of showing that text.
                if (optionsText[which].equals("无")) {
                    textView.setText("");
                } else {
                    textView.setText(optionsText[which]);
                }
                // The listener runs after the new text is set, so it can read the text through the
                // getters; returning false puts the old text back.
                if (mListener != null) {
                    if (!mListener.onSelected()){
                        textView.setText(oldText);
                    }
                }
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public String getType() {
        return letTvTypecontent.getText().toString();
    }

    public String getTimeValue() {
        // An empty map gives "". Otherwise a shown text that is not a key gives null, for example
        // text cleared by "无" or set through setTimeValue.
        if (timeOptions.size() == 0) {
            return "";
        }
        return timeOptions.get(letTvTimecontent.getText().toString());
    }

    public String getTypeValue() {
        if (typeOptions.size() == 0) {
            return "";
        }
        return typeOptions.get(letTvTypecontent.getText().toString());
    }

    /**
     * Shows the text as it is; getTimeValue resolves it only when it is a key of timeOptions.
     */
    public void setTimeValue(String time) {
        letTvTimecontent.setText(time);
    }

    public void setTypeValue(String type) {
        letTvTypecontent.setText(type);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.let_layout_timeoption:
                showSingleOptionsDialog(timeOptions, letTvTimecontent);
                break;
            case R.id.let_layout_typeoption:
                showSingleOptionsDialog(typeOptions, letTvTypecontent);
                break;
        }
    }


    /**
     * One listener serves both pickers, and a later call replaces the earlier one.
     */
    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        mListener = onOptionSelectedListener;
    }

    public interface OnOptionSelectedListener {
        boolean onSelected();

    }

    public void setLabel(String name){
        letTvLabel.setText(name);
    }
}
