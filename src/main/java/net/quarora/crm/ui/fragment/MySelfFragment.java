/*
 * Builds a personal screen from a tab strip, an avatar area, report and affair lists, and a
 * send-queue view. onCreateView binds these widgets and runs refreshMySelfFragment. That method
 * refreshes the tab notices and the avatar, then broadcasts broadcast_refresh_tab_myself.
 * onBroadCast routes each registered action to a targeted widget refresh. The navigation bar's
 * right button opens the settings screen, while the click, message and UI-event callbacks do
 * nothing.
 */
package net.quarora.crm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.quarora.crm.R;
import net.quarora.crm.ui.SettingActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.myself.MySelfAffairListView;
import net.quarora.crm.widget.myself.MySelfIconLayout;
import net.quarora.crm.widget.myself.MySelfReportListView;
import net.quarora.crm.widget.myself.MySelfSendQueueView;
import net.quarora.crm.widget.myself.MySelfTabLayout;
import net.quarora.crm.widget.navigation.NavigationText;

public class MySelfFragment extends CrmBaseFragment implements View.OnClickListener, Handler.Callback, BasicUIEvent {
    public MySelfFragment() {
        registerBroadCast(new String[]{"broadcast_refresh_myicon", "broadcast_refresh_myselffragment",
                "broadcast_refresh_workflow_UNREAD", "broadcast_refresh_sendqueue"});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created with this fragment as its callback, so its messages reach
        // handleMessage below.
        handler = new Handler(this);
    }

    NavigationText navigation;

    MySelfTabLayout tabLayout;
    MySelfIconLayout iconLayout;

    MySelfAffairListView affairListView;
    MySelfReportListView reportlistview;
    MySelfSendQueueView mSendQueueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanState) {
        Log.v("性能调试",getClass().getSimpleName()+" onCreateView");
        View view = inflater.inflate(R.layout.fragment_myself, null);
        tabLayout = (MySelfTabLayout) view.findViewById(R.id.myself_tablayout);
        iconLayout = (MySelfIconLayout) view.findViewById(R.id.myself_iconlayout);

        reportlistview = (MySelfReportListView)view.findViewById(R.id.myself_report_list);
        affairListView = (MySelfAffairListView)view.findViewById(R.id.myself_affair_list);
        mSendQueueView = (MySelfSendQueueView)view.findViewById(R.id.myself_sendqueue_view);

        // This needs tabLayout, iconLayout and activity to be set, so it runs only after the
        // lookups above.
        refreshMySelfFragment();
        return view;
    }


    @Override
    public void onClick(View v) {
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks every message as unhandled here, which leaves it to the Handler's
        // own handleMessage.
        return false;
    }

    @Override
    public void execute(int m, Object obj) {
    }

    @Override
    public void initFragmentActionBar() {
        // The bar is built once, with the left button hidden and a settings button on the right,
        // and it is reinstalled on the activity on every call.
        if (navigation == null) {
            navigation = new NavigationText(activity).setTitle("我");
            navigation.setRightButton(R.drawable.actionbar_setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //启动设置界面
                    Intent i = new Intent();
                    i.setClass(activity, SettingActivity.class);
                    activity.startActivity(i);
                    // The transition is set after startActivity so that it applies to opening the
                    // settings screen.
                    activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
                }
            });
            navigation.getLeftButton().hide();
        }
        activity.setNavigation(navigation);
    }

    private void refreshMySelfFragment() {
        tabLayout.refreshIconNotice();
        iconLayout.refresh();
        // A failure while sending the broadcast is printed and swallowed, so it cannot abort the
        // widget refreshes above.
        try {
            activity.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBroadCast(Intent intent) {
        // Each action refreshes only its own widget. These views are used without a null check, so
        // they must already be bound when a broadcast arrives.
        String action = intent.getAction();
        if (action.equals("broadcast_refresh_myicon")) {
            iconLayout.refresh();
        } else if (action.equals("broadcast_refresh_myselffragment")) {
            refreshMySelfFragment();
        } else if(action.equals("broadcast_refresh_workflow_UNREAD")){
            affairListView.refreshWorkflowUnRead();
        }else if(action.equals("broadcast_refresh_sendqueue")){
            mSendQueueView.refreshSendQueue();
        }
    }
}
