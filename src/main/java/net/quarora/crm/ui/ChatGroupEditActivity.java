/*
 * Chat-group settings screen: it shows the member grid, group name and a mute checkbox for the
 * group whose id arrives in the "id" extra. What the user may do depends on the group: in type 2
 * groups and for non-creators the grid is read-only, and only the creator can rename the group or
 * add and remove members. Each action goes through UICore.eventTask with one of four event codes.
 * execute calls the group or message service and passes the reply to handleMessage through the
 * Handler, and handleMessage updates the UI, notifies observers and sets the activity result.
 * msg_key links a request to the stored message that handleMessage later looks up.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

@SuppressLint("SimpleDateFormat")
public class ChatGroupEditActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener, GridViewBaseAdapter.OnGridItemClickListener {
    /**
     * Event codes shared by execute and handleMessage; each request and its reply use the same
     * value.
     */
    private final static int UI_EVENT_AddGroupMembers = 101010101;
    private final static int UI_EVENT_QuitGroup = 101010102;
    private final static int UI_EVENT_DeleteGroupMembers = 101010103;
    private final static int UI_EVENT_IgnoreGroup = 101010104;
    private String from;
    private Handler handler;
    private ImageView iv_nav;
    private ContactMultiChoiceGridView grid_groupMember;
    private Button btn_exit;
    private TextView tv_groupName;
    private CheckBox cb_ignore;
    private RelativeLayout layout_groupName;
    /**
     * Reloaded from the database by refreshGroupData, so it reflects the latest stored group row
     * rather than the one read in onCreate.
     */
    private ChatGroupDALEx group;

    /**
     * msg_key is replaced with a new UUID before every add, quit or remove request; handleMessage
     * reads whichever key was set last.
     */
    private String groupid, msg_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatgroup_edit);
        getDefaultNavigation().setTitle("聊天设置");
        handler = new Handler(this);
        grid_groupMember = (ContactMultiChoiceGridView) findViewById(R.id.chatgroup_edit_gridview);
        tv_groupName = (TextView) findViewById(R.id.chatgroup_edit_groupname);
        cb_ignore = (CheckBox) findViewById(R.id.chatgroup_edit_ignore);
        layout_groupName = (RelativeLayout) findViewById(R.id.chatgroup_layout_groupname);
        iv_nav = (ImageView) findViewById(R.id.chatgroup_edit_iv_nav);
        iv_nav.setVisibility(View.GONE);
        btn_exit = (Button) findViewById(R.id.chatgroup_edit_btn_exit);
        btn_exit.setOnClickListener(this);
        groupid = getIntent().getStringExtra("id");
        String lastAccount = CrmAppContext.getInstance().getLastAccount();
        group = ChatGroupDALEx.get().queryById(groupid);
        if (group != null) {
            // Three permission cases: group type 2 hides the exit button and locks the grid; the
            // creator (account equals the creator field) gets a clickable name row, the arrow icon
            // and an editable grid; any other member sees the exit button and a read-only grid.
            if (group.getGrouptype() == 2) {
                btn_exit.setVisibility(View.INVISIBLE);
                grid_groupMember.setReadable(true);
            } else if (String.valueOf(group.getXwcreateby()).equals(lastAccount)) {
                layout_groupName.setOnClickListener(this);
                iv_nav.setVisibility(View.VISIBLE);
                grid_groupMember.setReadable(false);
            } else {
                btn_exit.setVisibility(View.VISIBLE);
                grid_groupMember.setReadable(true);
            }
            // Applied in every case: members can't be removed by default and position 0 is locked.
            grid_groupMember.setAllCanReduce(false);
            grid_groupMember.setDisableReducePosition(0);
            grid_groupMember.setOnGridItemClickListener(this);
            tv_groupName.setText(group.getXwgroupName());
            // An isreceive of 0 leaves the box unchecked; any other value checks it. This is set
            // before the listener is attached, so it does not fire a server request.
            if (group.getIsreceive() == 0) {
                cb_ignore.setChecked(false);
            } else {
                cb_ignore.setChecked(true);
            }
            cb_ignore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean check) {
                    int type;
                    // Checked maps to type 2 and unchecked to type 1; the value goes unchanged to
                    // setUnReceiveMsg in execute.
                    if (check) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                    UICore.eventTask(ChatGroupEditActivity.this, ChatGroupEditActivity.this, UI_EVENT_IgnoreGroup, "请稍候...", type);
                }
            });
            from = getIntent().getStringExtra("from");
            // The receiver and the first member load are set up only when the group exists
            // locally; otherwise the screen stays empty and onDestroy skips unregistering.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("broadcast_refresh_myicon")) {
                        refreshGroupData();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_refresh_myicon");
            registerReceiver(receiver, filter);
            refreshGroupData();
        }
    }

    BroadcastReceiver receiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 33331 matches the request started in onAddClick; the returned "members" user numbers
            // are copied into the shared selected list before the add request runs.
            if (requestCode == 33331) {//添加新成员返回
                selected.clear();
                selected.addAll(data.getStringArrayListExtra("members"));
                if (selected != null) {
                    UICore.eventTask(this, this, UI_EVENT_AddGroupMembers, "正在添加成员..", selected);
                }
            } else if (requestCode == 3333) {//编辑群组名成功返回
                String groupname = ChatGroupDALEx.get().queryById(groupid).getXwgroupName();
                tv_groupName.setText(groupname);
            }
        }
    }

    /**
     * Kept as a field so handleMessage can look up the newly added contacts after a successful add
     * reply.
     */
    List<String> selected = new ArrayList<String>();

    @Override
    public boolean handleMessage(Message message) {
        // Every branch treats a null reply as failure, "200" as success and any other string as a
        // message to show the user.
        switch (message.what) {
            case UI_EVENT_AddGroupMembers:
                String res = (String) message.obj;
                if (res == null) {
                    onToast("添加失败");
                } else if (res.equals("200")) {
                    System.out.println("添加成员成功");
                    // Successful adds are appended to the grid from the local contact table
                    // without reloading the group, and observers get the message stored under this
                    // request's msg_key.
                    List<ContactDALEx> members = ContactDALEx.get().queryByUsernumbers(selected);
                    grid_groupMember.addMembers(members);
                    ChatMessageDALEx m = ChatMessageDALEx.get().queryMessageById(msg_key);
                    ChatObserver.notifyChatGroupAddMember(ChatGroupEditActivity.this, m);
                    ChatGroupEditActivity.this.setResult(RESULT_OK);
                } else {
                    onToast(res);
                }
                break;
            case UI_EVENT_QuitGroup:
                String resp = (String) message.obj;
                if (resp == null) {
                    onToast("退出群组失败");
                } else if (resp.equals("200")) {
                    // 1010106 is the event code sent with a quit; the same msg_key used in the
                    // request is passed along, and three list screens are told to refresh.
                    ChatGroupTask.sendChatGroupTaskBroadcast(this, groupid, 1010106, true, msg_key);
                    sendBroadcast(new Intent("broadcast_refresh_recently"));
                    sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
                    sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
                    onToast(new OnDismissCallbackListener("退出群组成功", SweetAlertDialog.SUCCESS_TYPE) {
                        @Override
                        public void onCallback() {
                            super.onCallback();
                            finish();
                        }
                    });
                    // RESULT_OK is set right away, while the screen itself closes only once the
                    // success dialog is dismissed.
                    ChatGroupEditActivity.this.setResult(RESULT_OK);
                } else {
                    onToast(resp);
                }
                break;
            case UI_EVENT_DeleteGroupMembers:
                String res2 = (String) message.obj;
                if (res2 == null) {
                    onToastErrorMsg("删除成员失败");
                } else if (res2.equals("200")) {
                    // After a removal the members are reloaded from the database rather than taken
                    // out of the grid directly.
                    refreshGroupData();
                    ChatMessageDALEx msg = ChatMessageDALEx.get().queryMessageById(msg_key);
                    ChatObserver.notifyChatGroupDeleteMember(this, msg);
                    onToastSuccess("删除成员成功");
                    this.setResult(RESULT_OK);
                } else {
                    onToast(res2);
                }
                break;
            case UI_EVENT_IgnoreGroup:
                String result2 = (String) message.obj;
                if (result2 == null) {
                    onToast("设置失败");
                } else {
                    if (result2.equals("200")) {
                        ChatObserver.notifyIgnore(this);
                        onToastSuccess("设置成功");
                        // The mute change reports the separate result code 3333 rather than
                        // RESULT_OK.
                        this.setResult(3333);//忽略群消息结果
                    } else {
                        onToast(result2);
                    }
                }
                break;
        }
        // Returning false tells the Handler the message was not fully consumed, which has no
        // effect here since the Handler has no other callback.
        return false;
    }

    @Override
    public void execute(int event, Object obj) {
        // A new service instance is created for each event; every branch sends its reply to
        // handleMessage under the same event code.
        ChatGroupService entity = new ChatGroupService();
        switch (event) {
            case UI_EVENT_AddGroupMembers:
                // Member user numbers are joined with commas, e.g. ["1001","1002"] gives
                // "1001,1002"; the trailing comma is cut unconditionally.
                List<String> selected = (List<String>) obj;
                String members = "";
                for (String m : selected) {
                    members += m + ",";
                }
                members = members.substring(0, members.length() - 1);
                System.out.println(members);
                // When the group is missing, no request is made and no message is sent, so
                // handleMessage never runs for that event.
                if (group != null) {
                    msg_key = UUID.randomUUID().toString();
                    sethandleMessage(UI_EVENT_AddGroupMembers, entity.addGroupMembers(group.getXwgroupid(), members, msg_key));
                }
                break;
            case UI_EVENT_QuitGroup:
                if (group != null) {
                    msg_key = UUID.randomUUID().toString();
                    sethandleMessage(UI_EVENT_QuitGroup, entity.quitGroup(group.getXwgroupid(), msg_key));
                }
                break;
            case UI_EVENT_DeleteGroupMembers:
                if (group != null) {
                    // For removal, the object passed to eventTask is the contact from
                    // onReduceClick; only its user number is sent.
                    ContactDALEx contact = (ContactDALEx) obj;
                    msg_key = UUID.randomUUID().toString();
                    sethandleMessage(UI_EVENT_DeleteGroupMembers, entity.deleteGroupMembers(group.getXwgroupid(), contact.getUsernumber(), msg_key));
                }
                break;
            case UI_EVENT_IgnoreGroup:
                if (group != null) {
                    // The object here is the 1 or 2 chosen by the checkbox listener.
                    int type = (Integer) obj;
                    ChatMessageService service = new ChatMessageService();
                    Object result = service.setUnReceiveMsg(group.getXwgroupid(), type);
                    sethandleMessage(UI_EVENT_IgnoreGroup, result);
                }
                break;
        }
    }

    /**
     * Message.obtain takes a message from the shared pool tied to this handler; nothing is sent if
     * the handler was never created.
     */
    private void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {

            // This row only has a listener in the creator case, so other users never reach this
            // branch; 3333 is matched in onActivityResult.
            case R.id.chatgroup_layout_groupname://设置群名称
                i = new Intent();
                i.setClass(this, EditGroupNameActivity.class);
                i.putExtra("id", group.getXwgroupid());
                startActivityForResult(i, 3333);
                break;
            case R.id.chatgroup_edit_btn_exit:
                // Quitting happens only after the user confirms in the warning dialog; the quit
                // event carries no object.
                SweetAlertDialog pDialog = new SweetAlertDialog(ChatGroupEditActivity.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("删除并退出后，将不再接收此群聊消息");
                pDialog.setConfirmText("确定");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        UICore.eventTask(ChatGroupEditActivity.this, ChatGroupEditActivity.this, UI_EVENT_QuitGroup, "正在退出群组", null);
                    }
                });
                pDialog.setCancelText("取消");
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                pDialog.show();
                break;
        }
    }


    @Override
    public void onItemClick(int position) {
        // The position indexes the grid's contact list; the user's own entry opens the profile
        // screen and any other contact opens the contact detail screen, each with the "from" extra
        // passed through.
        ContactDALEx contact = grid_groupMember.getSelectedContact().get(position);
        Intent i = new Intent();
        if (contact != null && contact.getUsernumber().equals(CrmAppContext.getInstance().getLastAccount())) {
            i.setClass(this, UserDetailActivity.class);
        } else {
            i.setClass(this, ContactDetailActivity.class);
        }
        i.putExtra("from", from);
        i.putExtra("id", contact.getUsernumber());
        startActivity(i);
    }

    @Override
    public void onAddClick() {
        Intent intent = new Intent();
        intent.setClass(this, ContactMutipleChoiceActivity.class);
        try {
            // The current members' user numbers are passed so the picker can show them as already
            // chosen; 33331 is the code onActivityResult expects.
            List<String> selected = new ArrayList<String>();
            for (ContactDALEx contact : grid_groupMember.getSelectedContact()) {
                selected.add(contact.getUsernumber());
            }
            intent.putStringArrayListExtra("selectedMembers", (ArrayList<String>) selected);
            startActivityForResult(intent, 33331);
            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReduceClick(int position, ContactDALEx member) {
        // Every removal goes to the server with the tapped contact; the grid is updated only after
        // a "200" reply.
        UICore.eventTask(ChatGroupEditActivity.this, ChatGroupEditActivity.this, UI_EVENT_DeleteGroupMembers, "正在移除参与人...", member);
    }

    private void refreshGroupData() {
        // The group is re-read each time; members are queried in the background and replace the
        // grid contents only when the query returns a non-null list.
        group = ChatGroupDALEx.get().queryById(groupid);
        if (group != null) {
            AsyncTask<String, Integer, List<ContactDALEx>> task = new AsyncTask<String, Integer, List<ContactDALEx>>() {
                @Override
                protected List<ContactDALEx> doInBackground(String... params) {
                    List<ContactDALEx> ms = group.queryMembers();
                    return ms;
                }

                @Override
                protected void onPostExecute(List<ContactDALEx> result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        grid_groupMember.replaceMembers(result);
                    }
                }

            };
            task.execute();
        }
    }

    @Override
    public void onAddResult(List<ContactDALEx> newMembers) {

    }


}
