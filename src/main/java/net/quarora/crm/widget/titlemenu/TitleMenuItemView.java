/*
 * A title menu row that inflates its own layout and shows the values held in a Builder. The
 * Builder collects text, total, unread count and selection, and create makes a new row and fills
 * it through setBuilder. A row can be filled again from another Builder: setBuilder sets the style
 * and visibility of each view in both branches, so nothing is left over from the previous fill.
 * The Builder's event is stored, but setBuilder does not read it.
 */
package net.quarora.crm.widget.titlemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * A row of the title menu: label, total in brackets and an unread badge. Its Builder keeps the
 * values, so a recycled row is refilled through setBuilder.
 */
public class TitleMenuItemView extends LinearLayout {

    private TextView tv_text;
    private TextView tv_total;
    private TextView tv_unread;

    public TitleMenuItemView(Context context) {
        super(context);
        init();
    }

    public TitleMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_titlemenu_item, this);
        tv_text = (TextView) findViewById(R.id.titlemenu_item_text);
        tv_total = (TextView) findViewById(R.id.titlemenu_item_total);
        tv_unread = (TextView) findViewById(R.id.titlemenu_item_unread);
    }

    public void setBuilder(Builder builder) {
        tv_text.setText(builder.text);
        // The selected entry stands out in bold and blue.
        tv_text.setTypeface(null, builder.selected ? Typeface.BOLD : Typeface.NORMAL);
        tv_text.setTextColor(builder.selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x33, 0x33, 0x33));
        // ignoreTotal hides the total even when it is non-zero. Otherwise the total shows even
        // when it is zero, as "(0)".
        if (builder.ignoreTotal) {
            tv_total.setVisibility(View.GONE);
        } else {
            tv_total.setVisibility(View.VISIBLE);
            // A total of 12 shows as "(12)".
            tv_total.setText("(" + builder.total + ")");
        }
        // A count of zero or less hides the badge; an unread count of 3 shows "3".
        if (builder.unread > 0) {
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText(String.valueOf(builder.unread));
        } else {
            tv_unread.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults until set: text null, total 0 and shown, unread 0 (badge hidden), not selected.
     */
    public static class Builder {
        private Context context;
        private String text;
        private int total;
        private boolean ignoreTotal;
        private int unread;
        private boolean selected;
        private TitleMenuEvent event;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * @param ignoreTotal true hides the total
         */
        public Builder setTotal(int total, boolean ignoreTotal) {
            this.total = total;
            this.ignoreTotal = ignoreTotal;
            return this;
        }

        public Builder setUnread(int unread) {
            this.unread = unread;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setEvent(TitleMenuEvent event) {
            this.event = event;
            return this;
        }

        public TitleMenuItemView create() {
            // Every call makes a new row, so one builder can fill several rows; the builder's
            // context is used only here.
            TitleMenuItemView view = new TitleMenuItemView(context);
            view.setBuilder(this);
            return view;
        }
    }
}
