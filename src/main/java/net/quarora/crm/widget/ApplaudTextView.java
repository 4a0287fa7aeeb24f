/*
 * Shows the contents of a list of ApplaudDALEx entries as one blue, comma-separated line, and
 * hides itself when the list is empty.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ApplaudDALEx;

public class ApplaudTextView extends TextView {

    public ApplaudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApplaud(List<ApplaudDALEx> applauds){
        // An empty list leaves nothing to join, so the view is cleared and hidden.
        if (applauds.size() == 0){
            setText("");
            setVisibility(GONE);
        } else {
            StringBuffer nameSb = new StringBuffer("");
            for (ApplaudDALEx dalEx:applauds){
                nameSb.append(dalEx.getContent());
                nameSb.append("，");
            }
            // Removes the trailing separator; for example, entries A and B give "A，B".
            nameSb.deleteCharAt(nameSb.length()-1);

            String names = nameSb.toString();

            SpannableStringBuilder builder = new SpannableStringBuilder(names);

            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_blue));
            // The span covers the whole string, so every name is drawn in font_blue.
            builder.setSpan(blueSpan, 0, names.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(builder);
            setVisibility(VISIBLE);
        }
    }
}
