/*
 * Builds the message screen as a single list with two headers: a nested list of system message
 * models, a CRM team item, and then the recent chat conversations as the main rows.
 * Pull-to-refresh runs several server fetches in one background task, then restarts the message
 * pool and broadcasts "broadcast_refresh_recently" so the hosting screen can reload. initData
 * fills every section once from the object cache and the local database, and the refresh methods
 * can be called again to reload each section on its own. Tapping a chat opens the chat room for a
 * single, business or group chat, and a long press offers to delete that conversation.
 */
package net.quarora.crm.widget.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.model.message.listdeletemodel.CRMTeamMessageDeleteListModel;
import net.quarora.crm.data.model.message.listmodel.AbstractMessageListModel;
import net.quarora.crm.data.service.BasicDataService;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.data.service.DatarecordService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.message.MessagePool;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.ChatRoomActivity;
import net.quarora.crm.ui.adapter.MessageListAdapter;
import net.quarora.crm.ui.adapter.RecentlyListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.MessageDeleteItemView;
import net.quarora.crm.widget.NoScrollListView;

public class MessageListView extends CustomListView {

    /**
     * Makes initData copy the cached message models only once; calling it again leaves
     * data_message unchanged and does not add them twice.
     */
    private boolean isInit = false;
    /**
     * The refresh task is kept so that a pull-to-refresh is ignored while the previous fetch is
     * still RUNNING.
     */
    SimpleTask task;

    MessageListAdapter adapter_message;
    RecentlyListAdapter adapter_chat;
    List<RecentlyMessageDALEx> data_chat = new ArrayList<RecentlyMessageDALEx>();
    List<AbstractMessageListModel> data_message = new ArrayList<AbstractMessageListModel>();
    NoScrollListView headListView;
    MessageDeleteItemView crmteamview;

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        adapter_message = new MessageListAdapter(context, data_message);

        // A NoScrollListView header carries the message models, so they appear above the chat rows
        // inside one scrolling list.
        headListView = new NoScrollListView(context);
        headListView.setDividerHeight(0);
        headListView.setCacheColorHint(Color.parseColor("#00000000"));
        headListView.setOnItemClickListener(messageItemOnClick);
        headListView.setAdapter(adapter_message);

        addHeaderView(headListView);

        crmteamview = new MessageDeleteItemView(context);
        // The CRM team header is given a fixed model; its visibility is decided once, here, from
        // the status counts.
        crmteamview.setMessageModel(new CRMTeamMessageDeleteListModel());

