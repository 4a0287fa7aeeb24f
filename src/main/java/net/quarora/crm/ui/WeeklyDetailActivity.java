/*
 * Shows the weekly report whose id arrives as Tag_id, listed together with the other reports from
 * the same week and sender. onCreate finds the record, fills the list through refreshWeeklyList
 * and registers a receiver that reloads the list on "broadcast_refresh_subweekly". When
 * Tag_autoComment is true, it also opens a comment dialog. The sender gets a reply action and
 * anyone else gets a review action. onDestroy unregisters the receiver only when onCreate
 * registered it, which happens only if the record was found.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.ui.adapter.office.MyWeeklyListAdapter;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.DispatchTouchListView;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

public class WeeklyDetailActivity extends BasicSherlockActivity {
    private DispatchTouchListView listview;
    private WeeklyDALEx dalex;
    private MyWeeklyListAdapter adapter;
    private String weeklyid;
    private String weeklydividedid;
    private int weeksender;
    /**
     * Set only after registerReceiver succeeds, so onDestroy does not unregister a receiver that
     * was never registered.
     */
    private boolean receiverRegistered;

    /**
     * Shared with the adapter; it is refilled in place so the adapter keeps seeing the same list.
     */
    List<WeeklyDALEx> data=new ArrayList<WeeklyDALEx>();

    public static final String Tag_id="Tag_id";
    public static final String Tag_autoComment ="Tag_autoComment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_weekly_info);
        NavigationContainer navigation=new NavigationText(this).setTitle("周报详情");
        setNavigation(navigation);

        listview=(DispatchTouchListView)findViewById(R.id.weeklyinfo_list);
        adapter=new MyWeeklyListAdapter(this,data);
        listview.setAdapter(adapter);

        weeklyid=getIntent().getStringExtra(Tag_id);
        // refreshWeeklyList later swaps this for the matching instance inside data, so changes to
        // dalex show up in the list.
        dalex=WeeklyDALEx.get().queryById(weeklyid);
        if(dalex!=null){
            weeksender=dalex.getXwsender();
            weeklydividedid=dalex.getXwweekdiviedid();

            //获取信息
            refreshWeeklyList();

            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_refresh_subweekly");
            registerReceiver(receiver, filter);
            receiverRegistered = true;

            //是否自动弹出回复或批阅
            final boolean addCommentAuto = getIntent().getBooleanExtra(Tag_autoComment, false);

            if (addCommentAuto&&dalex!=null) {

                // With sender 1024 and last account "1024", the user is replying ("回复"); any other
                // account reviews it ("批阅").
                boolean isAddComment = CrmAppContext.getInstance().getLastAccount().equals(dalex.getXwsender()+"");
                String actionName = isAddComment ? "回复" : "批阅";

                new CommentAddView(this).show(dalex.getXwweeklyid(), actionName, new CommentAddView.OnSubmitAction() {
                    OfficeCommentDALEx comment;
                    @Override
                    public String onSubmit(String content) {
                        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
                        comment = new OfficeCommentDALEx();
                        // Every comment built here uses type 13.
                        comment.setCommenttype(13);

                        comment.setXwcommentid(UUID.randomUUID().toString());
                        comment.setXwdynamicid(dalex.getXwweeklyid());
                        comment.setXwcommenter(Integer.valueOf(contact.getUsernumber()));
                        comment.setXwcommentname(contact.getUsername());
                        comment.setXwcontent(content);
                        // The sender's reply goes through weeklyComment and a review goes through
                        // weeklyReadOver; the returned string goes back to CommentAddView.
                        return isAddComment ? new OfficeService().weeklyComment(comment) : new OfficeService().weeklyReadOver(comment);
                    }

                    @Override
                    public void onResult(boolean result, String reason) {
                        if (result) {
                            // dalex is the same object held in data, so adding the comment and
                            // notifying the adapter shows it without a reload.
                            dalex.getCommentarray().add(comment);
                            adapter.notifyDataSetChanged();
                        } else
                            onToastErrorMsg(reason);
                    }
                });


            }




        }


    }

    /**
     * 刷新周报列表
     */
    private void refreshWeeklyList(){
        try{
            // Clearing and refilling keeps the list instance the adapter was built with.
            data.clear();
            data.addAll(WeeklyDALEx.get().queryByDiviedid(weeklydividedid,weeksender+""));
            adapter.notifyDataSetChanged();

            // If no entry matches weeklyid, dalex keeps its old object; if several match, the last
            // one wins.
            for(WeeklyDALEx week:data){
                if(week.getXwweeklyid().equals(weeklyid)){
                    dalex=week;
                }
            }

        }catch (Exception e){
            // If the query fails after the clear, the list stays empty.
            e.printStackTrace();
        }
    }



    //下属周报变化时刷新
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("broadcast_refresh_subweekly")){

                refreshWeeklyList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks are needed because registration is skipped when the record is missing.
        if (receiver != null && receiverRegistered) {
            unregisterReceiver(receiver);
        }


    }
}
