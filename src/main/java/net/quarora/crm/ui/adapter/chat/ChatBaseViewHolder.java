/*
 * Binds one chat message record to the views of a list row, handling what every message type here
 * shares: the time header, the sender icon and name, the sending-status indicators and the choice
 * between the own-side and the other-side layout. A caller must pass the inflated row to init
 * before calling setValue, because setValue uses the view fields that init looks up. Subclasses
 * set their own layout id in the constructor, extend init with their content views, and call
 * super.setValue before they fill in the content. The adapter, the message list and the account
 * read at construction are used by every bind of the holder.
 */
package net.quarora.crm.ui.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.util.CommonUtil;

public class ChatBaseViewHolder {

    // 变量

    protected ImageLoader imageLoader;
    /**
     * Notified after a resend so that the list is redrawn once the record has been resent.
     */
    protected BaseAdapter adapter;
    protected Context context;
    /**
     * Last account from CrmAppContext, read once at construction; a sender whose number, as text,
     * equals it is drawn on the own side.
     */
    protected String lastAccount;
    /**
     * Compared with the chat type constants of ChatMessageDALEx to decide which name labels show.
     */
    protected String chatType;
    /**
     * The adapter's message list; setValue reads the entry before position to decide on the time
     * header, so position must index this list and record should be its entry at that position.
     */
    List<ChatMessageDALEx> data;

    /**
     * Layout id for this holder's row, read through getResource; it starts as the default chat
     * item and each subclass replaces it in its constructor.
     */
    private int resource; // # item的布局文件 #

    // 通用

    protected TextView tv_time;

    protected ImageView iv_friend_icon;
    protected TextView tv_friend_name;
    public ImageView iv_friend_status_failed;
    public ProgressBar pb_friend_status_sending;
    protected RelativeLayout layout_friend;

    protected ImageView iv_my_icon;
    protected TextView tv_my_name;
    public ImageView iv_my_status_failed;
    public ProgressBar pb_my_status_sending;
    protected RelativeLayout layout_my;