        addHeaderView(crmteamview);
        if (isCRMTeamViewVisible())
            crmteamview.setVisibility(View.VISIBLE);
        else
            crmteamview.setVisibility(GONE);
        setDividerHeight(0);
        setCacheColorHint(Color.parseColor("#00000000"));
        setOnItemClickListener(chatItemOnClick);
        setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshComplete();
            }
        });

        adapter_chat = new RecentlyListAdapter(context, data_chat);
        setAdapter(adapter_chat);
        setOnItemLongClickListener(recentlyItemLongClick);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task starts only when no earlier one is running, so repeated pulls do not
                // stack fetches.
                if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
                    task = new SimpleTask() {

                        @Override
                        protected Object doInBackground(String... params) {
                            // Business data is fetched from the stored "update_businessdata" time,
                            // or from an empty time when no record exists.
                            IncUpdateDALEx increment_business = IncUpdateDALEx.get().queryByName("update_businessdata");
                            String business_updatetime = increment_business == null ? "" : increment_business.getUpdatetime();

                            String increment = new BasicDataService().incrementdata();
                            String businessData = new DatarecordService().businessData(business_updatetime);

                            String chat = new ChatMessageService().leaveMessage();

                            String message = ServiceFactory.TipMessageService.fetchLatestMessage();
                            // The result is true only when all four services return "200";
                            // onPostExecute ignores this value and always runs the same follow-up
                            // steps.
                            return "200".equals(chat) && "200".equals(message) && "200".equals(increment) && "200".equals(businessData);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            onRefreshComplete();
                            // The message pool restarts and the broadcast is sent even if some
                            // fetches failed.
                            MessagePool.get().start();
                            context.sendBroadcast(new Intent("broadcast_refresh_recently"));
                        }
                    };
                    task.startTask();
                    // The CRM team task is started next to the refresh task, outside the running
                    // check's result, on every accepted pull.
                    TaskManager.getInstance().startCRMTeamTask(context);
                }
            }
        });

    }

    public void initData() {
        if (!isInit) {
            isInit = true;

            // Message models come from CrmObjectCache, and then each of the three sections is
            // redrawn.
            data_message.addAll(CrmObjectCache.getInstance().getMessageListModel());
            refreshOtherMessage();
            refreshChatMessage();
            refreshCRMTeamMessage();
        }

    }

    public void refreshOtherMessage() {
        adapter_message.notifyDataSetChanged();
    }

    public void refreshChatMessage() {
        data_chat.clear();
        // Recent conversations are re-read from the database on each call rather than patched in
        // place.
        data_chat.addAll(RecentlyMessageDALEx.get().queryRecentlyMessage());
        adapter_chat.notifyDataSetChanged();
    }

    public void refreshCRMTeamMessage() {
        crmteamview.refresh();

    }

    public boolean isCRMTeamViewVisible() {
        // Shown when at least one CRM team status row counts as new or as enabled; with both
        // counts at zero it stays hidden.
        if (CRMTeamMessageStatusDALEx.get().countNew() > 0)
            return true;
        if (CRMTeamMessageStatusDALEx.get().countEnable() > 0)
            return true;
        return false;
    }

    private AdapterView.OnItemLongClickListener recentlyItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Activity activity = (Activity) getContext();

            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 3);
            dialog.setTitleText("要删除该聊天消息吗？");
            dialog.setCancelText("取消");
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            dialog.setConfirmText("确定");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    Intent i = new Intent();

                    i.setClass(activity, ChatRoomActivity.class);

                    RecentlyMessageDALEx dalex = (RecentlyMessageDALEx) getItemAtPosition(position);
                    // A conversation with no group id, null or empty, is a one-to-one chat keyed
                    // by the contact's user number; otherwise its rows and unread count are keyed
                    // by the group id.
                    if (dalex.getGroupid() == null || dalex.getGroupid().equals("")) {
                        RecentlyMessageDALEx.get().deleteByContactAccount(dalex.getUsernumber());
                        ChatUnreadDALEx.get().clearUnread(dalex.getUsernumber());
                    } else {
                        RecentlyMessageDALEx.get().deleteByGroupid(dalex.getGroupid());
                        ChatUnreadDALEx.get().clearUnread(dalex.getGroupid());
                    }

                    // Only the stored rows and unread counts change here; data_chat is not
                    // reloaded in this method.
                    ChatObserver.notifyUnread(activity);
                }
            });
            dialog.show();
            return true;
        }
    };

    private AdapterView.OnItemClickListener messageItemOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is resolved against the nested header list, and each model opens its
            // own page.
            AbstractMessageListModel model = (AbstractMessageListModel) headListView.getItemAtPosition(position);
            model.showMessagePage(getContext());
        }
    };

    private AdapterView.OnItemClickListener chatItemOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final Activity activity = (Activity) getContext();
            Intent i = new Intent();

            // The position is passed straight to getItemAtPosition on this list rather than used
            // as an index into data_chat.
            RecentlyMessageDALEx dalex = (RecentlyMessageDALEx) getItemAtPosition(position);
            i.setClass(activity, ChatRoomActivity.class);
            if (dalex.getGroupid() == null || dalex.getGroupid().equals("")) {
                i.putExtra("ChatType", ChatMessageDALEx.ChatType_SingleChat);
                i.putExtra("id", dalex.getUsernumber());
            } else {
                // A group id that matches a stored business opens a business chat and passes that
                // business record; any other group id opens a plain group chat, and in both cases
                // the group id goes in "id".
                if (BusinessDALEx.get().isExist(dalex.getGroupid())) {
                    i.putExtra("ChatType", ChatMessageDALEx.ChatType_BusinessChat);
                    i.putExtra("business", BusinessDALEx.get().queryById(dalex.getGroupid()));
                } else {
                    i.putExtra("ChatType", ChatMessageDALEx.ChatType_Group);
                }
                i.putExtra("id", dalex.getGroupid());
            }
            getContext().startActivity(i);
        }
    };

}
