/*
 * Shows weekly reports in up to three tabs: the user's own reports, reports received from others,
 * and, for business managers and leaders, an all-reports list with filter labels. The own and
 * received tabs each hold a list that backs an adapter. On first use the list is filled from the
 * local database with one page for the week that contains the timestamp from
 * CommonUtil.get21DaysAfter(), and an OfficeTask is started for that week. Refresh broadcasts
 * reload that page and stop the swipe spinner, and scrolling to a list's foot appends further
 * pages keyed by the last row's week-division id.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ReceiveWeeklyDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.ui.adapter.office.MyWeeklyListAdapter;
import net.quarora.crm.ui.adapter.office.ReceiveWeeklyListAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.filter.flb.FilterLabelContainerView;
import net.quarora.crm.widget.filter.flb.FilterLabelScrollBar;
import net.quarora.crm.widget.filter.office.OfficeFilterLabelConditionView;
import net.quarora.crm.widget.filter.office.OfficeNavigationFilterLabelButton;
import net.quarora.crm.widget.listview.office.AllWeeklyListView;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

/**
 * 周报列表
 */
public class WeeklyActivity extends BasicSherlockActivity {
    /**
     * Built once in onCreate; the tab listeners below read it to swap the right-hand action button
     * when a tab is selected.
     */
    private NavigationTitleMenu navigation;

    //我的周报
    private ScrollRefreshListView listview_my;
    private MyWeeklyListAdapter adapter_weekly_my;
    private SwipeRefreshLayout swipeLayout_my;
    private OfficeTask task_weekly_my;
    /**
     * Makes the first selection of the own-reports tab load data, so switching back to the tab
     * does not reload it.
     */
    private boolean isMyWeeklyInit = false;
    /**
     * Adapter and foot loaders share this list, so it must be changed in place and never replaced,
     * or adapter_weekly_my would keep showing the old list.
     */
    private List<WeeklyDALEx> data_weekly_my = new ArrayList<>();
    /**
     * Page size for own reports, used both for the initial local load and for each foot-scroll
     * page.
     */
    private static final int Limit_MyWeekly=5;

    //收到的周报
    private ScrollRefreshListView listview_sub;
    private ReceiveWeeklyListAdapter adapter_weekly_sub;
    private SwipeRefreshLayout swipeLayout_sub;
    private OfficeTask task_weekly_sub;
    private boolean isSubWeeklyInit = false;
    private List<ReceiveWeeklyDALEx> data_weekly_sub = new ArrayList<>();
    /**
     * Page size for received reports, used for the initial load and for each appended page.
     */
    private static final int Limit_SubWeekly=10;
    //全部周报
    private View layout_all;
    private AllWeeklyListView listview_all;
    private FilterLabelContainerView filter_container;
    private FilterLabelScrollBar filter_scrollbar;
    private OfficeFilterLabelConditionView filter_condition;
    private OfficeNavigationFilterLabelButton filter_button;

    /**
     * Same key passed to the filter button, scrollbar, container, condition view and all-reports
     * list, so they act on the same filter set.
     */
    private String busid = "weekly";

