/*
 * Shows one chat conversation and keeps it in step with the local database. The conversation is a
 * single contact, a group or a business chat, chosen by the "ChatType" and "id" values from saved
 * state or the launching intent. The last 50 stored messages fill listData_message, which backs
 * ChatMessageAdapter. A broadcast receiver then adds, reloads or redraws entries as send, receive,
 * history, group and upload results arrive. Outgoing text, location, photo and voice messages are
 * saved locally, appended to the list and handed to ChatMessageTask or FileUploadMesssageTask.
 * Three enum states drive the input bar, and text edits reach them through a Handler.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.ChatMessageTask;
import net.quarora.crm.task.FileUploadMesssageTask;
import net.quarora.crm.ui.adapter.ChatMessageAdapter;
import net.quarora.crm.util.ChatVoicePlayer;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.voice.RecordUtil;
import net.quarora.crm.util.voice.VoiceRecorder;
import net.quarora.crm.widget.ConversationListView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.FrameButton;
import net.quarora.crm.widget.VoiceFrameButton;

import rx.functions.Action1;

/**
 * Implements Handler.Callback so that handleMessage receives the INPUT_EMPTY and INPUT_EDIT codes
 * posted by the text watcher. Implements OnClickListener for the input-bar buttons and the panel
 * entries registered in onCreate.
 */
