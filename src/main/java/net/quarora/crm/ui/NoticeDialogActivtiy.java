/*
 * Dialog-styled activity showing at most dialogNum topmost notices in a swipeable pager with a
 * circle indicator. The notices arrive serialized in the intent under Tag_TOPMOSTNOTICES, and the
 * cap under Tag_DIALOGNUM defaults to 4. While the screen is open, a message-list refresh
 * broadcast recounts unread messages and pushes the count to the pager. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package net.quarora.crm.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.notice.NoticeTopEntity;
import net.quarora.crm.widget.DialogViewPager;

public class NoticeDialogActivtiy extends Activity{
    public static String Tag_TOPMOSTNOTICES ="topmostnotices";
    public static String Tag_DIALOGNUM ="dialogNum";

    private CirclePageIndicator indicator;
    private DialogViewPager viewPager;

    private int unreadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticedialog);
        // Full width, with height wrapped to the content, so the activity sits as a dialog rather
        // than filling the screen.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        ButterKnife.bind(this);

        registerReceiver();

        // The extra is required. Without it, reading topcount throws a NullPointerException.
        NoticeTopEntity.ResponseParam response_params = (NoticeTopEntity.ResponseParam) getIntent().getSerializableExtra(Tag_TOPMOSTNOTICES);
        int dialogNum = getIntent().getIntExtra(Tag_DIALOGNUM, 4);

        int topcount = response_params.topcount;
        ArrayList<NoticeDALEx> list = new ArrayList<>();
        boolean isShowAll = true;
        int length = response_params.noticeInfo.length;
        // Copies min(length, dialogNum) notices: six notices with a cap of 4 give the first four,
        // three give all three.
        int u = response_params.noticeInfo.length > dialogNum?dialogNum:length;
        for (int i=0; i< u; i++){
            list.add(response_params.noticeInfo[i]);
        }
        // Compares the server's topcount, not the array length, with the cap. For example,
        // topcount 7 with cap 4 gives false.
        isShowAll = topcount > dialogNum?false:true;

        viewPager = (DialogViewPager) findViewById(R.id.dialogviewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator_noticedialog);
        indicator.setViewPager(viewPager);
        // unreadCount starts at 0 and is changed only by the broadcast receiver.
        viewPager.setData(list, isShowAll, dialogNum,unreadCount);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals( "broadcast_refresh_messagelist" )) {
                // Counts unread messages of the types listed in the array and passes the new total
                // to the pager.
                unreadCount = MessageDALEx.get().getUnread(new int[]{16});
                viewPager.undataUnreadCount(unreadCount);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "broadcast_refresh_messagelist");
        registerReceiver( receiver, intentFilter );
    }

    private void unregisterReceiver() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }
}
