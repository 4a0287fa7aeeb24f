/*
 * Hosts the message list and keeps its chat, CRM team and other-message sections current in
 * response to three broadcast actions. onBroadCast refreshes the matching section right away once
 * the list exists. OnHandleBroadCastIntent only records which sections are stale, in three flags.
 * onResume consumes those flags, clearing each one and refreshing its section once.
 */
package net.quarora.crm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.MessageListView;
import net.quarora.crm.widget.navigation.NavigationText;

public class MessageFragment extends CrmBaseFragment {
    MessageListView listView;
    NavigationText navigation;

    public MessageFragment() {
        registerBroadCast(new String[]{
                "broadcast_refresh_recently",
                "broadcast_refresh_messagelist",
                "broadcast_refresh_crmteam_message"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        listView = (MessageListView) view.findViewById(R.id.fragment_message_list);
        // The list loads its initial data before the navigation bar is installed.
        listView.initData();
        initFragmentActionBar();
        return view;
    }
    /**
     * These are pending-refresh flags, set by OnHandleBroadCastIntent and cleared in onResume.
     * Repeated broadcasts before the next resume collapse into a single refresh per section.
     */
    boolean refreshChatMessage = false;
    boolean refreshCRMTeamMessage = false;
    boolean refreshOtherMessage = false;

    @Override
    public void OnHandleBroadCastIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("broadcast_refresh_recently")) {
            refreshChatMessage = true;
        } else if (action.equals("broadcast_refresh_crmteam_message")) {
            refreshCRMTeamMessage = true;
        } else if (action.equals("broadcast_refresh_messagelist")) {
            refreshOtherMessage = true;
        }

    }

    @Override
    public void onBroadCast(Intent intent) {
        // Base handling runs first. A section refresh follows only after onCreateView has bound
        // the list.
        super.onBroadCast(intent);
        String action = intent.getAction();
        if (listView != null) {
            if (action.equals("broadcast_refresh_recently")) {
                listView.refreshChatMessage();
            } else if (action.equals("broadcast_refresh_crmteam_message")) {
                listView.refreshCRMTeamMessage();
            } else if (action.equals("broadcast_refresh_messagelist")) {
                listView.refreshOtherMessage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshChatMessage) {
            // Each flag is cleared before its refresh, so a pending refresh is not repeated on the
            // next resume.
            refreshChatMessage = false;
            refreshChatMessage();
        }
        if (refreshCRMTeamMessage) {
            refreshCRMTeamMessage = false;
            refreshCRMTeamMessage();
        }
        if (refreshOtherMessage) {
            refreshOtherMessage = false;
            refreshOtherMessage();
        }
    }

    @Override
    public void initFragmentActionBar() {
        // Built once with only the left button hidden, then reinstalled on the activity on every
        // call.
        if (navigation == null) {
            navigation = new NavigationText(activity).setTitle("消息");
            navigation.getLeftButton().hide();
        }
        activity.setNavigation(navigation);
    }

    private void refreshChatMessage() {
        listView.refreshChatMessage();
    }

    private void refreshCRMTeamMessage() {
        listView.refreshCRMTeamMessage();
    }

    private void refreshOtherMessage() {
        listView.refreshOtherMessage();
    }


    @Override
    public void smoothScrollToTop() {
        if (listView != null) {
            // Jumps to the first row without animation.
            listView.setSelection(0);
        }
    }
}