public class ChatRoomActivity extends MultiMediaActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Compared against the ChatMessageDALEx.ChatType_* constants. refreshView, onDestroy,
     * sendMessage and the initial load all branch on it.
     */
    private String chatType;
    /**
     * Set only for business chats, from the "business" intent extra in refreshView. The
     * broadcast_refresh_business_info branch replaces it with the database copy.
     */
    private BusinessDALEx business;
    /**
     * Identifies the other party: a contact user number in single chat, a group id in group chat.
     * It is the key for every message query and unread clear here, and CrmAppContext holds it as
     * the current chatter until onDestroy clears it.
     */
    private String chaterId;
    /**
     * Created in onCreate with this activity as its callback, so messages it receives end up in
     * handleMessage.
     */
    private Handler handler;

    private FrameButton btn_submit = null;
    private VoiceFrameButton btn_voice = null;
    private LinearLayout btn_more_pic,btn_more_camera,btn_more_location;
    private LinearLayout layout_more;
    private EditText edt_content;
    private ImageView img_more,img_voice;
    private RelativeLayout recording_container;
    private TextView recording_hint;
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("mytest", "--------->onpause");
    }

    private ConversationListView messageListView = null;
    /**
     * Ordered oldest first. Index 0 anchors pull-to-refresh history requests, and
     * setSelection(size - 1) scrolls to the newest message. The adapter holds this same list, so
     * every change here is followed by notifyDataSetChanged.
     */
    private List<ChatMessageDALEx> listData_message = new ArrayList<ChatMessageDALEx>();
    private ChatMessageAdapter messageAdapter = null;
    /**
     * Filled only by refreshView for group chats. onCreate reads it to decide whether ignored
     * history must be fetched.
     */
    ChatGroupDALEx group = null;
    /**
     * Registered in onCreate for the nine actions listed there and unregistered in onDestroy. Each
     * branch works on listData_message and the adapter on the main thread, where registerReceiver
     * delivers by default.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("chatroom 接收到广播了 action = "+action);
            // An upload status change for one message. The fresh send status is copied from the
            // database onto every in-memory entry with the same message id, then the list is
            // redrawn.
            if(action.equals("broadcast_refresh_upload")){
                String xwmessageid = intent.getStringExtra("xwmessageid");
                for(ChatMessageDALEx msg:listData_message){
                    if(msg.getXwmessageid().equals(xwmessageid)){
                        ChatMessageDALEx localMsg = ChatMessageDALEx.get().queryMessageById(xwmessageid);
                        msg.setMessageSendStatus(localMsg.getMessageSendStatus());

                    }
                }
                messageAdapter.notifyDataSetChanged();
            }else if(action.equals("broadcast_refresh_business_info")){
                // Reloads the opportunity from the database by its id. The title shows the member
                // count when members exist, for example "Name(3人)", and otherwise just the name.
                if(business!=null){
                    BusinessDALEx dbCache = BusinessDALEx.get().queryById(business.getXwopporid());
                    if(dbCache!=null){
                        business = dbCache;
                        if(business.getMembers()!=null)
                            getDefaultNavigation().setTitle(business.getXwopporname()+"("+business.getMembers().length+"人)");
                        else
                            getDefaultNavigation().setTitle(business.getXwopporname());
                    }
                }
            }else if(action.equals("finish_chatroom")){
                finish();
            }else if (action.equals("broadcast_refresh_chatmessage")) {
                // Passing null makes refreshListView query the latest 50 messages rather than
                // anchoring on a time.
                refreshListView(null);
            }else if (action.equals("broadcast_refresh_chatmessage_voice")) {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }else if (action.equals("broadcast_refresh_myicon")) {
                if (messageAdapter != null) {
                    // Uses the current time as the anchor. refreshListView replaces the whole list
                    // when compare_date returns 1 against the newest item's time, so every row is
                    // rebuilt and any new icon is picked up.
                    refreshListView(CommonUtil.getTime());
                }
            }else if (action.equals("broadcast_refresh_chatmessageinfo")) {
                // The message comes as a serialized extra. It is appended only when no entry with
                // the same message id exists; an existing entry is not updated from it.
                ChatMessageDALEx message = (ChatMessageDALEx) intent.getSerializableExtra("message");
                boolean isContain = false;
                for(ChatMessageDALEx msg:listData_message){
                    if(msg.getXwmessageid().equals(message.getXwmessageid()))
                        isContain = true;
                }
                if(!isContain)
                    listData_message.add(message);
                messageAdapter.notifyDataSetChanged();
            }else if(action.equals("broadcast_chatgroup")){
                //群组操作结果
                String groupid = intent.getStringExtra("groupid");
                boolean result = intent.getBooleanExtra("result", false);
                int type = intent.getIntExtra("type", 0);
                // Only successful results for this very group act. Codes 1010101 and 1010107
                // redraw the header, 1010102 reloads the list from now, and 1010103 adds the one
                // message named by msg_key, or reloads when there is none, and then redraws.
                // 1010106 closes the page.
                if(result && groupid!=null && groupid.equals(chaterId)){
                    //对此群组操作成功的
                    switch (type){
                        case 1010101:
                            refreshView();
                            break;
                        case 1010102:
                            refreshListView(CommonUtil.getTime());
                            break;
                        case 1010103:
                        {
                            String msg_key = intent.getStringExtra("msg_key");
                            if(TextUtils.isEmpty(msg_key)){
                                //刷新
                                refreshListView(CommonUtil.getTime());
                            }else{
                                messageAddData(msg_key);
                            }
                            refreshView();
                        }
                        break;
                        case 1010106:
                            //结束此页面
                            finish();
                            break;
                        case 1010107:
                            refreshView();
                            break;
                    }
                }
            }else if (action.equals("broadcast_refresh_chatroom")) {
                //刷新界面
                refreshView();
            }else if(action.equals("broadcast_chatmessage")){
                // The taskType extra names which ChatMessageTask reported, and result tells
                // whether it succeeded.
                boolean result = intent.getBooleanExtra("result", false);
                String taskType = intent.getStringExtra("taskType");
                // Both history tasks end here. The pull spinner is stopped first whatever the
                // result. On success the list is reloaded anchored at the send time of the message
                // named by lastMsgKey, or at the current time when no key is given.
                if(taskType.equals("TASK_HistoryList") || taskType.equals("TASK_IgnoreHistoryList")){
                    //请求结果
                    if(messageListView!=null)
                        messageListView.onRefreshComplete();

                    if(result){
                        String lastMsgKey = intent.getStringExtra("lastMsgKey");
                        if(TextUtils.isEmpty(lastMsgKey)){
                            refreshListView(CommonUtil.getTime());
                        }else{
                            ChatMessageDALEx lastMessage = ChatMessageDALEx.get().queryMessageById(lastMsgKey);
                            if(lastMessage!=null){
                                refreshListView(lastMessage.getXwsendtime());
                            }
                        }

                    }
                }else if(taskType.equals("TASK_SendMessage")){
                    //界面直接刷新
                    System.out.println("发送消息刷新");
                    // A sent message is already in the list before its task starts, so only a
                    // redraw is needed to show its new state.
                    messageAdapter.notifyDataSetChanged();
                }
                else if(taskType.equals("TASK_GetMessage")){
                    //界面收到聊天消息，刷新
                    if(result){
                        System.out.println("界面收到聊天消息，刷新刷新");
                        String msg_key = intent.getStringExtra("msg_key");
                        // The new message is read back from the database by msg_key. It is added
                        // only if it belongs to this conversation: a group message must carry this
                        // group id, and a single-chat message is matched by its chatter account.
                        ChatMessageDALEx dalex = ChatMessageDALEx.get().queryMessageById(msg_key);
                        if(dalex!=null){
                            if(!TextUtils.isEmpty(dalex.getXwgroupid())){
                                //群组聊天
                                if(String.valueOf(dalex.getXwgroupid()).equals(chaterId)){
                                    messageAddData(msg_key);
                                }
                            }else{
                                //个人聊天
                                String s = dalex.getXwchateraccount()!=null?String.valueOf(dalex.getXwchateraccount()):String.valueOf(dalex.getXwsender());
                                if(chaterId.equals(s)){
                                    messageAddData(msg_key);
                                }

                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * These three start values match the views that onCreate sets up through setMoreLayout,
     * setVoiceLayout and setEditLayout.
     */
    private MoreLayoutStatus moreLayoutStatus = MoreLayoutStatus.Hide;
    private VoiceLayoutStatus voiceLayoutStatus = VoiceLayoutStatus.Keyboard;
    private EditLayoutStatus editLayoutStatus = EditLayoutStatus.Empty;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        handler = new Handler(this);
        // When the activity is recreated, the saved ChatType and id take precedence over the
        // launching intent.
        if(paramBundle!=null){
            chatType = paramBundle.getString("ChatType");
            chaterId = paramBundle.getString("id");

            if(CrmAppContext.getInstance().getLastAccount()==null){
                System.out.println("lastAccount为空");
            }
        }else{
            chatType = getIntent().getStringExtra("ChatType");
            chaterId = getIntent().getStringExtra("id");
        }

        setContentView(R.layout.activity_chatroom);
        recording_container = (RelativeLayout) findViewById(R.id.recording_container);
        recording_hint = (TextView) findViewById(R.id.recording_hint);
        btn_submit = (FrameButton) findViewById(R.id.chatroom_btn_send);
        btn_voice = (VoiceFrameButton)findViewById(R.id.chatroom_btn_voice);

        messageListView = (ConversationListView) findViewById(R.id.chatroom_listview_conversation);
        messageListView.setRefreshTipsText("加载中...");

        layout_more = (LinearLayout) findViewById(R.id.chatroom_more_layout);
        img_more = (ImageView) findViewById(R.id.chatroom_img_more);
        img_voice = (ImageView) findViewById(R.id.chatroom_img_voice);
        edt_content = (EditText) findViewById(R.id.chatroom_edt_content);
        edt_content.addTextChangedListener(watcher);

        btn_more_pic = (LinearLayout) findViewById(R.id.chatroom_more_pic);
        btn_more_pic.setOnClickListener(this);
        btn_more_location = (LinearLayout) findViewById(R.id.chatroom_more_location);
        btn_more_location.setOnClickListener(this);
        btn_more_camera = (LinearLayout) findViewById(R.id.chatroom_more_camera);
        btn_more_camera.setOnClickListener(this);

        setMoreLayout(moreLayoutStatus);
        setVoiceLayout(voiceLayoutStatus);
        setEditLayout(editLayoutStatus);
        img_more.setOnClickListener(this);
        img_voice.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        btn_voice.setOnTouchListener(new PressToSpeakListen());
        btn_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_chatmessage");
        filter.addAction("broadcast_refresh_upload");
        filter.addAction("broadcast_refresh_chatroom");
        filter.addAction("broadcast_refresh_chatmessage");
        filter.addAction("broadcast_chatgroup");
        filter.addAction("finish_chatroom");
        filter.addAction("broadcast_refresh_business_info");
        filter.addAction("broadcast_refresh_chatmessageinfo");
        filter.addAction("broadcast_refresh_chatmessage_voice");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        CrmAppContext.getInstance().setNowChaterId(chaterId);

        // Called before the initial load so that group is already set for the isreceive check
        // below.
        refreshView();

        setOnPhotoListener(onPhotoListener);
        setOnMapViewResult(onMapResultListener);

        // Loads at most 50 stored messages. When none are found, a TASK_HistoryList task starts
        // with an empty anchor id, and its result returns through the broadcast_chatmessage
        // branch.
        listData_message.addAll(ChatMessageDALEx.get().queryLast50(chatType, chaterId, 50));
        if (listData_message.size() == 0) {
            ChatMessageTask task = new ChatMessageTask(this, "TASK_HistoryList");
            task.startTask(this, new Object[]{chatType, "", chaterId});

        } else {
            //如果聊天类型是群组聊天，而且又找到群消息，判断是否获接受群消息
            if(chatType.equals(ChatMessageDALEx.ChatType_Group)){
                if(group!=null){
                    // A group whose isreceive is 0 still has stored messages, but it also starts
                    // TASK_IgnoreHistoryList. That result is handled in the same branch as
                    // ordinary history.
                    if(group.getIsreceive()==0){
                        ChatMessageTask task = new ChatMessageTask(this, "TASK_IgnoreHistoryList");
                        task.startTask(this, new Object[]{chatType, "", chaterId});
                    }
                }
            }
        }

        messageAdapter = new ChatMessageAdapter(this, listData_message, chatType);
        messageListView.setAdapter(messageAdapter);
        // Jumps to the last, newest entry so the conversation opens at the bottom.
        messageListView.setSelection(listData_message.size() - 1);
        messageListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for history older than the first, oldest message by passing
                // its id as the anchor. With an empty list there is no anchor, so the spinner is
                // just stopped.
                if(listData_message.size()!=0){
                    //看是否有数据可以进行下拉
                    ChatMessageTask task = new ChatMessageTask(ChatRoomActivity.this,
                            "TASK_HistoryList");
                    task.startTask(ChatRoomActivity.this,
                            new Object[] { chatType, listData_message.get(0).getXwmessageid(),
                                    chaterId });
                }else{
                    messageListView.onRefreshComplete();
                }
            }
        });

    }

    /**
     * Sets the title, the right button and messageType from the chat type, and createSendMessage
     * passes messageType on. The values are: single chat 4, group with grouptype 1 gives 2, other
     * groups 1, business 3. Nothing happens when chatType is null or the contact or group is not
     * found.
     */
    protected void refreshView() {
        if(chatType!=null){
            if (chatType.equals(ChatMessageDALEx.ChatType_SingleChat)) {
                // 联系人
                messageType = 4;
                ContactDALEx contact = ContactDALEx.get().queryByUsernumber(
                        chaterId);
                if (contact != null) {
                    getDefaultNavigation().setTitle(contact.getUsername());
                    // A single chat has no settings page, so the right button is hidden.
                    getDefaultNavigation().getRightButton().hide();
                }
            } else if (chatType.equals(ChatMessageDALEx.ChatType_Group)) {
                // 群组
                group = ChatGroupDALEx.get().queryById(chaterId);
                if (group != null) {
                    if (group.getGrouptype() == 1) {
                        // 讨论组
                        messageType = 2;
                    } else {
                        // 自控群组
                        messageType = 1;
                    }

                    // The title carries the member count from the group's member array, for
                    // example "Team(5人)".
                    getDefaultNavigation().setTitle(group.getXwgroupName()+"("+group.getGroupmembersArray().length+"人)");
                    getDefaultNavigation().setRightButton(R.drawable.actionbar_setting,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent();
                                    i.setClass(ChatRoomActivity.this,
                                            ChatGroupEditActivity.class);
                                    i.putExtra("id", chaterId);
                                    i.putExtra("from", "Chatroom");
                                    // Request code 3333 is matched in onActivityResult, which
                                    // reloads the list when the edit page returns RESULT_OK.
                                    startActivityForResult(i, 3333);
                                }
                            });
                    // A group marked with isexit 1 disables the voice and more-panel inputs and
                    // hides the settings button. Any other value enables them again.
                    if(group.getIsexit() == 1){
                        //已退出
                        setExitView(true);
                    }else{
                        setExitView(false);
                    }
                }
            }else if (chatType.equals(ChatMessageDALEx.ChatType_BusinessChat)) {
                // Reads the intent extra again on every call, so each refresh replaces any
                // business object the receiver loaded from the database.
                business = (BusinessDALEx) getIntent().getSerializableExtra("business");
                if(business!=null){
                    messageType = 3;
                    if(business.getMembers()!=null)
                        getDefaultNavigation().setTitle(business.getXwopporname()+"("+business.getMembers().length+"人)");
                    else
                        getDefaultNavigation().setTitle(business.getXwopporname());
                    getDefaultNavigation().setRightButton(R.drawable.actionbar_setting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转商机聊天详情页，传参
                            Intent i = new Intent();
                            i.setClass(ChatRoomActivity.this,BusinessInfoActivity.class);
                            i.putExtra("business",business);
                            startActivity(i);
                        }
                    });
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("onSaveInstanceState");
        // The keys "ChatType" and "id" match those read back in onCreate and
        // onRestoreInstanceState.
        outState.putString("ChatType", chatType);
        outState.putString("id", chaterId);
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate set up. It hides the keyboard, unregisters the receiver, clears
        // the current chatter and stops voice playback. It then clears the unread count of this
        // conversation and notifies observers. Single and group chats clear by chaterId, and
        // business chats clear by the opportunity id, only when business is set.
        super.onDestroy();
        keyboardControl(false, edt_content);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        CrmAppContext.getInstance().setNowChaterId(null);
        ChatVoicePlayer.getInstance().stopAndDestory();

        if(chatType.equals(ChatMessageDALEx.ChatType_SingleChat)){
            //单聊
            ChatUnreadDALEx.get().clearUnread(chaterId);
            ChatObserver.notifyUnread(this);
        }else if(chatType.equals(ChatMessageDALEx.ChatType_Group)){
            //群组
            ChatUnreadDALEx.get().clearUnread(chaterId);
            ChatObserver.notifyUnread(this);
        }else if(chatType.equals(ChatMessageDALEx.ChatType_BusinessChat)){
            //商机聊天未读清理
            if(business!=null){
                ChatUnreadDALEx.get().clearUnread(business.getXwopporid());
                ChatObserver.notifyUnread(this);
            }
        }

    }



    /**
     * Private what-codes used only between the text watcher and handleMessage.
     */
    private static final int INPUT_EMPTY = 101010101;
    private static final int INPUT_EDIT = 101010102;
    /**
     * Any insertion or deletion posts INPUT_EDIT, and empty text also posts INPUT_EMPTY
     * afterwards. Deleting the last character posts EDIT and then EMPTY. The handler processes
     * them in that order, so the bar ends in the Empty state with the more button showing.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (count > 0 || before > 0) {
                handler.sendEmptyMessage(INPUT_EDIT);
            }

            if (s.length() == 0) {
                // 输入为空
                handler.sendEmptyMessage(INPUT_EMPTY);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {}
    };


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INPUT_EMPTY:
                setEditLayout(EditLayoutStatus.Empty);
                break;
            case INPUT_EDIT:
                // Typing closes the more panel and swaps the more button for the send button.
                setMoreLayout(MoreLayoutStatus.Hide);
                setEditLayout(EditLayoutStatus.Edit);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatroom_img_voice:
                // Toggles between voice and keyboard input. The switch to Voice may not happen if
                // the permission request is denied.
                if (voiceLayoutStatus == VoiceLayoutStatus.Voice) {
                    setVoiceLayout(VoiceLayoutStatus.Keyboard);
                } else {
                    setVoiceLayout(VoiceLayoutStatus.Voice);
                }
                break;
            case R.id.chatroom_edt_content:
                setMoreLayout(MoreLayoutStatus.Hide);
                break;
            case R.id.chatroom_img_more:
                if (moreLayoutStatus == MoreLayoutStatus.Hide) {
                    setMoreLayout(MoreLayoutStatus.Show);
                } else {
                    setMoreLayout(MoreLayoutStatus.Hide);
                }
                break;
            case R.id.chatroom_btn_send:
                submit();
                break;
            case R.id.chatroom_more_pic:
                // Album and camera first check for an SD card and enough free space. Otherwise
                // only a low-memory tip is shown.
                if (FileUtils.checkSDcard() && FileUtils.hasEnoughMemory()) {
                    selectedPhotoFromAlbum(true,1,new String[]{},false);
                } else {
                    FileUtils.tipUnEnoughMemory(this);
                }
                break;
            case R.id.chatroom_more_camera:
                if (FileUtils.checkSDcard() && FileUtils.hasEnoughMemory()) {
                    cameraPhoto(false);
                } else {
                    FileUtils.tipUnEnoughMemory(this);
                }
                break;
            case R.id.chatroom_more_location:
                // The map picker's result comes back through onMapResultListener.
                pickFromMapView("");
                break;
            default:
                break;
        }
    }

    /**
     * Keyboard shows the text field, hides the voice button and the more panel, and picks the send
     * or more button from whether the field is empty. Voice hides the soft keyboard first.
     */
    private void setVoiceLayout(VoiceLayoutStatus status) {
        switch (status) {
            case Keyboard:
                voiceLayoutStatus = VoiceLayoutStatus.Keyboard;
                btn_voice.setVisibility(View.GONE);
                edt_content.setVisibility(View.VISIBLE);
                img_voice.setImageResource(R.drawable.img_chatroom_voice);
                setMoreLayout(MoreLayoutStatus.Hide);
                if (TextUtils.isEmpty(edt_content.getText().toString())) {
                    setEditLayout(EditLayoutStatus.Empty);
                }else {
                    setEditLayout(EditLayoutStatus.Edit);
                }
                break;
            case Voice:
                keyboardControl(false, edt_content);

                // On API 23 and later, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are requested at
                // run time. The switch to Voice happens only when the callback reports true.
                // Otherwise voiceLayoutStatus stays Keyboard and the views are unchanged.
                if(android.os.Build.VERSION.SDK_INT>=23){

                    RxPermissions.getInstance(this).request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if(aBoolean){
                                        img_voice.setImageResource(R.drawable.img_chatroom_keybroad);
                                        voiceLayoutStatus = VoiceLayoutStatus.Voice;
                                        btn_voice.setVisibility(View.VISIBLE);
                                        edt_content.setVisibility(View.GONE);
                                        setEditLayout(EditLayoutStatus.Empty);
                                    }
                                }
                            });
                }else{
                    img_voice.setImageResource(R.drawable.img_chatroom_keybroad);
                    voiceLayoutStatus = VoiceLayoutStatus.Voice;
                    btn_voice.setVisibility(View.VISIBLE);
                    edt_content.setVisibility(View.GONE);
                    // Voice mode sets Empty so the more button, not the send button, sits beside
                    // the voice button.
                    setEditLayout(EditLayoutStatus.Empty);
                }


                break;
        }
    }

    /**
     * Show also hides the soft keyboard so the panel and keyboard are not open together. The more
     * icon swaps to a keyboard icon while the panel is shown.
     */
    private void setMoreLayout(MoreLayoutStatus status) {
        switch (status) {
            case Show:
                moreLayoutStatus = MoreLayoutStatus.Show;
                layout_more.setVisibility(View.VISIBLE);
                img_more.setImageResource(R.drawable.img_chatroom_keybroad);
                keyboardControl(false, edt_content);
                break;
            case Hide:
                moreLayoutStatus = MoreLayoutStatus.Hide;
                layout_more.setVisibility(View.GONE);
                img_more.setImageResource(R.drawable.img_chatroom_more);
                break;
        }
    }

    /**
     * The send button and the more button share one spot, so exactly one of them is visible in
     * each state.
     */
    private void setEditLayout(EditLayoutStatus status) {
        switch (status) {
            case Empty:
                editLayoutStatus = EditLayoutStatus.Empty;
                btn_submit.setVisibility(View.GONE);
                img_more.setVisibility(View.VISIBLE);
                break;
            case Edit:
                editLayoutStatus = EditLayoutStatus.Edit;
                btn_submit.setVisibility(View.VISIBLE);
                img_more.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Saves the message to the recent-message store and broadcasts broadcast_refresh_recently. It
     * then starts TASK_SendMessage, whose result comes back as a TASK_SendMessage broadcast. For
     * business chats, xwonlive is set to the current time, saved, and broadcast_refresh_mybusiness
     * is sent.
     */
    public void sendMessage(ChatMessageDALEx message) {
        RecentlyMessageDALEx.get().save(message);
        sendBroadcast(new Intent("broadcast_refresh_recently"));
        ChatMessageTask task = new ChatMessageTask(this, "TASK_SendMessage");
        task.startTask(this, new Object[]{message});
        // 更新商机的XWONLIVE字段
        if(chatType.equals(ChatMessageDALEx.ChatType_BusinessChat)&&business!=null){
            business.setXwonlive(CommonUtil.getTime());
            BusinessDALEx.get().save(business);
            sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
        }

    }

    /**
     * Builds an outgoing message from the content, its content type, an optional file id,
     * messageType and chaterId. Callers treat a null result as bad data and show "数据异常".
     */
    private ChatMessageDALEx createSendMessage(String content,int contentType,String fileid) {
        ChatMessageDALEx dalex = ChatMessageDALEx.get().createSendMessage(content,contentType,fileid,messageType,chaterId);
        return dalex;
    }


    /**
     * Stays 0 until refreshView assigns it for a recognised chat type.
     */
    private int messageType;



    /**
     * A null or empty updateTime loads the latest 50 messages; otherwise up to 50 are loaded by
     * time. An empty list takes the results directly. Otherwise results are used only when
     * non-empty. compare_date returning 1 against the newest item's time replaces the list, and 0
     * against the oldest item's time prepends them. In any other case, or with no results, the
     * list is left as is.
     */
    private void refreshListView(String updateTime) {

        System.out.println("updateTime ="+updateTime);
        List<ChatMessageDALEx> queries;
        if (TextUtils.isEmpty(updateTime)) {
            queries = ChatMessageDALEx.get().queryLast50(chatType,chaterId, 50);
        }else{
            queries = ChatMessageDALEx.get().queryMessages(updateTime,chatType, chaterId, 50);
        }

        if(messageListView!=null)
            messageListView.onRefreshComplete();

        if(listData_message.size()==0){
            listData_message.addAll(queries);
            messageAdapter.notifyDataSetChanged();
            messageListView.setSelection(listData_message.size() - 1);
        }else{
            if(queries.size()!=0){
                String time_listLastTime = listData_message.get(listData_message.size()-1).getXwsendtime();
                String time_listFirstTime = listData_message.get(0).getXwsendtime();
                if(CommonUtil.compare_date(updateTime, time_listLastTime)==1){
                    listData_message.clear();
                    listData_message.addAll(queries);
                    messageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(listData_message.size() - 1);
                }else if(CommonUtil.compare_date(updateTime, time_listFirstTime) == 0){
                    // Older messages go in front, and the selection moves to queries.size() so the
                    // previous first row stays in view. For example, with 10 messages shown and 20
                    // older ones returned, the list grows to 30 and row 20 is the former first
                    // message.
                    listData_message.addAll(0,queries);
                    messageAdapter.notifyDataSetChanged();
                    int position = queries.size();
                    messageListView.setSelection(position);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 3333 is the group-settings page opened from the header button. A RESULT_OK return
            // reloads the list from the current time.
            case 3333:
                if (resultCode == RESULT_OK) {
                    refreshListView(CommonUtil.getTime());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the clickable state of the voice button and the three more-panel entries, and shows
     * or hides the right header button.
     */
    private void setExitView(boolean isExit){
        if(isExit){
            //不可点击
            btn_voice.setClickable(false);
            btn_more_camera.setClickable(false);
            btn_more_pic.setClickable(false);
            btn_more_location.setClickable(false);
            getDefaultNavigation().getRightButton().hide();
        }else{
            //可点击
            btn_voice.setClickable(true);
            btn_more_camera.setClickable(true);
            btn_more_pic.setClickable(true);
            btn_more_location.setClickable(true);
            getDefaultNavigation().getRightButton().show();
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and reassigns the same two values that onCreate already read from
        // the bundle.
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("restoreInstanceState");
        chatType = savedInstanceState.getString("ChatType");
        chaterId = savedInstanceState.getString("id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open more panel and only finishes the activity when the
                // panel is hidden. Returning false in both cases keeps the default back handling
                // from running.
                if(moreLayoutStatus==MoreLayoutStatus.Show){
                    setMoreLayout(MoreLayoutStatus.Hide);
                }else{
                    finish();
                }
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    enum MoreLayoutStatus {
        Show, Hide
    }

    enum VoiceLayoutStatus {
        Keyboard, Voice
    }

    enum EditLayoutStatus {
        Empty, Edit
    }

    /**
     * Both callbacks compress the picked image in a PhotoUploadTask background step, under a
     * random UUID file name. A compression failure or a null file yields null, and onPostExecute
     * then skips sending.
     */
    OnPhotoListener onPhotoListener = new OnPhotoListener() {

        @Override
        public void onSelectedAlbum(String[] photoids, String[] uris) {
            try {
                // Only the first selected uri is used.
                String uri = uris[0];
                PhotoUploadTask task = new PhotoUploadTask(ChatRoomActivity.this,
                        new OnCompressFileListener() {
                            @Override
                            public String onConpressFile() {
                                FileDALEx fileDalex = null;
                                String compressFileName = UUID.randomUUID().toString();
                                try {
                                    fileDalex = PhotoUtils.makeCompressFile(uri,compressFileName);
                                    if(fileDalex==null)
                                        return null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onToastErrorMsg("压缩图片失败");
                                    return null;
                                }

                                return fileDalex.getFileid();
                            }
                        });task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCropAlbum(Bitmap bitmap, FileDALEx crop) {}

        @Override
        public void onCamera(String photoid, final String uris) {
            try {
                // Waits 100 ms on the calling thread before the compression task is started.
                Thread.sleep(100);

                PhotoUploadTask task = new PhotoUploadTask(ChatRoomActivity.this,
                        new OnCompressFileListener() {
                            @Override
                            public String onConpressFile() {
                                FileDALEx fileDalex = null;
                                String compress_name = UUID.randomUUID().toString();
                                try {
                                    fileDalex = PhotoUtils.makeCompressFile(uris,compress_name);
                                    if(fileDalex==null)
                                        return null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onToastErrorMsg("压缩图片失败");
                                    return null;
                                }
                                return fileDalex.getFileid();
                            }
                        });task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCropCamera(Bitmap bitmap, FileDALEx crop) {}
    };

    OnMapResultListener onMapResultListener = new OnMapResultListener() {
        @Override
        public void onMapViewResult(double latitude, double longitude, String address, String messageFormat) {
            // A location is sent as content type 4, with the picker's formatted text as the
            // content. It follows the same save, append, clear-input and sendMessage order as a
            // text message.
            ChatMessageDALEx chatMessageDALEx = createSendMessage(messageFormat, 4, null);
            if(chatMessageDALEx!=null){
                ChatMessageDALEx.get().save(chatMessageDALEx);
                listData_message.add(chatMessageDALEx);
                messageAdapter.notifyDataSetChanged();
                messageListView.setSelection(listData_message.size());
                edt_content.setText("");
                sendMessage(chatMessageDALEx);
            }else{
                onToast("数据异常");
            }
        }
    };


    @Override
    protected List<String> validate() {
        List<String> result = new ArrayList<String>();

        return result;
    }

    @Override
    protected boolean submit() {
        // Runs only when the base class submit returns true. Blank input is detected on the
        // trimmed text, but the untrimmed text is sent, so "  hi " keeps its spaces. Returns false
        // only when the message could not be built.
        if (super.submit()) {
            String content = edt_content.getText().toString();
            if (!TextUtils.isEmpty(content.trim())) {
                ChatMessageDALEx message =  createSendMessage(content,1,null);
                if(message==null){
                    onToast("数据异常");
                    return false;
                }

                // Saved before being shown and sent, so status updates that read the message back
                // by id can find it.
                ChatMessageDALEx.get().save(message);

                listData_message.add(message);
                messageAdapter.notifyDataSetChanged();
                messageListView.setSelection(listData_message.size());
                // Clearing the field fires the watcher, which posts INPUT_EDIT and then
                // INPUT_EMPTY, so the more button returns in place of the send button.
                edt_content.setText("");
                sendMessage(message);
            } else {
                onToastErrorMsg("不能发送空内容");
            }
        }
        return true;
    }

    /**
     * Drives press-to-talk recording from touch events on the voice button. Pressing starts
     * recording, and sliding above the button's top edge (y < 0) arms cancel. Releasing either
     * cancels, discards an empty or too-short file, or uploads it.
     */
    class PressToSpeakListen implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("mytest", "--------->点击");
                    // Without an SD card the press only shows a toast and recording never starts.
                    if (!RecordUtil.existSDCard()) {
                        onToast("发送语音需要sdcard支持");
                        break;
                    }
                    try {
                        recording_container.setVisibility(View.VISIBLE);
                        recording_hint.setText("手指上滑，取消发送");
                        recording_hint.setBackgroundColor(Color.TRANSPARENT);

                        Log.i("mytest", "--------->即将进入stoprecord");
                        // Any earlier recording is stopped before a new one starts. If either call
                        // throws, the recording is cancelled, the overlay hidden and a retry toast
                        // shown.
                        stopRecord();
                        Log.i("mytest", "--------->stoprecord结束");
                        Log.i("mytest", "--------->即将进入startrecord");
                        startRecord();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelRecord();
                        recording_container.setVisibility(View.INVISIBLE);
                        onToast("录音失败，请重试！");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    recording_container.setVisibility(View.GONE);
                    Log.i("mytest", "--------->抬起");
                    // Releasing above the button's top edge discards the recording instead of
                    // sending it.
                    if (event.getY() < 0) { // 放弃录音
                        cancelRecord();
                        Toast.makeText(ChatRoomActivity.this, "取消录音!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Log.i("mytest", "--------->停止录音");
                    stopRecord();

                    // A file of zero chunks is deleted without a message. A recording that
                    // isRecordTimeLessthan2S reports as too short is deleted with a toast. Any
                    // other recording is uploaded by VoiceUploadTask.
                    if (FileUtils.getFileChunkTotal(new File(getVoiceRecorder().getCurrentAudioFilePath())) == 0) {
                        Log.i("mytest", "--------->文件大小为0");
                        VoiceRecorder.getInstance().deleteCurrentAudioFile();
                    } else {
                        if (isRecordTimeLessthan2S()) {
                            onToast("说话时间太短!");
                            VoiceRecorder.getInstance().deleteCurrentAudioFile();
                        } else{
                            try {
                                VoiceUploadTask task = new VoiceUploadTask(ChatRoomActivity.this,getVoiceRecorder().getCurrentAudioFileName(),getVoiceRecorder().getCurrentAudioFilePath());
                                task.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    result = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i("test", "--------->yidong");
                    // While the finger is above the button, the hint changes to "release to
                    // cancel" with a highlighted background, and back again when it returns. Only
                    // ACTION_MOVE returns true.
                    if (event.getY() < 0) {
                        recording_hint.setText("松开手指，取消发送");
                        recording_hint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recording_hint.setText("手指上滑，取消发送");
                        recording_hint.setBackgroundColor(Color.TRANSPARENT);
                    }

                    result = true;
                    break;

                default:
                    // Any other action, such as a cancel, just hides the recording overlay.
                    recording_container.setVisibility(View.GONE);
                    break;
            }
            return result;
        }
    }


    /**
     * Runs the listener's compression off the main thread, and the file id it returns drives
     * onPostExecute. On the main thread a content type 2 message is built with that file, shown,
     * saved, and stored as a recent message. Then FileUploadMesssageTask is started with the file
     * id and the message id. The receiver's broadcast_refresh_upload branch matches upload updates
     * by that same message id.
     */
    class PhotoUploadTask extends AsyncTask<String, Integer, String>{

        Context context;
        OnCompressFileListener listener;
        public PhotoUploadTask(Context context,OnCompressFileListener listener){
            this.context = context;
            this.listener = listener;
        }
        ChatMessageDALEx chatMessageDalex;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        String fileid;

        @Override
        protected String doInBackground(String... params) {
            // Returns null when compression failed, which makes onPostExecute do nothing.
            return listener.onConpressFile();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String fileid = result;
            if(result!=null){
                chatMessageDalex = createSendMessage("",2,fileid);
                if(chatMessageDalex==null){
                    onToast("数据异常");
                }else{
                    FileDALEx fileDALEx = FileDALEx.get().queryById(fileid);
                    chatMessageDalex.setFileDALEx(fileDALEx);

                    listData_message.add(chatMessageDalex);
                    messageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(listData_message.size());

                    ChatMessageDALEx.get().save(chatMessageDalex);
                    RecentlyMessageDALEx.get().save(chatMessageDalex);
                    sendBroadcast(new Intent("broadcast_refresh_recently"));

                    FileUploadMesssageTask task = new FileUploadMesssageTask(context,true);
                    task.startTask(context, new Object[] { fileid,
                            chatMessageDalex.getXwmessageid() });
                }
            }

        }
    }


    /**
     * Registers a recorded audio file as a FileDALEx record and reads its duration in the
     * background. It then sends it the same way PhotoUploadTask sends an image, as content type 3.
     */
    class VoiceUploadTask extends AsyncTask<String, Integer, String>{

        Context context;
        String currentAudioFileName;
        String currentAudioFilePath;
        public VoiceUploadTask(Context context,String currentAudioFileName,String currentAudioFilePath){
            this.context = context;
            this.currentAudioFileName = currentAudioFileName;
            this.currentAudioFilePath = currentAudioFilePath;
        }
        ChatMessageDALEx chatMessageDalex;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        String fileid;
        int second = 0;
        @Override
        protected String doInBackground(String... params) {
            Log.e("tomas","currentAudioFileName="+currentAudioFileName+"   currentAudioFilePath="+currentAudioFilePath);
            Log.e("tomas","FileName="+ FileDALEx.cropFileName(currentAudioFileName));
            FileDALEx fileDalex = FileDALEx.get().createFileDALEx(FileDALEx.cropFileName(currentAudioFileName), currentAudioFilePath);
            // The duration is kept in a field because onPostExecute needs it to build the message
            // content.
            second = ChatVoicePlayer.getDuration(currentAudioFilePath);

            return fileDalex!=null?fileDalex.getFileid():null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String fileid = result;
            if(result!=null){
                // Content is the duration and the file name joined by ";". For example, 5 seconds
                // and "a.amr" gives "5;a.amr".
                chatMessageDalex = createSendMessage(second+";"+currentAudioFileName,3,fileid);
                if(chatMessageDalex==null){
                    onToast("数据异常");
                }else{
                    FileDALEx fileDALEx = FileDALEx.get().queryById(fileid);
                    chatMessageDalex.setFileDALEx(fileDALEx);

                    listData_message.add(chatMessageDalex);
                    messageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(listData_message.size());

                    ChatMessageDALEx.get().save(chatMessageDalex);
                    RecentlyMessageDALEx.get().save(chatMessageDalex);
                    sendBroadcast(new Intent("broadcast_refresh_recently"));

                    FileUploadMesssageTask task = new FileUploadMesssageTask(context,true);
                    task.startTask(context, new Object[] { fileid,
                            chatMessageDalex.getXwmessageid() });
                }
            }

        }
    }

    /**
     * Supplies the compression step run in PhotoUploadTask.doInBackground. It returns the new file
     * id, or null on failure.
     */
    interface OnCompressFileListener{
        String onConpressFile();
    }

    /**
     * Appends one stored message by id unless an entry with that message id is already present,
     * then scrolls to the end. The duplicate check keeps a message from being added twice when it
     * is reported more than once. A message not found in the database is ignored.
     */
    private synchronized void messageAddData(String msg_key){
        ChatMessageDALEx message = ChatMessageDALEx.get().queryMessageById(msg_key);
        if(message!=null){
            //判断内存数据是否包含
            boolean listHasData = false;
            for(ChatMessageDALEx dalex:listData_message){
                if(dalex.getXwmessageid().equals(msg_key)){
                    //数据已经存在
                    listHasData = true;
                }
            }
            if(!listHasData){
                listData_message.add(message);
                messageAdapter.notifyDataSetChanged();
                messageListView.setSelection(listData_message.size() - 1);
            }
        }
    }


}
