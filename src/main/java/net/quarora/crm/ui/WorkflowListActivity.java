/*
 * Shows the approval list under two title tabs, requests submitted and requests received, each
 * with its own status and flow-type filters. initData fills the static myItems and receivedItems
 * lists. Selecting a tab points the list view at that tab's types and swaps its filter items into
 * the tab bar. A filter change rebuilds the list query in refreshList and then offsets the list
 * below the visible part of the bar. Opening the screen clears all unread workflow counts, and a
 * receiver reloads the list on "broadcast_refresh_myAffairs" until onDestroy unregisters it.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.WorkflowDynamicUnreadDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.widget.filter.workflow.FilterItem;
import net.quarora.crm.widget.filter.workflow.FilterOption;
import net.quarora.crm.widget.filter.workflow.FilterTabBar;
import net.quarora.crm.widget.filter.workflow.IFilterItem;
import net.quarora.crm.widget.filter.workflow.IFilterOption;
import net.quarora.crm.widget.listview.workflow.WorkflowListView;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

/**
 * 审批单列表
 */
public class WorkflowListActivity extends BasicSherlockActivity {

    FilterTabBar filterTabBar;
    WorkflowListView listview;
    BroadcastReceiver refreshReceiver;
    List<IFilterOption> selectedOptions;

    TitleMenuModel title_posted;
    TitleMenuModel title_received;
    TitleMenuModel title_total;
    List<TitleMenuModel> titleModels = new ArrayList<TitleMenuModel>();

    /**
     * These values go to listview.setType and setDefaultType; Workflow_Type_Copied is also the key
     * of the cc filter option.
     */
    static final int Workflow_Type_Requested = 1;
    static final int Workflow_Type_Authorized = 2;
    static final int Workflow_Type_Copied = 3;
    static final int Workflow_Type_Received = 4;


    /**
     * Each tab event keeps its own lastSortType, starting at 1. onNormal saves the bar's sort type
     * when the tab is left and onSelect restores it, so each tab remembers its sort separately.
     */
    TitleMenuModel.TitleMenuEvent event_my = new TitleMenuModel.TitleMenuEvent() {

        int lastSortType = Workflow_Type_Requested;

        @Override
        public void onSelect() {
            //默认的刷新类型
            listview.setDefaultType(Workflow_Type_Requested);
            listview.setType(Workflow_Type_Requested);

            // 修正过滤条件
            filterTabBar.setSortType(lastSortType);
            filterTabBar.setFilterItems(myItems);
        }

        @Override
        public void onNormal() {
            lastSortType = filterTabBar.getSortType();
        }
    };

    TitleMenuModel.TitleMenuEvent event_receiver = new TitleMenuModel.TitleMenuEvent() {

        int lastSortType = Workflow_Type_Requested;

        @Override
        public void onSelect() {
            // 默认的刷新类型
            listview.setDefaultType(Workflow_Type_Received);
            listview.setType(Workflow_Type_Authorized);

            // 修正过滤条件
            filterTabBar.setSortType(lastSortType);
            filterTabBar.setFilterItems(receivedItems);
        }

        @Override
        public void onNormal() {
            lastSortType = filterTabBar.getSortType();
        }
    };

    TitleMenuModel.TitleMenuEvent event_total = new TitleMenuModel.TitleMenuEvent() {

        @Override
        public void onSelect() {
        }

        @Override
        public void onNormal() {
        }
    };

    /**
     * These lists are static, so every instance shares them; initData clears both before
     * refilling, which keeps repeated onCreate calls from duplicating entries.
     */
    static List<IFilterItem> myItems=new LinkedList<IFilterItem>();
    static List<IFilterItem> receivedItems=new LinkedList<IFilterItem>();
    static List<IFilterItem> totalItems;


