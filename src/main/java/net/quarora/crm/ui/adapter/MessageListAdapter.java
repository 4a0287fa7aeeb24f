/*
 * Binds message category models to rows of an icon, a name and an UnreadView badge. Row views are
 * inflated once and reused through a ViewHolder in the tag. Every bind sets all three views again
 * from the model at that position, and it calls getUnread again each time.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.message.listmodel.AbstractMessageListModel;
import net.quarora.crm.widget.UnreadView;

/**
 * The message categories at the head of the message list: the model's icon and name with its
 * unread count. The list's item click opens the model's message page.
 */
public class MessageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list by reference; its order is the row order, and the position doubles as the
     * id.
     */
    private List<AbstractMessageListModel> data;

    public MessageListAdapter(Context context, List<AbstractMessageListModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AbstractMessageListModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so any layout parameters on the item's root are not
            // applied by the inflater.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three views are written on each call, so a reused row never keeps the previous
        // category's icon, name or count.
        holder.setValue(getItem(position));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        UnreadView iv_notice;

        public void init(View view) {
            iv_icon = (ImageView) view.findViewById(R.id.item_message_list_icon);
            tv_name = (TextView) view.findViewById(R.id.item_message_list_name);
            iv_notice = (UnreadView) view.findViewById(R.id.item_message_list_notice);
        }

        public void setValue(AbstractMessageListModel model) {
            // getResourse supplies a drawable resource id, which setImageResource loads directly.
            iv_icon.setImageResource(model.getResourse());
            tv_name.setText(model.getName());
            // As in MessageDeleteItemView, a failed count shows no badge instead of breaking the
            // list.
            int unread = 0;
            // The count is asked for on every bind, so each redraw of the list reads it again from
            // the model.
            try {
                unread = model.getUnread();
            } catch (Exception e) {
                e.printStackTrace();
            }
            iv_notice.setUnread(unread);
        }
    }
}
