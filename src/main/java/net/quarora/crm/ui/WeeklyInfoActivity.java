/*
 * Lists weekly records for the week id and sender passed as intent extras, built from two queries
 * joined in order. After the first load, it scrolls to the first record whose week id matches the
 * selected week. A receiver registered in onCreate and unregistered in onDestroy reloads the list
 * whenever "broadcast_refresh_subweekly" arrives.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.ui.adapter.office.MyWeeklyListAdapter;
import net.quarora.crm.widget.DispatchTouchListView;

public class WeeklyInfoActivity extends BasicSherlockActivity {
    private String xwweekdiviedid;//周id
    private WeekOfYearDALEx selectedWeek;
    private int xwsender;//周报人

    private DispatchTouchListView listview;

    private MyWeeklyListAdapter adapter;
    private List<WeeklyDALEx> data = new ArrayList<WeeklyDALEx>();

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_weekly_info);
        getDefaultNavigation().setTitle("周报详情");
        listview = (DispatchTouchListView) findViewById(R.id.weeklyinfo_list);

        adapter = new MyWeeklyListAdapter(this, data);
        listview.setAdapter(adapter);
        xwweekdiviedid = getIntent().getStringExtra("xwweekdiviedid");
        // Defaults to 0 when the extra is absent.
        xwsender = getIntent().getIntExtra("xwsender", 0);

        selectedWeek = WeekOfYearDALEx.get().queryById(xwweekdiviedid);

        refreshWeeklyList();
        scrollToList();
        // The receiver is registered only after the first load and scroll, and onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_subweekly");
        registerReceiver(receiver,filter);
    }

    private BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("broadcast_refresh_subweekly")){
                refreshWeeklyList();
            }
        }
    };

    private void refreshWeeklyList() {
        try {
            // The list is cleared and rebuilt on every call. Rows from queryByTime come first,
            // then rows from queryWeeklyBySender, with the sender passed as a string and 4 as the
            // last argument.
            data.clear();
            data.addAll(WeeklyDALEx.get().queryByTime(xwweekdiviedid, xwsender));
            data.addAll(WeeklyDALEx.get().queryWeeklyBySender(xwsender + "", xwweekdiviedid, 4));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first row whose week id equals the selected week's id. It does nothing when the
     * week lookup returned null or no row matches, and it runs only from onCreate, not after
     * broadcast refreshes.
     */
    private void scrollToList() {
        for (int i = 0; i < data.size(); i++) {
            WeeklyDALEx dalex = data.get(i);
            if (selectedWeek != null && dalex.getXwweekdiviedid().equals(selectedWeek.getId())) {
                listview.setSelection(i);
                return;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }
}
