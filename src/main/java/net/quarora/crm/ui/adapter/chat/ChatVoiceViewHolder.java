/*
 * Binds one voice chat message to a row whose views come in "mine" and "friend" pairs, and fills
 * both pairs the same way. setValue reads the message content as "seconds;url". It shows the
 * duration and widens the bubble with a spacer in proportion to the seconds. It then reflects the
 * state that the shared ChatVoicePlayer reports for that url: a progress bar while downloading, an
 * animated icon while playing, and an unread dot unless the message is playing, downloading or
 * marked read. A tap stops playback or starts it based on the status captured at bind time, and
 * marks the message read once playback begins.
 */
package net.quarora.crm.ui.adapter.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.VoiceReadStatusDALEx;
import net.quarora.crm.util.ChatVoicePlayer;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.voice.VoicePlayer;

/**
 * 聊天语音的ViewHolder
 */
public class ChatVoiceViewHolder extends ChatBaseViewHolder {
	
    /**
     * Each view exists in a "mine" and a "friend" variant, and setValue writes both with the same
     * values.
     */
    TextView tv_mycontent_voicesecond;
    TextView tv_friendcontent_voicesecond;
    View iv_mycontent_point;
    View iv_friendcontent_point;
    ImageView iv_friendcontent_voice;
    ImageView iv_mycontent_voice;
    View layout_mycontent;
    View layout_friendcontent;
    TextView view_mycontent_lengthspace;
    TextView view_friendcontent_lengthspace;
    
    /**
     * This is the player status for this row's url as of the last setValue. The click listener
     * reads it, so a tap acts on the state at bind time, not on the live player state.
     */
    ChatVoicePlayer.Status status;
    
