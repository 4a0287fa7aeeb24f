/*
 * Dialog built through a nested Builder. setContentView stores a view. create inflates a fixed
 * layout, puts the stored view into that layout's container as its only child, and sets the result
 * as the dialog's content.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.quarora.crm.R;

public class OptionTabDialog extends Dialog {

    public OptionTabDialog(Context context) {
        super(context);
    }

    public static class Builder{
        Context mContext;
        OptionTabDialog optDialog;
        View view_content;
        LinearLayout layout_container;

        public Builder(Context context){
            this.mContext = context;
        }

        public void setContentView(View view){
            view_content = view;
        }

        /**
         * Each call makes a new dialog and overwrites optDialog with it. setContentView must be
         * called first, because view_content is read here.
         */
        public OptionTabDialog create(){
            optDialog = new OptionTabDialog(mContext);
            // The inflated layout is set as the content of the returned dialog.
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_optdialog, null);
            setupContentLayout(contentView);
            optDialog.setContentView(contentView);
            return optDialog;
        }

        private void setupContentLayout(View contentView){
            layout_container = (LinearLayout) contentView.findViewById(R.id.optdialog_container);
            // With no stored view, the container keeps whatever the layout inflated. Otherwise its
            // existing children are removed first, so the stored view stands alone.
            if(view_content!=null){
                layout_container.removeAllViews();
                layout_container.addView(view_content);
            }
        }

    }
}
