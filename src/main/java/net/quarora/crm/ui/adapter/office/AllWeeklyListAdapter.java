package net.quarora.crm.ui.adapter.office;

import android.content.Context;

import java.util.List;

import net.quarora.crm.data.dalex.WeeklyDALEx;

/**
 * The weekly plans and summaries of the "all" list (AllWeeklyListView): rows as in
 * MyWeeklyListAdapter.
 */
public class AllWeeklyListAdapter extends MyWeeklyListAdapter {

    /**
     * Adds no behaviour. Rows and data come from MyWeeklyListAdapter, over the caller's list as
     * given.
     */
    public AllWeeklyListAdapter(Context context, List<WeeklyDALEx> data) {
        super(context, data);
    }
}