    /**
     * Registered in onCreate for four actions and removed in onDestroy. It updates the own and
     * received lists, and the all-reports list for the two edit actions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the own-list spinner and rebuilds its first page from local rows for the
            // current target week; any pages already appended by foot scrolling are dropped by the
            // clear in loadMyWeekly.
            if (intent.getAction().equals("broadcast_refresh_weekly")) {
                swipeLayout_my.setRefreshing(false);
                String ts_21DaysAfter= CommonUtil.get21DaysAfter();
                WeekOfYearDALEx week= WeekOfYearDALEx.get().queryInWeek(ts_21DaysAfter);
                if(week!=null){
                    loadMyWeekly(week.getId());
                }
                // Turns foot loading back on, since the list has just been reset to its first
                // page.
                listview_my.setFootLoadingAble(true);
            }else if (intent.getAction().equals("broadcast_refresh_subweekly")) {
                swipeLayout_sub.setRefreshing(false);
                String ts_21DaysAfter= CommonUtil.get21DaysAfter();
                WeekOfYearDALEx week= WeekOfYearDALEx.get().queryInWeek(ts_21DaysAfter);
                if(week!=null){
                    loadReceiveWeekly(week.getId());
                }
                listview_sub.setFootLoadingAble(true);
            }
            else if (intent.getAction().equals("broadcast_refresh_weekly_addsummary")) {
                // A summary extra that is missing or not a WeeklyDALEx yields null here (or a cast
                // failure) and is then skipped.
                WeeklyDALEx summary = (WeeklyDALEx) intent.getSerializableExtra("summary");
                if (summary != null) {
                    addSummary(summary);
                    listview_all.refreshAddSummary(summary);
                }
            } else if (intent.getAction().equals("broadcast_refresh_weekly_info")) {
                // The id is used twice: first to swap the matching row in the own list, then to
                // look the row up again so the all-reports list gets the stored copy.
                String weeklyid = intent.getStringExtra("weeklyid");
                refreshInfo(weeklyid);

                WeeklyDALEx week = WeeklyDALEx.get().queryById(weeklyid);
                if (week != null) {
                    listview_all.refreshWeeklyEdit(week);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_weekly);

        // All three list views must come from the layout before the adapters, listeners and busid
        // are attached below.
        listview_my = (ScrollRefreshListView) findViewById(R.id.weekly_list_my);
        listview_sub = (ScrollRefreshListView) findViewById(R.id.weekly_list_sub);
        listview_all = (AllWeeklyListView) findViewById(R.id.weekly_list_all);

        //我的周报
        adapter_weekly_my = new MyWeeklyListAdapter(this, data_weekly_my);
        listview_my.setOnScrollFootListener(onMyScrollFootListener);
        listview_my.setAdapter(adapter_weekly_my);
        //收到的周报
        adapter_weekly_sub = new ReceiveWeeklyListAdapter(this, data_weekly_sub);
        listview_sub.setAdapter(adapter_weekly_sub);
        listview_sub.setOnScrollFootListener(onSubScrollFootListener);

        swipeLayout_my = (SwipeRefreshLayout) findViewById(R.id.weekly_swipe_my);
        swipeLayout_sub = (SwipeRefreshLayout) findViewById(R.id.weekly_swipe_sub);
        layout_all = findViewById(R.id.weekly_swipe_all);
        swipeLayout_my.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        swipeLayout_sub.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh syncs the target week. If no week row covers the date, the spinner is
        // turned off at once, because no task would ever end it.
        swipeLayout_my.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String ts_21DaysAfter= CommonUtil.get21DaysAfter();
                WeekOfYearDALEx week= WeekOfYearDALEx.get().queryInWeek(ts_21DaysAfter);
                if(week!=null){
                    startMyWeeklyTask(week);
                }else{
                    swipeLayout_my.setRefreshing(false);
                }
            }
        });
        swipeLayout_sub.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String ts_21DaysAfter= CommonUtil.get21DaysAfter();
                WeekOfYearDALEx week= WeekOfYearDALEx.get().queryInWeek(ts_21DaysAfter);
                if(week!=null){
                    startSubWeeklyTask(week);
                }else{
                    swipeLayout_sub.setRefreshing(false);
                }
            }
        });

        filter_scrollbar = (FilterLabelScrollBar) findViewById(R.id.weekly_list_scrollbar);
        filter_container = (FilterLabelContainerView) findViewById(R.id.weekly_list_container);
        filter_button = new OfficeNavigationFilterLabelButton(this);
        filter_condition = new OfficeFilterLabelConditionView(this);

        // The condition view is placed in the container and also handed to the button, so both
        // refer to the same condition object.
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);
        filter_button.setContentView(filter_condition);
        filter_button.setBusid(busid);
        filter_scrollbar.setBusid(busid);
        filter_container.setBusid(busid);
        filter_condition.setBusid(busid);

        listview_all.setBusid(busid);

        // Each action added here must also be handled in onReceive; an action left out would never
        // reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_weekly");
        filter.addAction("broadcast_refresh_weekly_info");
        filter.addAction("broadcast_refresh_subweekly");
        filter.addAction("broadcast_refresh_weekly_addsummary");
        registerReceiver(receiver, filter);

        // The own-reports item is passed true and the received item false, which sets which tab
        // starts as the selected one.
        navigation = new NavigationTitleMenu(WeeklyActivity.this)
                .addItem(new TitleMenuModel("我的周报", true, onMyWeeklySegmentListener))
                .addItem(new TitleMenuModel("收到的周报", false, onSubWeeklyListener));
        // The role comes from the set of disabled functions stored locally. Only BusinessManager
        // and Leader roles get the third tab, so onAllWeeklyListener is never called for other
        // roles.
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
        if (role == DisablefuncDALEx.Role.BusinessManager || role == DisablefuncDALEx.Role.Leader) {
            navigation.addItem(new TitleMenuModel("全部周报", false, onAllWeeklyListener));
        }
        // build() runs after every item is added, including the optional third tab, and the menu
        // is then set as the activity's navigation.
        navigation.build();
        setNavigation(navigation);
    }


    //加载收到的周报
    private void loadReceiveWeekly(String weekid){
        // Clearing and refilling keeps the same list object the adapter holds, so
        // notifyDataSetChanged shows the new rows.
        data_weekly_sub.clear();
        data_weekly_sub.addAll(WeeklyDALEx.get().queryReceiveWeeklyByLimit(weekid,Limit_SubWeekly));
        adapter_weekly_sub.notifyDataSetChanged();
    }

    //加载我发出的周报
    private void loadMyWeekly(String weekid){
        data_weekly_my.clear();
        // Filters by the last signed-in account as sender, and Limit_MyWeekly caps the page at
        // five rows.
        data_weekly_my.addAll(WeeklyDALEx.get().queryWeeklyBySender(CrmAppContext.getInstance().getLastAccount(),weekid,Limit_MyWeekly));
        adapter_weekly_my.notifyDataSetChanged();
    }

    /**
     * Reloads one report from the database and puts it in place of each own-list row with the same
     * weekly id. If the id is unknown locally, the list is left as it is.
     */
    private void refreshInfo(String weeklyid) {
        WeeklyDALEx week = WeeklyDALEx.get().queryById(weeklyid);
        if (week == null) {
            return;
        }

        // Each row is checked rather than stopping at the first match, so every duplicate entry is
        // also replaced.
        for (int i = 0; i < data_weekly_my.size(); i++) {
            if (data_weekly_my.get(i).getXwweeklyid().equals(week.getXwweeklyid())) {
                data_weekly_my.set(i, week);
            }
        }
        adapter_weekly_my.notifyDataSetChanged();
    }

