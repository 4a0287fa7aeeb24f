/*
 * Binds a message of any other kind as plain text: after the shared base binding, the record's
 * content goes into both text views of the text row layout, and the base decides which side is
 * visible.
 */
package net.quarora.crm.ui.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatMessageDALEx;

/**
 * 会话：其他类型消息
 */
public class ChatOtherViewHolder extends ChatBaseViewHolder {

    TextView tv_friendcontent_text;
    TextView tv_mycontent_text;

    public ChatOtherViewHolder(Context c, String chattype, BaseAdapter ba, List<ChatMessageDALEx> da) {
        super(c, chattype, ba, da);
        this.setResource(R.layout.item_chatroom_text);
    }

    /**
     * The same text goes to both sides; super.setValue must come first since it sets the time,
     * status and sender side.
     */
    @Override
    public void setValue(int position, View convertView, ChatMessageDALEx record) {
        super.setValue(position, convertView, record);
        // 内容
        tv_mycontent_text.setText(record.getXwcontent());
        tv_friendcontent_text.setText(record.getXwcontent());
    }

    @Override
    public void init(View view) {
        super.init(view);
        tv_friendcontent_text = (TextView) view.findViewById(R.id.item_chatroom_friendcontent_text);
        tv_mycontent_text = (TextView) view.findViewById(R.id.item_chatroom_mycontent_text);
    }
}