    /**
     * Used when the content is malformed, so a recycled row does not keep the previous message's
     * play listener.
     */
    View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            //do nothing...
        }
    };
	
	
	public ChatVoiceViewHolder(Context context, String chatType, BaseAdapter adapter, List<ChatMessageDALEx> chatMessages) {
		super(context, chatType, adapter, chatMessages);
		setResource(R.layout.item_chatroom_voice);
	}
	
    @Override
    public void init(View rootView) {
        super.init(rootView);
        
        tv_mycontent_voicesecond = (TextView)rootView.findViewById(R.id.item_chatroom_mycontent_voicesecond);
        tv_friendcontent_voicesecond = (TextView)rootView.findViewById(R.id.item_chatroom_friendcontent_voicesecond);
        
        iv_mycontent_point = rootView.findViewById(R.id.item_chatroom_my_voice_point);
        iv_friendcontent_point = rootView.findViewById(R.id.item_chatroom_friend_voice_point);
        iv_friendcontent_voice = ((ImageView)rootView.findViewById(R.id.item_chatroom_friendcontent_voiceimg));
        iv_mycontent_voice = ((ImageView)rootView.findViewById(R.id.item_chatroom_mycontent_voiceimg));
        layout_mycontent = rootView.findViewById(R.id.item_chatroom_mycontent_voicelayout);
        layout_friendcontent = rootView.findViewById(R.id.item_chatroom_friendcontent_voicelayout);
        view_mycontent_lengthspace = (TextView)rootView.findViewById(R.id.item_chatroom_mycontent_lengthspace);
        view_friendcontent_lengthspace = (TextView)rootView.findViewById(R.id.item_chatroom_friendcontent_lengthspace);
        
        // The context must be an Activity; any other Context makes this cast throw.
        final DisplayMetrics dm = CommonUtil.getWidHei((Activity)context);
        // Subtracts 240 from the screen width in CommonUtil's dip units and converts the result
        // back to pixels. That becomes the spacer's maximum width, so a long voice message cannot
        // push the bubble past this limit.
        int width = CommonUtil.px2dip(context, dm.widthPixels)-240;
        view_mycontent_lengthspace.setMaxWidth(CommonUtil.dip2px(context, width));
        view_friendcontent_lengthspace.setMaxWidth(CommonUtil.dip2px(context, width));
    }
    @Override
    public void setValue(int position, View convertView, ChatMessageDALEx chatMessage) {
    	super.setValue(position, convertView, chatMessage);
    	
    	try {
    		// The content must split into exactly two parts. "5;url" passes, while "5" and "5;a;b"
    		// fall through to the cleared state. split drops trailing empty strings, so "5;" gives
    		// one part and is rejected too.
    		if (TextUtils.isEmpty(chatMessage.getXwcontent()) ||
                    chatMessage.getXwcontent().split(";").length != 2) {
                tv_mycontent_voicesecond.setText("");
                tv_friendcontent_voicesecond.setText("");
                layout_friendcontent.setOnClickListener(emptyClick);
                layout_mycontent.setOnClickListener(emptyClick);
                return;
            }
    		
    		// Index 0 is the duration in seconds as text, and index 1 is the playback url.
    		String[] tmpArray = chatMessage.getXwcontent().split(";");
            String length = tmpArray[0];
            String url = tmpArray[1];
            
            //好友点击
            layout_friendcontent.setOnClickListener(new VoicePlayOnClickListener(url,chatMessage));
            //自己点击
            layout_mycontent.setOnClickListener(new VoicePlayOnClickListener(url,chatMessage));
            
            // Two single quotes act as the seconds mark, so "5" is shown as 5''.
            String secondTmp = "''";
            tv_mycontent_voicesecond.setText(length + secondTmp);
            tv_friendcontent_voicesecond.setText(length + secondTmp);

            // 用空格撑开气泡宽度，与语音秒数成正比
            String lengthSpace = "";
            // Appends four spaces per second, so "5" yields 20 spaces, and the max width set in
            // init caps the result. A non-numeric length throws inside valueOf, which is caught
            // here and leaves the spacer empty.
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < Integer.valueOf(length); i++) {
                	sb.append("    ");
                }
                lengthSpace = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            view_friendcontent_lengthspace.setText(lengthSpace);
            view_mycontent_lengthspace.setText(lengthSpace);
            
            // The status comes from the player singleton and is keyed by url, so each row that
            // shares a url shows the same state.
            status = ChatVoicePlayer.getInstance().getStatus(url);
            boolean isDownloading = status == ChatVoicePlayer.Status.Downloading;
            boolean isPlaying = status == ChatVoicePlayer.Status.Playing;
            // The progress bars come from the base holder and are visible only while the url is
            // downloading.
            if (isDownloading) {
                pb_friend_status_sending.setVisibility(View.VISIBLE);
                pb_my_status_sending.setVisibility(View.VISIBLE);
            } else {
                pb_friend_status_sending.setVisibility(View.GONE);
                pb_my_status_sending.setVisibility(View.GONE);
            }
            // The animated resources must be AnimationDrawable, because the calls that follow cast
            // getDrawable() to that type before starting it.
            if (isPlaying) {
                iv_mycontent_voice.setImageResource(R.drawable.img_voice_right_anim);
                iv_friendcontent_voice.setImageResource(R.drawable.img_voice_left_anim);
                ((AnimationDrawable) iv_mycontent_voice.getDrawable()).start();
                ((AnimationDrawable) iv_friendcontent_voice.getDrawable()).start();
            } else {
                iv_mycontent_voice.setImageResource(R.drawable.img_voice_right);
                iv_friendcontent_voice.setImageResource(R.drawable.img_voice_left);
            }
            VoiceReadStatusDALEx readStatusDALEx = VoiceReadStatusDALEx.get();
            // Only a count of exactly 1 counts as read. A 0 or any other count leaves the dot
            // visible unless the message is playing or downloading.
            int readCount = readStatusDALEx.isReaded(chatMessage.getXwmessageid());
            boolean localisReaded = (readCount == 1);
            if (isPlaying || isDownloading || localisReaded) {
                iv_mycontent_point.setVisibility(View.GONE);
                iv_friendcontent_point.setVisibility(View.GONE);
            } else {
                iv_mycontent_point.setVisibility(View.VISIBLE);
                iv_friendcontent_point.setVisibility(View.VISIBLE);
            }
    	}catch (Exception e) {
    		// Any failure during binding is printed and swallowed, so the row may be left partly
    		// filled.
    		e.printStackTrace();
    	}

    }
            
    /**
     * A new listener is created on every bind and captures that bind's url and message.
     */
    class VoicePlayOnClickListener implements View.OnClickListener{

    	String url;
    	ChatMessageDALEx chatMessage;
    	public VoicePlayOnClickListener(String url, ChatMessageDALEx chatMessage) {
    		this.url = url;
    		this.chatMessage = chatMessage;
    	}
    	
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(url)) {
                // This checks the outer holder's status, which was captured at the last bind, not
                // the player's current state.
                boolean isPlaying = status == ChatVoicePlayer.Status.Playing;
                if (isPlaying) {
                    ChatVoicePlayer.getInstance().stopAndDestory();
                } else {
                    // Registers a callback on the shared player that records the message as read
                    // when playback starts. The stop and completion callbacks do nothing.
                    ChatVoicePlayer.getInstance().setOnStatusChangeListener(new VoicePlayer.OnStatusChangeListener() {
                        @Override
                        public void onPlaying(String filePath) {
                            VoiceReadStatusDALEx.get().updateReadStatus(chatMessage.getXwmessageid());
                        }

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onCompletion() {

                        }
                    });
                    ChatVoicePlayer.getInstance().play(url);
                }
            }
		}
    	
    }
}