    /**
     * Option types steer refreshList: type 0 is a status whose key becomes the finish state, type
     * 1 is a flow whose key is the flow id, and type 2 sets the list type.
     */
    private void initData(){
        String[] flow_status = getResources().getStringArray(R.array.flow_status);
        //我提交的审批单
        myItems.clear();
        myItems.add(new FilterItem("审批状态"));
        List<IFilterOption> options = new ArrayList<IFilterOption>();
        IFilterOption option;
        for(int i=0;i<3;i++){
            option = new FilterOption(flow_status[i] , Integer.valueOf(i).toString());
            option.setOptionType(0);
            options.add(option);
        }
        // Status options for submitted requests are added in flow_status order 0, 2, 1, so the
        // third status appears before the second; keys stay the array indices.
        myItems.get(0).addOption(options.get(0));
        myItems.get(0).addOption(options.get(2));
        myItems.get(0).addOption(options.get(1));

        //我收到的审批单
        receivedItems.clear();
        receivedItems.add(new FilterItem("审批状态"));
        for(int i=3;i<5;i++){
            option = new FilterOption(flow_status[i] , Integer.valueOf(i).toString());
            option.setOptionType(0);
            // Status index 3 starts selected on the received tab, and the keys are "3" and "4".
            if (i == 3)
                option.setSelected(true);
            receivedItems.get(0).addOption(option);
        }

        //我提交和收到的审批单中都有的--审批流程类型
        myItems.add(new FilterItem("审批流程"));
        receivedItems.add(new FilterItem("审批流程"));
        // Both tabs list the same enabled flows, but each tab gets its own FilterOption objects,
        // so selection state is not shared between them.
        List<WorkflowItemDALEx> workFlowItems = WorkflowItemDALEx.get().queryAllEnableWofkflow();
        for(WorkflowItemDALEx item : workFlowItems){
            option = new FilterOption(item.getFlowname(), item.getFlowid());
            option.setOptionType(1);
            receivedItems.get(1).addOption(option);
        }
        for(WorkflowItemDALEx item : workFlowItems){
            option = new FilterOption(item.getFlowname(), item.getFlowid());
            option.setOptionType(1);
            myItems.get(1).addOption(option);
        }

        //收到的抄送条目
        option = new FilterOption("抄送", Integer.valueOf(Workflow_Type_Copied).toString());
        option.setOptionType(2);
        receivedItems.get(0).addOption(option);
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setContentView(R.layout.activity_workflow_list);
        // initData runs before the tab bar and navigation are set up, so the filter lists are
        // filled before a tab's onSelect hands them to the bar.
        initData();
        filterTabBar = (FilterTabBar) findViewById(R.id.workflow_filter_tabbar);
        filterTabBar.setMenuDListener(new FilterTabBar.OnFilterChangeListener() {

            @Override
            public void onChange(boolean optionChanged) {
                // Data is reloaded only when an option actually changed, but the margin is
                // adjusted on every callback.
                if (optionChanged) {
                    refreshList();
                }
                fixListMargin();
            }
        });
        listview = (WorkflowListView) findViewById(R.id.workflow_list);

        // 设置切换类型
        title_posted = new TitleMenuModel("我的申请", true, event_my);
        title_received = new TitleMenuModel("收到的申请", false, event_receiver);

        titleModels.clear();
        titleModels.add(title_posted);
        titleModels.add(title_received);
        NavigationContainer navigation = new NavigationTitleMenu(this)
            .setItems(titleModels)
            .setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(WorkflowListActivity.this, WorkflowTypeListActivity.class);
                    startActivity(i);
                }
            })
            .build();
        setNavigation(navigation);

        // 进入即设为已读
        readAllWorkflowDynamic();

        registerRefreshReceiver();
    }

    /**
     * listview随menu的visibleHeight而偏移
     */
    private void fixListMargin() {

        // 延时后再调整边距
        Handler h = new Handler();
        // Waits 200 ms, then sets the list's top margin to the tab bar's visible height so the
        // rows start below it.
        h.postDelayed(new Runnable() {

            public void run() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listview.getLayoutParams();
                params.setMargins(0, filterTabBar.getVisibleHeight(), 0, 0);
                listview.requestLayout();
            }
        }, 200);
    }

    private void readAllWorkflowDynamic() {
        // Clearing the store alone would leave stale badge numbers, so two broadcasts tell the
        // menu count and the bottom-tab count to refresh.
        WorkflowDynamicUnreadDALEx.get().clearAll();
        sendBroadcast(new Intent("broadcast_refresh_workflow_UNREAD"));// 通知menu里的数字消失
        sendBroadcast(new Intent("broadcast_refresh_tab_myself"));// 通知tab底下的数字消失
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads using whatever query the list view currently holds, without re-reading
                // the filters.
                listview.refreshApprovals();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_myAffairs");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * 按选中的筛选条件刷新列表
     */
    private void refreshList() {
        // The list view is reset to its defaults first, so options deselected since the last
        // refresh no longer apply. Then the sort type and each selected option are applied; status
        // key "1" gives setFinishstate(1) and a flow option calls setFlowid with its key. When
        // several options share a type, the last one wins.
        selectedOptions = filterTabBar.getSelectedOptions();
        listview.restoreDefaultOptions();
        listview.setSorttype(filterTabBar.getSortType()+"");

        for (IFilterOption option : selectedOptions) {
            switch (option.getOptionType()) {
                case 0://审批单状态
                    listview.setFinishstate(Integer.parseInt(option.getKey()));
                    break;
                case 1://审批单种类
                    listview.setFlowid(option.getKey());
                    break;
                case 2:
                    listview.setType(Integer.parseInt(option.getKey()));
                default:
            }
        }
        listview.refreshApprovals();
    }

    /** 优先关闭menu */
    @Override
    public void onBackPressed() {
        if (filterTabBar.menuShowing()) {
            filterTabBar.dismissAllMenus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerRefreshReceiver in onCreate, which sets refreshReceiver before it is
        // unregistered here.
        unregisterReceiver(refreshReceiver);
    }

}
