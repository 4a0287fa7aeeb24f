/*
 * Shows attendance check-in records in two swipe-refresh lists. The first is the user's own
 * records for this or last month, read from local storage and fetched from the network when empty.
 * The second, shown only to users allowed to see it, holds subordinates' records fetched page by
 * page with a name filter. The right navigation button toggles the month of whichever list is
 * visible, and the title menu switches lists, resetting both month flags, the search name and the
 * paging row number. Subordinate results pass through handleResult into refreshSubData, while a
 * refresh broadcast re-reads the own list from local storage.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.AttendanceSubDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.office.AttendanceSubListEntity;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.ui.adapter.CheckinRecordMyListAdapter;
import net.quarora.crm.ui.adapter.CheckinRecordSubListAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.DynamicScrollListView;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

public class MySelfCheckInRecordActivity extends BasicSherlockActivity {
    /**
     * Sent as the "type" extra to the detail screen so it can tell which kind of record it was
     * handed.
     */
    private static final int TYPE_MY = 0;
    private static final int TYPE_SUB = 1;

    NavigationContainer navigation; //分页导航条
    SwipeRefreshLayout myCheckinSwipeLayout;
    SwipeRefreshLayout subCheckinSwipeLayout;
    private DynamicScrollListView myCheckinListview;
    private ScrollRefreshListView subCheckinListview;
    SearchView searchView_sub;

    private CheckinRecordMyListAdapter myCheckinAdapter;
    private CheckinRecordSubListAdapter subCheckinAdapter;

    /**
     * Starting a load cancels any running task for the same list, so a stale response is less
     * likely to overwrite a newer one.
     */
    OfficeTask task_mythisMonth, task_mylastMonth, task_sub;
    /**
     * Paging cursor for the subordinate list: 0 asks for the first page, otherwise it holds the
     * rownum of the last loaded item.
     */
    private int rownum = 0;
    /**
     * Name filter sent with every subordinate request; it is set by the search button and reset to
     * "" whenever a tab is deselected.
     */
    private String username = "";
    /**
     * The own list and the subordinate list each track their month separately; true means this
     * month is shown.
     */
    private boolean isMyThisMonth = true;
    private boolean isSubThisMonth = true;
    /**
     * These guard the one-time network fetch in refreshMyThisMonth and refreshMyLastMonth, so each
     * month goes to the network on its own only the first time it is shown.
     */
    private boolean isInitThisMonth = false;
    private boolean isInitLastMonth = false;

    /**
     * Decides whether the subordinate tab exists at all; it is set once in init.
     */
    private boolean isHasSub = false;

    List<AttendanceDALEx> mydata = new ArrayList<AttendanceDALEx>();
    List<AttendanceSubDALEx> subdata = new ArrayList<AttendanceSubDALEx>();

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_myself_checkinrecord);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void init() {
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
        DisablefuncDALEx mySubCust = DisablefuncDALEx.get().queryById(DisablefuncDALEx.MySubCust);
        // Subordinates are shown to business managers, or to anyone whose disabled-function list
        // has no MySubCust entry.
        if (role == DisablefuncDALEx.Role.BusinessManager || mySubCust == null) {
            //显示下属的打卡
            isHasSub = true;
        }
        boolean isMyDefaultSelect = true;
        boolean isSubDefaultSelect = false;

        myCheckinListview = (DynamicScrollListView) findViewById(R.id.checkinrecord_list_my);
        myCheckinAdapter = new CheckinRecordMyListAdapter(this, mydata);
        myCheckinListview.setAdapter(myCheckinAdapter);
        // A tapped own record opens the detail screen only when it has an address. The location is
        // passed as "gps;address", so gps "30.1,120.2" with address "Room 5" gives
        // "30.1,120.2;Room 5".
        myCheckinListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AttendanceDALEx attendanceDALEx = (AttendanceDALEx) myCheckinListview.getItemAtPosition(position);
                Intent intent = new Intent(MySelfCheckInRecordActivity.this, MySelfCheckInDetailActivity.class);
                intent.putExtra("attendance", (Parcelable) attendanceDALEx);
                intent.putExtra("type", TYPE_MY);
                if (!TextUtils.isEmpty(attendanceDALEx.getXwaddress())) {
                    String address = TextUtils.join(";", new String[]{
                            attendanceDALEx.getXwgps(), attendanceDALEx.getXwaddress()}
                    );
                    intent.putExtra("LocationInfo", address);
                    startActivity(intent);
                }
            }
        });
        myCheckinSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.checkinrecord_swipe_my);
        myCheckinSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Pull-to-refresh re-fetches from the network whichever month is on screen.
        myCheckinSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isMyThisMonth) {
                    startTaskMyThisMonth();
                } else {
                    startTaskMyLastMonth();
                }
            }
        });

        subCheckinListview = (ScrollRefreshListView) findViewById(R.id.checkinrecord_list_sub);
        subCheckinAdapter = new CheckinRecordSubListAdapter(this, subdata);
        //search
        searchView_sub = new SearchView(this);
        searchView_sub.setHint("搜索");
        searchView_sub.setTextButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rownum = 0;
                username = searchView_sub.getEditText().getText().toString();
                startTaskSub();
            }
        });
        // Because the header takes position 0, data rows start at position 1. This is why the
        // click handler checks for null and refreshSubData scrolls to 1.
        subCheckinListview.addHeaderView(searchView_sub);
        //end_search
        subCheckinListview.setSmoothScrollbarEnabled(true);
        subCheckinListview.setAdapter(subCheckinAdapter);
        subCheckinListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AttendanceSubDALEx attendanceSubDALEx = (AttendanceSubDALEx) subCheckinListview.getItemAtPosition(position);
                // getItemAtPosition gives null for the search header row, so tapping it does
                // nothing.
                if (attendanceSubDALEx == null) {
                    return;
                }
                Intent intent = new Intent(MySelfCheckInRecordActivity.this, MySelfCheckInDetailActivity.class);
                intent.putExtra("attendance", (Parcelable) attendanceSubDALEx);
                intent.putExtra("type", TYPE_SUB);
                if (!TextUtils.isEmpty(attendanceSubDALEx.getXwaddress())) {
                    String address = TextUtils.join(";", new String[]{
                            attendanceSubDALEx.getXwgps(), attendanceSubDALEx.getXwaddress()}
                    );
                    intent.putExtra("LocationInfo", address);
                    startActivity(intent);
                }
            }
        });
        // Reaching the list footer calls onSubScrollFootListener to load the next page.
        subCheckinListview.setOnScrollFootListener(onSubScrollFootListener);
        subCheckinSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.checkinrecord_swipe_sub);
        subCheckinSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        subCheckinSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from the first page, and the result replaces the list
                // rather than appending to it.
                rownum = 0;
                startTaskSub();
            }
        });

        // With subordinates the title becomes a two-tab menu, with the own tab selected first;
        // otherwise it is a plain title.
        if (isHasSub) {
            navigation = new NavigationTitleMenu(this)
                    .addItem(new TitleMenuModel("我的打卡", isMyDefaultSelect, onMyCheckInSegmentListener))
                    .addItem(new TitleMenuModel("下属的打卡", isSubDefaultSelect, onSubCheckInSegmentListener))
                    .setRightButton("本月", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The visible swipe layout decides which list's month the button
                            // flips.
                            if (myCheckinSwipeLayout.getVisibility() == View.VISIBLE) {
                                if (isMyThisMonth) {
                                    refreshMyLastMonth();
                                } else {
                                    refreshMyThisMonth();
                                }
                            } else {
                                // The button stays hidden until the reload finishes.
                                // refreshSubData, or the error and timeout callbacks in
                                // handleResult, make it visible again.
                                getDefaultNavigation().getRightButton().setVisibility(View.GONE);
                                searchView_sub.clearText();
                                rownum = 0;
                                username = searchView_sub.getEditText().getText().toString();
                                // The label always names the other month, for example "上月" while
                                // this month is shown.
                                isSubThisMonth = !isSubThisMonth;
                                navigation.getRightButton().setText(isSubThisMonth ? "上月" : "本月");
                                // The old month's rows are cleared before the fetch so they don't
                                // remain on screen while it loads.
                                subdata.clear();
                                subCheckinAdapter.notifyDataSetChanged();
                                startTaskSub();
                            }
                        }
                    })
                    .build();

        } else {
            navigation = getDefaultNavigation().setTitle("我的打卡").setRightButton("本月", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMyThisMonth) {
                        refreshMyLastMonth();
                    } else {
                        refreshMyThisMonth();
                    }
                }
            }).build();
        }
        setNavigation(navigation);
        // This must come after setNavigation, because refreshMyThisMonth writes the right button's
        // text.
        refreshMyThisMonth();
        //init_broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_attendance");
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * On the refresh broadcast, stops the own list's spinner and re-reads the local records for
     * the month on screen. That month has already been initialised, so this never starts another
     * network fetch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_refresh_attendance")) {
                myCheckinSwipeLayout.setRefreshing(false);
                if (isMyThisMonth) {
                    refreshMyThisMonth();
                } else {
                    refreshMyLastMonth();
                }
            }
        }
    };

    /**
     * Loads this month's own records from local storage. Only on the first call, and only if none
     * are stored, does it also fetch from the network; an empty month seen a second time stays
     * empty.
     */
    private void refreshMyThisMonth() {
        mydata.clear();
        mydata.addAll(AttendanceDALEx.get().queryThisMonth());
        myCheckinAdapter.notifyDataSetChanged();
        isMyThisMonth = true;
        navigation.getRightButton().setText("上月");
        if (!isInitThisMonth) {
            if (mydata.size() == 0) {
                startTaskMyThisMonth();
            }
            isInitThisMonth = true;
        }
    }

    /**
     * The same as refreshMyThisMonth but for last month; the button then offers "本月".
     */
    private void refreshMyLastMonth() {
        mydata.clear();
        mydata.addAll(AttendanceDALEx.get().queryLastMonth());
        myCheckinAdapter.notifyDataSetChanged();
        navigation.getRightButton().setText("本月");
        isMyThisMonth = false;
        if (!isInitLastMonth) {
            if (mydata.size() == 0) {
                startTaskMyLastMonth();
            }
            isInitLastMonth = true;
        }
    }

    /**
     * With loadmore false the page replaces the list; with true it is appended after the rows
     * already loaded.
     */
    private void refreshSubData(List<AttendanceSubDALEx> data, boolean loadmore) {
        if (!loadmore) {
            subdata.clear();
            // Position 1 is the first data row below the search header.
            subCheckinListview.smoothScrollToPosition(1);
        }
        subdata.addAll(data);
        subCheckinAdapter.notifyDataSetChanged();
        navigation.getRightButton().setText(isSubThisMonth ? "上月" : "本月");
        // Shows the right button again after it was hidden by the month toggle.
        getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
    }

    /**
     * Without a network connection this only shows a toast and stops the spinner; otherwise it
     * cancels any running own-list load and starts a new one.
     */
    private void startTaskMyThisMonth() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            myCheckinSwipeLayout.setRefreshing(false);
            return;
        }
        if (task_mylastMonth != null && task_mylastMonth.getStatus() == AsyncTask.Status.RUNNING) {
            task_mylastMonth.cancel(true);
        }
        if (task_mythisMonth != null && task_mythisMonth.getStatus() == AsyncTask.Status.RUNNING) {
            task_mythisMonth.cancel(true);
        }
        task_mylastMonth = new OfficeTask(this, 101);
        // The argument 1 asks for this month and 2 for last month, the same mapping startTaskSub
        // uses with isSubThisMonth.
        task_mylastMonth.startTask(this, 1);
        myCheckinSwipeLayout.setRefreshing(true);
    }

    private void startTaskMyLastMonth() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            myCheckinSwipeLayout.setRefreshing(false);
            return;
        }
        if (task_mylastMonth != null && task_mylastMonth.getStatus() == AsyncTask.Status.RUNNING) {
            task_mylastMonth.cancel(true);
        }
        if (task_mythisMonth != null && task_mythisMonth.getStatus() == AsyncTask.Status.RUNNING) {
            task_mythisMonth.cancel(true);
        }
        task_mylastMonth = new OfficeTask(this, 101);
        task_mylastMonth.startTask(this, 2);
        myCheckinSwipeLayout.setRefreshing(true);
    }

    /**
     * Reloads the subordinate list for the current month, name filter and rownum, cancelling any
     * running reload first.
     */
    private void startTaskSub() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            subCheckinSwipeLayout.setRefreshing(false);
            return;
        }
        if (task_sub != null && task_sub.getStatus() == AsyncTask.Status.RUNNING) {
            task_sub.cancel(true);
        }
        // Re-enables footer paging once the response arrives, and handles the result with loadmore
        // false so it replaces the list.
        task_sub = new OfficeTask(this, 111) {
            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                subCheckinListview.setFootLoadingAble(true);
                handleResult(result, false);
            }
        };
        task_sub.startTask(this, isSubThisMonth ? 1 : 2, username, rownum);
        // Footer paging is off while a full reload runs, so a load-more page can't be mixed into
        // it.
        subCheckinListview.setFootLoadingAble(false);
        subCheckinSwipeLayout.setRefreshing(true);
    }

    /**
     * Takes rownum from the last loaded item, so a last item with rownum 21 requests from 21. A
     * last rownum of 1, or a running reload, returns false and loads nothing. Otherwise it calls
     * the service directly and posts the result to the UI thread to be appended.
     */
    ScrollRefreshListView.OnScrollFootListener onSubScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
        @Override
        public boolean loadFromService() {
            if (subdata.size() > 0) {
                rownum = subdata.get(subdata.size() - 1).getRownum();
            } else {
                rownum = 0;
            }
            if (rownum == 1) {
                return false;
            } else if (task_sub != null && task_sub.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            } else {
                final String result = new OfficeService().attendanceSubList(isSubThisMonth ? 1 : 2, username, rownum);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(result, true);
                    }
                });
                return true;
            }
        }

        @Override
        public boolean loadFromLocal() {
            return false;
        }
    };

    /**
     * Parses the response as an AttendanceSubListEntity. On success it hands the page to
     * refreshSubData; on error it shows a toast; on error or timeout it restores the right button
     * hidden during a month toggle.
     */
    private void handleResult(String result, final boolean loadmore) {
        // Both spinners are stopped on success, error or timeout.
        myCheckinSwipeLayout.setRefreshing(false);
        final AttendanceSubListEntity entity = new AttendanceSubListEntity();
        entity.handleResponse(result, new ResponseEntity.OnResponseListener() {
            @Override
            public void onSuccess(String result, ResponseEntity responseEntity) {
                AttendanceSubListEntity subEntity = (AttendanceSubListEntity) responseEntity;
                subCheckinSwipeLayout.setRefreshing(false);
                refreshSubData(subEntity.response_params, loadmore);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                onToastErrorMsg(errorMessage);
                subCheckinSwipeLayout.setRefreshing(false);
                getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
            }

            @Override
            public void onTimeout() {
                subCheckinSwipeLayout.setRefreshing(false);
                getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
            }

        });
    }


    /**
     * When the own tab is deselected, onNormal resets the shared month, search and paging state,
     * so switching back always starts at this month. onSelect shows the list and fetches from the
     * network.
     */
    TitleMenuModel.TitleMenuEvent onMyCheckInSegmentListener = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onNormal() {
            isMyThisMonth = true;
            isSubThisMonth = true;
            rownum = 0;
            username = "";
            myCheckinSwipeLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSelect() {
            myCheckinSwipeLayout.setVisibility(View.VISIBLE);
            if (isMyThisMonth) {
                startTaskMyThisMonth();
            } else {
                startTaskMyLastMonth();
            }
        }
    };

    /**
     * Mirrors the own tab's listener: selecting it shows the list and reloads, and deselecting it
     * resets the shared state and hides it.
     */
    TitleMenuModel.TitleMenuEvent onSubCheckInSegmentListener = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            subCheckinSwipeLayout.setVisibility(View.VISIBLE);
            startTaskSub();
        }

        @Override
        public void onNormal() {
            isMyThisMonth = true;
            isSubThisMonth = true;
            rownum = 0;
            username = "";
            subCheckinSwipeLayout.setVisibility(View.GONE);
        }
    };
}
