/*
 * Voice check-in screen: it locates the device, shows the server date and time, runs voiceprint
 * verification through IsvUtil and, when that succeeds, stores and queues an attendance record.
 * The location listener writes coordinates and address into the AttendanceDALEx held in
 * attendance. refreshPage may also set its attend type, and execute stamps it with an id and time
 * before saving. On success, verification is stopped and this activity is handed to
 * UICore.eventTask as the BasicUIEvent with EVENT_SUBMIT. execute then sends EVENT_SUBMIT to
 * handler, whose handleMessage shows a confirmation dialog that closes the screen.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.util.isv.IsvListener;
import net.quarora.crm.util.isv.IsvUtil;
import net.quarora.crm.widget.MenuDialog;

public class MySelfVoiceCheckInActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {
    /**
     * Serves both as the event code given to UICore.eventTask and as the message sent to handler.
     * handleMessage never checks the message's what, so any message on handler shows the success
     * dialog.
     */
    private static final int EVENT_SUBMIT = 0x1041;

    private TextView tv_address, tv_time, tv_date, tv_tips;
    private ImageView iv_location_nav;
    /**
     * A single record is filled over the screen's life and reused, so each submit sends whatever
     * gps, address and type were last written. execute gives it a fresh UUID every time.
     */
    private AttendanceDALEx attendance;
    private ProgressBar pb_location;
    private LinearLayout layout_location;
    private ScrollView container;
    private Button verfy;

    private Handler handler;

    private IsvUtil mIsvManager;

    /**
     * Registered at the end of init and unregistered in onDestroy. Each broadcast re-runs
     * refreshPage, which reformats the date and time and re-evaluates the attend type.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_refresh_servicetime")) {
                refreshPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_myself_voice_checkin);
        // mIsvListener is a field initializer, so it is already assigned when this runs inside
        // onCreate.
        mIsvManager = new IsvUtil(this,mIsvListener);
        init();
        // Built on the main thread with this activity as callback, so messages and posts from
        // execute run on that thread.
        handler = new Handler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Releases the verification helper along with the screen.
        mIsvManager.destory();
    }

    private void init() {
        tv_address = (TextView) this.findViewById(R.id.myself_checkin_address);
        iv_location_nav = (ImageView) this.findViewById(R.id.myself_checkin_locationimg);
        layout_location = (LinearLayout) this.findViewById(R.id.myself_checkin_location);
        pb_location = (ProgressBar) this.findViewById(R.id.myself_checkin_progressbar);
        tv_time = (TextView) this.findViewById(R.id.myself_checkin_time);
        tv_date = (TextView) this.findViewById(R.id.myself_checkin_date);
        tv_tips = (TextView) this.findViewById(R.id.myself_checkin_tips);
        container = (ScrollView) this.findViewById(R.id.myself_checkin_tipcontainer);
        verfy = (Button) this.findViewById(R.id.myself_checkin_verfy);
        layout_location.setOnClickListener(this);
        verfy.setOnClickListener(this);
        getDefaultNavigation().setTitle("打卡");
        getDefaultNavigation().setRightButton("打卡记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(MySelfVoiceCheckInActivity.this, MySelfCheckInRecordActivity.class);
                startActivity(i);
            }
        });
        getDefaultNavigation().getRightButton2().hide(true);
        attendance = AttendanceDALEx.get();
        // The listener must be in place before doLocation below, or the first location callbacks
        // would have no receiver.
        setOnLocationResultListener(onLocationResultListener);
        doLocation();
        refreshPage();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_refresh_servicetime");
        registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the server-time task on every resume. The displayed time changes only when the
        // refresh broadcast arrives.
        TaskManager.getInstance().startServiceTimeTask(this);
    }

    /**
     * The service time is a string that must parse as a long for CommonUtil to format. For
     * example, a non-numeric value throws on Long.valueOf, is printed, and leaves the old date and
     * time on screen. An empty value blanks both fields instead.
     */
    private void refreshPage() {
        String time = CrmAppContext.getInstance().getServiceTime();
        if (!TextUtils.isEmpty(time)){
            try {
                String timeformat = CommonUtil.transformLongToDate("HH:mm", Long.valueOf(time));
                String dateformat = CommonUtil.transformLongToDate("yyyy-MM-dd", Long.valueOf(time));
                tv_date.setText(dateformat);
                tv_time.setText(timeformat);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            tv_date.setText("");
            tv_time.setText("");
        }
        // Today's records are queried fresh each time. Any record of type 0 makes the pending
        // record CHECKIN_OFFDUTY, type 1 changes nothing, and with no records the attend type is
        // left as it was.
        List<AttendanceDALEx> list = AttendanceDALEx.get().queryToday();
        for (AttendanceDALEx record:list) {
            if (record.getXwattendtype()==0) {
                attendance.setXwattendtype(MySelfCheckInActivity.CHECKIN_OFFDUTY);
            } else if (record.getXwattendtype()==1) {

            }
        }
    }

    /**
     * Keeps the last latitude and longitude in its own fields, so later address callbacks can
     * rewrite gps as "lat;long". For example, 31.2 and 121.5 give "31.2;121.5". onLocationStart
     * resets this to "0.0;0.0" with an empty address.
     */
    OnLocationResultListener onLocationResultListener = new OnLocationResultListener() {
        private double latitude, longitude;
        private String address;

        @Override
        public void onLocationResult(BDLocation location) {
            // Coordinates have arrived but the address is still pending, so the row stays
            // unclickable with the spinner showing.
            setLocation("正在获取地址...", true);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = "";
            attendance.setXwgps(latitude + ";" + longitude);
        }

        @Override
        public void onAddressResult(String addr) {
            setLocation(addr, false);
            address = addr;
            attendance.setXwgps(latitude + ";" + longitude);
            attendance.setXwaddress(address);
        }

        @Override
        public void onLocationStart() {
            setLocation("正在定位...", true);
            latitude = 0;
            longitude = 0;
            address = "";
            attendance.setXwgps(latitude + ";" + longitude);
            attendance.setXwaddress(address);
        }

        // gps is not rewritten here, so it keeps whatever onLocationStart or an earlier fix set.
        // Only the address is cleared.
        @Override
        public void onLocationFailed() {
            setLocation("定位失败", false);
            address = "";
            attendance.setXwaddress("");
            showLocationFailedDialog();
        }

        @Override
        public void onAddressFailed() {
            setLocation("获取地址失败", false);
            address = "";
            attendance.setXwaddress("");
            attendance.setXwgps(latitude + ";" + longitude);
            showLocationFailedDialog();
        }

        @Override
        public void onLocationScan(boolean isScan) {

        }


    };

    /**
     * Text, results and errors from verification are all appended to the tips log. loading and
     * cancelLoading map to this activity's loading indicator.
     */
    private IsvListener mIsvListener = new IsvListener() {
        @Override
        public void onText(String str) {
            appendTips(str);
        }

        @Override
        public void onSucess() {
            // Verification is stopped before the check-in is kept and sent.
            mIsvManager.cancel();
            // execute ignores both of its arguments, so the null object and the event code carry
            // nothing it reads. The message string is what the progress display shows.
            UICore.eventTask(MySelfVoiceCheckInActivity.this, MySelfVoiceCheckInActivity.this, EVENT_SUBMIT, "正在提交数据，请稍候...", null);
        }

        @Override
        public void onResult(String result) {
            appendTips(result);
        }

        @Override
        public void onError(String errorMsg) {
            appendTips(errorMsg);
        }

        @Override
        public void loading() {
            MySelfVoiceCheckInActivity.this.loading("请稍等");
        }

        @Override
        public void cancelLoading() {
            dismissLoading();
        }
    };

    /**
     * Always returns false after showing the dialog, so the message is not treated as handled
     * here.
     */
    @Override
    public boolean handleMessage(Message message) {
        // The dialog cannot be dismissed by touch or back, so the button is the only way out,
        // and it closes this screen.
        MenuDialog dialog = new MenuDialog.Builder(MySelfVoiceCheckInActivity.this)
                .setMessage("打卡成功！打卡信息已放入我提交的数据")
                .setCanceledOnTouchOutside(false)
                .setTitle("提示")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        // Kept and queued as the photo check-in is, without a photo: a new id each time, the
        // attend time from the server time (nothing is kept or sent when that does not parse).
        attendance.setXwattendanceid(UUID.randomUUID().toString());
        try {
            // Formats the same server-time string as refreshPage, but with seconds. A parse
            // failure here stops the whole submit.
            attendance.setXwattendtime(CommonUtil.transformLongToDate("yyyy-MM-dd HH:mm:ss", Long.valueOf(CrmAppContext.getInstance().getServiceTime())));
        } catch (Exception e) {
            e.printStackTrace();
            // appendTips touches views, so it is posted to handler and runs on the main thread
            // that created it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    appendTips("获取服务器时间失败，请稍后重试");
                }
            });
            return;
        }
        // All three storage steps run before the success message is sent, so the dialog appears
        // only after the record is saved, queued and added to SendQueueHandler.
        attendance.save(attendance);
        attendance.saveSendQueue();
        SendQueueHandler.get().add(attendance);
        handler.sendEmptyMessage(EVENT_SUBMIT);
    }

    /**
     * The location row re-runs doLocation; setLocation keeps the row unclickable while a fix is in
     * progress. The verify button starts voiceprint verification. Any exception is printed and
     * swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.myself_checkin_location:
                    doLocation();
                    break;
                case R.id.myself_checkin_verfy:
                    mIsvManager.startVerfy();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing true locks the row and shows the spinner in place of the arrow. Passing false
     * unlocks the row. An empty text then makes the arrow INVISIBLE, keeping its space, while any
     * other text shows it.
     */
    private void setLocation(String location, boolean isDoLocation) {
        tv_address.setText(location);
        if (isDoLocation) {
            layout_location.setClickable(false);
            pb_location.setVisibility(View.VISIBLE);
            iv_location_nav.setVisibility(View.GONE);
        } else {
            layout_location.setClickable(true);
            if (TextUtils.isEmpty(location)) {
                pb_location.setVisibility(View.GONE);
                iv_location_nav.setVisibility(View.INVISIBLE);
            } else {
                pb_location.setVisibility(View.GONE);
                iv_location_nav.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each message is prefixed with "\n\r", so starting from empty the text becomes "\n\rmsg". The
     * scroll to the bottom is delayed 100 ms with a new main-thread Handler, giving the view time
     * to lay out the longer text first.
     */
    private void appendTips(String msg) {
        String tips = tv_tips.getText().toString();
        tips += "\n\r" + msg;
        tv_tips.setText(tips);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                container.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }
}