    /**
     * Only does work when the own list already has rows and the incoming report has week type 1.
     * Otherwise the broadcast changes only the all-reports list.
     */
    private void addSummary(WeeklyDALEx summary){
        if(data_weekly_my.size()!=0) {
            //增加总结
            if (summary.getXwweektype() == 1) {
                int position = 0;
                for (int i = 0; i < data_weekly_my.size(); i++) {
                    // Finds the plan whose weekly id equals the summary's plan id, marks it as
                    // having a summary, and remembers its index; if several match, the last one
                    // wins.
                    if (summary.getXwweeklyplanid().equals(data_weekly_my.get(i).getXwweeklyid())) {
                        position = i;
                        data_weekly_my.get(i).setHasSummary(true);
                    }
                }
                // The summary goes directly after its plan. For example, a plan at index 2 puts
                // the summary at index 3 and moves later rows down one place.
                data_weekly_my.add(position + 1, summary);
                adapter_weekly_my.notifyDataSetChanged();
            }
        }
    }

    /**
     * Selecting the tab shows its swipe layout and sets the add button, which opens
     * WeeklyAddActivity; onNormal hides the layout when another tab is chosen.
     */
    TitleMenuModel.TitleMenuEvent onMyWeeklySegmentListener = new TitleMenuModel.TitleMenuEvent() {

        @Override
        public void onNormal() {
            swipeLayout_my.setVisibility(View.GONE);
        }

        @Override
        public void onSelect() {
            navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    startActivity(new Intent(WeeklyActivity.this, WeeklyAddActivity.class));
                }
            });

            swipeLayout_my.setVisibility(View.VISIBLE);

            // First selection shows cached local rows at once, then starts the network task for
            // the same week.
            if (!isMyWeeklyInit) {
                String ts_21DaysAfter= CommonUtil.get21DaysAfter();
                WeekOfYearDALEx week= WeekOfYearDALEx.get().queryInWeek(ts_21DaysAfter);
                if(week!=null){
                    loadMyWeekly(week.getId());
                    startMyWeeklyTask(week);
                }
                // Set even when no week row was found, so a later selection does not try again;
                // only pull-to-refresh or a broadcast can fill the list after that.
                isMyWeeklyInit = true;
            }
        }
    };

    /**
     * Mirrors the own-reports listener with the received list and the same add action. On first
     * selection it starts the task before the local load.
     */
    TitleMenuModel.TitleMenuEvent onSubWeeklyListener = new TitleMenuModel.TitleMenuEvent() {

        @Override
        public void onSelect() {
            navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    startActivity(new Intent(WeeklyActivity.this, WeeklyAddActivity.class));
                }
            });

            swipeLayout_sub.setVisibility(View.VISIBLE);

            if (!isSubWeeklyInit) {
                String ts_21DaysAfter= CommonUtil.get21DaysAfter();
                WeekOfYearDALEx week= WeekOfYearDALEx.get().queryInWeek(ts_21DaysAfter);
                if(week!=null){
                    startSubWeeklyTask(week);
                    loadReceiveWeekly(week.getId());
                }
                isSubWeeklyInit = true;
            }
        }

        @Override
        public void onNormal() {
            swipeLayout_sub.setVisibility(View.GONE);
        }
    };

    /**
     * The filter button replaces the add button while this tab is shown. initView is called on
     * every selection, not just the first.
     */
    TitleMenuModel.TitleMenuEvent onAllWeeklyListener = new TitleMenuModel.TitleMenuEvent() {

        @Override
        public void onSelect() {
            navigation.setCustomRightButton(filter_button);
            layout_all.setVisibility(View.VISIBLE);
            listview_all.initView();
        }

        @Override
        public void onNormal() {
            layout_all.setVisibility(View.GONE);
        }
    };

    /**
     * Foot-scroll pager for received reports, keyed by the week-division id of the last row shown.
     */
    ScrollRefreshListView.OnScrollFootListener onSubScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
        @Override
        public boolean loadFromService() {
            // An empty list has no last row to page from, so both loaders report that nothing was
            // loaded.
            if (data_weekly_sub.size() == 0) {
                return false;
            }
            ReceiveWeeklyDALEx lastWeekly = data_weekly_sub.get(data_weekly_sub.size()-1);
            final String weekdiviedid = lastWeekly.getXwweekdiviedid();
            WeekOfYearDALEx weekOfYear = WeekOfYearDALEx.get().queryById(weekdiviedid);
            // The service is asked for the received reports of the year and week of the last row's
            // week division; newly stored rows are then read back from the database.
            String result = new OfficeService().receiveWeeklyList(weekOfYear.getXwyear(),weekOfYear.getXwweek());
            // Any result other than "200" is shown as an error toast and true is returned, the
            // same value returned when a page is added.
            if ("200".equals(result)) {
                final List<ReceiveWeeklyDALEx> more = WeeklyDALEx.get().queryReceiveWeeklyByLimit(weekdiviedid, Limit_SubWeekly);
                if (more.size() > 0) {
                    // The list and adapter are changed on the UI thread through runOnUiThread;
                    // only a local snapshot is built before that.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            data_weekly_sub.addAll(more);
                            adapter_weekly_sub.notifyDataSetChanged();
                        }
                    });
                    return true;
                }
            } else {
                onToastErrorMsg(result);
                return true;
            }
            // Reached when the service gave "200" but no rows come back for that week division,
            // which tells the list view that nothing more was loaded.
            return false;
        }

        @Override
        public boolean loadFromLocal() {
            if (data_weekly_sub.size() == 0) {
                return false;
            }
            ReceiveWeeklyDALEx lastReceiveWeekly = data_weekly_sub.get(data_weekly_sub.size()-1);
            // The last row's week-division id is the paging key. Each query asks for up to ten
            // rows after that key.
            String lastUpdatetime = lastReceiveWeekly.getXwweekdiviedid();
            List<ReceiveWeeklyDALEx> more = WeeklyDALEx.get().queryReceiveWeeklyByLimit(lastUpdatetime, Limit_SubWeekly);
            if (more.size() == 0) {
                return false;
            }
            // Unlike loadFromService, this changes the list directly, so it runs on the thread
            // that calls it.
            data_weekly_sub.addAll(more);
            adapter_weekly_sub.notifyDataSetChanged();
            return true;
        }
    };
    /**
     * Same paging scheme as onSubScrollFootListener, but for own reports. Rows are limited to the
     * last signed-in account as sender, with pages of five.
     */
    ScrollRefreshListView.OnScrollFootListener onMyScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
        @Override
        public boolean loadFromService() {
            if (data_weekly_my.size() == 0) {
                return false;
            }
            WeeklyDALEx lastWeekly = data_weekly_my.get(data_weekly_my.size()-1);
            final String weekdiviedid = lastWeekly.getXwweekdiviedid();
            WeekOfYearDALEx weekOfYear = WeekOfYearDALEx.get().queryById(weekdiviedid);
            String result = new OfficeService().weeklyList(weekOfYear.getXwyear(),weekOfYear.getXwweek());
            if ("200".equals(result)) {
                // The sender filter is read again after the service call, so both loaders use the
                // account that is current at that time.
                String xwsender = CrmAppContext.getInstance().getLastAccount();
                final List<WeeklyDALEx> more = WeeklyDALEx.get().queryWeeklyBySender(xwsender,weekdiviedid, Limit_MyWeekly);
                if (more.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            data_weekly_my.addAll(more);
                            adapter_weekly_my.notifyDataSetChanged();
                        }
                    });
                    return true;
                }
            } else {
                onToastErrorMsg(result);
                return true;
            }
            return false;
        }
        @Override
        public boolean loadFromLocal() {
            // Local paging uses the same sender and week-division key as the service path, which
            // keeps pages from either source in one order.
            String xwsender = CrmAppContext.getInstance().getLastAccount();
            if (data_weekly_my.size() == 0) {
                return false;
            }
            WeeklyDALEx lastWeekly = data_weekly_my.get(data_weekly_my.size()-1);
            String lastUpdatetime = lastWeekly.getXwweekdiviedid();
            List<WeeklyDALEx> more = WeeklyDALEx.get().queryWeeklyBySender(xwsender,lastUpdatetime, Limit_MyWeekly);
            if (more.size() == 0) {
                return false;
            }
            data_weekly_my.addAll(more);
            adapter_weekly_my.notifyDataSetChanged();
            return true;
        }
    };


    /**
     * Unregisters the receiver that onCreate registered; the field is set when it is declared, so
     * this always runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * A running earlier task is cancelled before a new one starts, so only the newest task is held
     * in task_weekly_my. Turning on the spinner here also covers starts from a tab selection.
     */
    private void startMyWeeklyTask(WeekOfYearDALEx week) {
        if (task_weekly_my != null) {
            if (task_weekly_my.getStatus() == AsyncTask.Status.RUNNING) {
                task_weekly_my.cancel(true);
            }
        }
        int xwyear=week.getXwyear();
        int xwweek=week.getXwweek();
        // Task code 103 is used for own reports, with year and week passed as the arguments;
        // received reports use 104 below.
        task_weekly_my = new OfficeTask(this, 103);
        task_weekly_my.startTask(this,new Object[]{xwyear,xwweek});
        swipeLayout_my.setRefreshing(true);
    }

    /**
     * Same pattern as startMyWeeklyTask for the received list, with its own task field so the two
     * tabs never cancel each other.
     */
    private void startSubWeeklyTask(WeekOfYearDALEx week) {
        if (task_weekly_sub!= null) {
            if (task_weekly_sub.getStatus() == AsyncTask.Status.RUNNING) {
                task_weekly_sub.cancel(true);
            }
        }
        int xwyear=week.getXwyear();
        int xwweek=week.getXwweek();
        task_weekly_sub = new OfficeTask(this, 104);
        task_weekly_sub.startTask(this,new Object[]{xwyear,xwweek});
        swipeLayout_sub.setRefreshing(true);
    }

}