    /**
     * The default layout is set here, and a subclass constructor runs its own setResource after
     * super returns, so the subclass value wins.
     */
    public ChatBaseViewHolder(Context c, String chattype, BaseAdapter ba, List<ChatMessageDALEx> data) {
        adapter = ba;
        chatType = chattype;
        context = c;
        this.setResource(R.layout.item_chatroom_default);
        this.data = data;
        lastAccount = CrmAppContext.getInstance().getLastAccount();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Runs the time header, then the status indicators, then, for format types below 100, the
     * resend listeners, name labels and sender side; for format types of 100 or more, this method
     * leaves the name, icon and side views unchanged.
     */
    public void setValue(int position, View convertView, final ChatMessageDALEx record) {
        // With an empty list the visibility of the time header is not changed at all; only its
        // text is set below.
        if (data.size() != 0) {
            // 时间 与上一条超于1分钟换一次
            if (position == 0) {
                tv_time.setVisibility(View.VISIBLE);
            } else {
                long lastTime = CommonUtil.date2Long(data.get(position - 1).getXwsendtime());
                long thisTime = CommonUtil.date2Long(record.getXwsendtime());
                // Gap in whole seconds from the previous message; 60 or less hides the header.
                // Example: previous 10:00:00 and this 10:00:45 gives 45, so it is hidden; this
                // 10:01:30 gives 90, so it is shown. The first row always shows it.
                long time = (thisTime - lastTime) / 1000;
                if (time <= 60) {
                    tv_time.setVisibility(View.GONE);
                } else {
                    tv_time.setVisibility(View.VISIBLE);
                }
            }
        }

        // 发送状态
        setMessageStatus(convertView, record);

        tv_time.setText(CommonUtil.parseDate(record.getXwsendtime()));

        if (record.getXwmessageformattype() < 100) {
            // Both failed icons get the same listener because only one side is meant to be visible
            // for a record; a tap resends this record and refreshes the adapter.
            iv_friend_status_failed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    record.reSentMessage(context, record);
                    adapter.notifyDataSetChanged();
                }
            });
            iv_my_status_failed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    record.reSentMessage(context, record);
                    adapter.notifyDataSetChanged();
                }
            });

            // 聊天类型（私聊；群聊）
            if (chatType.equals(ChatMessageDALEx.ChatType_SingleChat)) {
                tv_my_name.setVisibility(View.GONE);
                tv_friend_name.setVisibility(View.GONE);
            } else if (chatType.equals(ChatMessageDALEx.ChatType_Group)) {
                tv_my_name.setVisibility(View.GONE);
                tv_friend_name.setVisibility(View.VISIBLE);
            } else if (chatType.equals(ChatMessageDALEx.ChatType_BusinessChat)) {
                tv_my_name.setVisibility(View.GONE);
                tv_friend_name.setVisibility(View.VISIBLE);
            }

            // The sender number is turned into a string to look up its stored contact card.
            final ContactDALEx contact = ContactDALEx.get().queryByUsernumber(record.getXwsender() + "");
            // 没有名片，显示样式不同
            if(contact == null){
                layout_friend.setVisibility(View.VISIBLE);
                layout_my.setVisibility(View.GONE);
                iv_friend_icon.setImageResource(R.drawable.img_contact_default);
                tv_friend_name.setText(record.getXwsendername());
                iv_friend_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }else{
                String iconPath = contact.getLogourl();
                if (String.valueOf(record.getXwsender()).equals(lastAccount)) {
                    layout_friend.setVisibility(View.GONE);
                    layout_my.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(contact.getLogourl()) && contact.getLogourl().startsWith("headimg")){
                        imageLoader.displayImage(iconPath, iv_my_icon);
                    }else{
                        imageLoader.displayImage("thum://"+iconPath, iv_my_icon);
                    }
                    tv_my_name.setText(record.getXwsendername());
                    iv_my_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContactDetail(contact);
                        }
                    });
                } else {
                    layout_friend.setVisibility(View.VISIBLE);
                    layout_my.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(contact.getLogourl()) && contact.getLogourl().startsWith("headimg")){
                        imageLoader.displayImage(iconPath, iv_friend_icon);
                    }else{
                        imageLoader.displayImage("thum://"+iconPath, iv_friend_icon);
                    }
                    tv_friend_name.setText(record.getXwsendername());
                    iv_friend_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContactDetail(contact);
                        }
                    });
                }
            }

        }
    }

    /**
     * Must run on the inflated row before setValue; subclasses call it first and then look up
     * their own content views.
     */
    public void init(View view) {
        tv_time = (TextView) view.findViewById(R.id.item_chatroom_time);

        iv_friend_icon = (ImageView) view.findViewById(R.id.item_chatroom_friend_icon);
        tv_friend_name = (TextView) view.findViewById(R.id.item_chatroom_friend_name);
        iv_friend_status_failed = (ImageView) view.findViewById(R.id.item_chatroom_friend_sendstatus_failed);
        pb_friend_status_sending = (ProgressBar) view.findViewById(R.id.item_chatroom_friend_sendstatus_sending);
        layout_friend = (RelativeLayout) view.findViewById(R.id.item_chatroom_friend_layout);

        iv_my_icon = (ImageView) view.findViewById(R.id.item_chatroom_my_icon);
        tv_my_name =(TextView)view.findViewById(R.id.item_chatroom_my_name);
        iv_my_status_failed  = (ImageView)view.findViewById(R.id.item_chatroom_my_sendstatus_failed);
        pb_my_status_sending  = (ProgressBar)view.findViewById(R.id.item_chatroom_my_sendstatus_sending);
        layout_my = (RelativeLayout)view.findViewById(R.id.item_chatroom_my_layout);
    }

    /**
     * Opens the user's own detail screen when the contact number equals the last account, read
     * again from CrmAppContext here, and the contact detail screen otherwise; both receive the
     * number as id and Chatroom as from.
     */
    private void showContactDetail(ContactDALEx contact){
        Intent contactIntent = new Intent();
        if(contact!=null &&contact.getUsernumber().equals(CrmAppContext.getInstance().getLastAccount())){
            contactIntent.setClass(context, UserDetailActivity.class);
        }else{
            contactIntent.setClass(context,ContactDetailActivity.class);
        }
        contactIntent.putExtra("id", contact.getUsernumber());
        contactIntent.putExtra("from","Chatroom");
        context.startActivity(contactIntent);
    }

    public int getResource() {
        return resource;
    }

    protected void setResource(int resource) {
        this.resource = resource;
    }

    /**
     * Maps the send status to indicators: 1 shows the sending spinners, 3 shows the failed icons,
     * and 0, 2 or any other value hides all four. Both sides are set alike, and INVISIBLE keeps
     * their space in the layout.
     */
    protected void setMessageStatus(View convertView, ChatMessageDALEx record) {
        switch (record.getMessageSendStatus()) {

            case 0:
                iv_friend_status_failed.setVisibility(View.INVISIBLE);
                pb_friend_status_sending.setVisibility(View.INVISIBLE);
                iv_my_status_failed.setVisibility(View.INVISIBLE);
                pb_my_status_sending.setVisibility(View.INVISIBLE);
                break;

            case 1:
                iv_friend_status_failed.setVisibility(View.INVISIBLE);
                pb_friend_status_sending.setVisibility(View.VISIBLE);
                iv_my_status_failed.setVisibility(View.INVISIBLE);
                pb_my_status_sending.setVisibility(View.VISIBLE);
                break;

            case 2:
                iv_friend_status_failed.setVisibility(View.INVISIBLE);
                pb_friend_status_sending.setVisibility(View.INVISIBLE);
                iv_my_status_failed.setVisibility(View.INVISIBLE);
                pb_my_status_sending.setVisibility(View.INVISIBLE);
                break;

            case 3:
                iv_friend_status_failed.setVisibility(View.VISIBLE);
                pb_friend_status_sending.setVisibility(View.INVISIBLE);
                iv_my_status_failed.setVisibility(View.VISIBLE);
                pb_my_status_sending.setVisibility(View.INVISIBLE);
                break;

            default:
                iv_friend_status_failed.setVisibility(View.INVISIBLE);
                pb_friend_status_sending.setVisibility(View.INVISIBLE);
                iv_my_status_failed.setVisibility(View.INVISIBLE);
                pb_my_status_sending.setVisibility(View.INVISIBLE);
                break;

        }
    }

}
