/*
 * Screen for creating a chat group. The current user goes into the member grid first. The user
 * then picks more members and a name, and the submit button sends them to the group service inside
 * a dialog task. On a "200" reply the screen broadcasts the new group and refreshes the
 * recent-chats list. After the success dialog closes it opens the chat room for the new group id.
 * A receiver registered in onCreate and removed in onDestroy redraws the user's own grid cell when
 * the icon-changed broadcast arrives.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class ChatGroupAddActivity extends BasicSherlockActivity {
    ContactMultiChoiceGridView grid_groupMember;
    LabelEditText let_groupName;
    /**
     * Both ids are created inside the background step of submit and read back in onResult, so they
     * must stay fields rather than locals.
     */
    String msg_key, groupid;
    BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatgroup_add);
        NavigationText navigation = new NavigationText(this);
        navigation.setTitle("创建群组");
        navigation.setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setNavigation(navigation);
        grid_groupMember = (ContactMultiChoiceGridView) findViewById(R.id.chatgroup_add_gridview);
        // The grid cannot remove members in general, and position 0 is also locked because the
        // creator is added there first.
        grid_groupMember.setAllCanReduce(false);
        grid_groupMember.setDisableReducePosition(0);
        let_groupName = (LabelEditText) findViewById(R.id.chatgroup_add_let_groupname);
        //群组默认添加自己
        String lastAccount = CrmAppContext.getInstance().getLastAccount();
        // Looked up by the logged-in account's user number so the creator is always part of the
        // submitted member list.
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(lastAccount);
        grid_groupMember.addMembers(me);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("broadcast_refresh_myicon")) {
                    // Redraws only the cell matching the creator's user number, using the contact
                    // captured in onCreate.
                    grid_groupMember.refreshMember(me.getUsernumber());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_myicon");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected List<String> validate() {
        List<String> result = new ArrayList<String>();
        // Fewer than three contacts in the grid, the creator included, blocks submission; the name
        // is checked only once the member count passes.
        if (grid_groupMember.getSelectedContact().size() < 3) {
            result.add("请添加群组成员");
        } else if (!let_groupName.validate()) {
            result.add("请输入群组名称");
        }
        return result;
    }

    @Override
    protected boolean submit() {
        // The group is created only when the base submit returns true; this method itself returns
        // true either way.
        if (super.submit()) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    List<ContactDALEx> contacts = grid_groupMember.getSelectedContact();
                    String groupName = let_groupName.getValue();
                    // User numbers are joined with commas, e.g. contacts 1001, 1002, 1003 give
                    // "1001,1002,1003"; the trailing comma is cut only when something was
                    // appended.
                    String members = "";
                    for (ContactDALEx contact : contacts) {
                        members += contact.getUsernumber() + ",";
                    }
                    if (members.length() > 0) {
                        members = members.substring(0, members.length() - 1);
                    }
                    ChatGroupService gs = new ChatGroupService();
                    // The message key and group id are both fresh random UUIDs, so the group id is
                    // chosen on the client and passed to the server.
                    msg_key = UUID.randomUUID().toString();
                    groupid = UUID.randomUUID().toString();
                    return gs.addGroup(groupid, groupName, members, msg_key);
                }

                @Override
                public void onResult(Object obj) {
                    // A null reply means the request failed, "200" means success, and any other
                    // string is shown to the user as the error text.
                    String result = (String) obj;
                    if (result == null) {
                        setDismissCallback(new OnDismissCallbackListener("创建群组失败"));
                    } else if (result.equals("200")) {
                        // Announces the new group along with the same message key sent to the
                        // server, so listeners can match the stored creation message.
                        ChatGroupTask.sendChatGroupTaskBroadcast(ChatGroupAddActivity.this, groupid, 1010102, true, msg_key);
                        sendBroadcast(new Intent("broadcast_refresh_recently"));
                        setDismissCallback(new OnDismissCallbackListener("创建群组成功") {
                            @Override
                            public void onCallback() {
                                // The creation screen is closed before the chat room is opened, so
                                // pressing back from the room does not return to this form.
                                finish();
                                Intent i = new Intent();
                                i.setClass(ChatGroupAddActivity.this, ChatRoomActivity.class);
                                i.putExtra("ChatType", ChatMessageDALEx.ChatType_Group);
                                i.putExtra("id", groupid);
                                startActivity(i);
                            }
                        });
                    } else {
                        setDismissCallback(new OnDismissCallbackListener(result));
                    }
                }
            }.startTask("正在创建群组,请稍候...");
        }
        return true;
    }
}
