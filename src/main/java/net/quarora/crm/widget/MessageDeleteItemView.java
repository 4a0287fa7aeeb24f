/*
 * Row view for a message list entry, bound to an AbstractMessageDeleteListModel that supplies its
 * name, icon and unread count. A tap opens the model's message page. A long press hands control to
 * the model, and the model's success callback hides the row. refresh reads the unread count again
 * and shows the row again when the count is positive.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.model.message.listdeletemodel.AbstractMessageDeleteListModel;
import net.quarora.crm.widget.imageview.IconImageView;

public class MessageDeleteItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    TextView tv_name;
    UnreadView iv_notice;
    IconImageView iv_icon;

    AbstractMessageDeleteListModel model;

    public MessageDeleteItemView(Context context) {
        this(context, null);
    }

    public MessageDeleteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.item_message_delete_list, this);
        tv_name = (TextView) findViewById(R.id.item_message_delete_name);
        iv_notice = (UnreadView) findViewById(R.id.item_message_delete_notice);
        iv_icon = (IconImageView) findViewById(R.id.item_message_delete_icon);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setMessageModel(AbstractMessageDeleteListModel model) {
        this.model = model;
        tv_name.setText(model.getName());
        iv_icon.setImageResource(model.getResourse());
        // If the unread lookup fails, the error is printed and ignored, so the name and icon set
        // above stay bound.
        try {
            int unread = model.getUnread();
            iv_notice.setUnread(unread);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        try {
            int unread = model.getUnread();
            iv_notice.setUnread(unread);
            // Only a positive count makes the row visible. A count of zero leaves visibility as it
            // was, so a row hidden by a long press stays hidden until new unread items arrive.
            if(unread > 0) {
                setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility is applied to the inner layout rather than to this view. Hiding therefore keeps
     * this LinearLayout in place while its content disappears. refresh and the long-press callback
     * both go through this method.
     */
    public void setVisibility(int visibility) {
        findViewById(R.id.item_message_delete_layout).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if(model != null) {
            model.showMessagePage(getContext());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(model != null) {
            model.onLongClick(getContext(), new AbstractMessageDeleteListModel.ICallBack() {
                @Override
                public void onSuccess() {
                    setVisibility(GONE); //事件回调，隐藏layout
                }
            });
        }
        // Returning true consumes the long press, so onClick does not also fire for the same
        // gesture.
        return true;
    }

}
