/*
 * Inflates a label and a progress bar into this layout and drives the bar from a stored total.
 * setProgress replaces the total and addProgress adds to it, so setProgress(30) then
 * addProgress(20) shows 50.
 */
package net.quarora.crm.widget.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quarora.crm.R;

public class LoginProgressView extends LinearLayout {

    private TextView tv_progress;
    private ProgressBar pb_progress;

    private int progress = 0;

    public LoginProgressView(Context context) {
        super(context);
        init(context);
    }

    public LoginProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so the two child views are found before any setter can run.
     */
    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_login_progress, this);
        tv_progress = (TextView) findViewById(R.id.login_progresstext);
        pb_progress = (ProgressBar) findViewById(R.id.login_progressbar);
    }

    public void setProgress(int p) {
        pb_progress.setProgress(p);
        this.progress = p;
    }

    /**
     * Adds to the stored total rather than to the bar's current value. The bar keeps its display
     * within its own range while this field keeps growing.
     */
    public void addProgress(int p) {
        this.progress += p;
        pb_progress.setProgress(this.progress);
    }

    public void setText(String text) {
        tv_progress.setText(text);
    }
}
