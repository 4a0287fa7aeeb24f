/*
 * Binds a system message: the shared base binding runs, then the text returned by
 * dealSystemMessage of ChatMessageDALEx fills the message view of the system row layout.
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
 * 会话：系统类型消息
 */
public class ChatSystemViewHolder extends ChatBaseViewHolder {

    TextView tv_systemmsg;

    public ChatSystemViewHolder(Context c, String chattype, BaseAdapter ba, List<ChatMessageDALEx> da) {
        super(c, chattype, ba, da);
        this.setResource(R.layout.item_chatroom_system);
    }

    @Override
    public void init(View view) {
        super.init(view);
        tv_systemmsg = (TextView) view.findViewById(R.id.item_chatroom_systemmsg);
    }

    @Override
    public void setValue(int position, View convertView, ChatMessageDALEx record) {
        super.setValue(position, convertView, record);
        tv_systemmsg.setText(ChatMessageDALEx.get().dealSystemMessage(record));
    }

    /**
     * Left empty so that the status step of the base binding changes none of the send status
     * views, since system messages show no status.
     */
    @Override
    protected void setMessageStatus(View convertView, ChatMessageDALEx record) {
        //系统消息不需要显示发送状态
    }

}
