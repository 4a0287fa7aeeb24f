/*
 * Loads a bundled HTML report page into the inherited web view and fills it with data fetched
 * through ReportService.newoppor. When the page finishes loading, or the refresh button is
 * pressed, refreshView queues an event through UICore.eventTask. execute runs the service call and
 * posts the returned string to handler. handleMessage parses that string with NewopporEntity,
 * passes the JSON to the page's refreshNewOppor function and sets the navigation title from the
 * returned personal data.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.report.NewopporEntity;
import net.quarora.crm.data.service.ReportService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;

import org.apache.cordova.CordovaWebViewClient;

public class ReportNewopporActivity extends CrmReportActivity implements View.OnClickListener, BasicUIEvent , Handler.Callback{

    /**
     * Created in onCreate with this activity as its callback, so posted messages arrive in
     * handleMessage on the thread whose looper ran onCreate; sethandleMessage drops results while
     * it is null.
     */
    protected Handler handler;

    private final static String page = "file:///android_asset/report/page/newoppor.html";

    /**
     * Message code that ties refreshView, execute and handleMessage together; it only has to be
     * distinct among the codes this activity's own handler sees.
     */
    private static final int Event_newoppor = 10101;
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        handler = new Handler(this);
        setContentView(R.layout.activity_report_newoppor);
        getDefaultNavigation().setTitle("新增商机");
        getDefaultNavigation().setRightButton("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });
        // Replaces whatever the layout placed in report_root with appView, making the web view the
        // container's only child; a layout without that id leaves appView unattached.
        LinearLayout root = (LinearLayout)findViewById(R.id.report_root);
        if(root!=null) {
            root.removeAllViews();
            root.addView(appView);
        }
        IntentFilter filter = new IntentFilter();
        registerReceiver(receiver, filter);

    }

    @Override
    public void refreshView() {
        // Disables the refresh button and shows the waiting dialog before queuing the event;
        // handleMessage restores both when the result comes back.
        getDefaultNavigation().getRightButton().setClickable(false);
        showWaitingDialog();
        UICore.eventTask( this, this,Event_newoppor, null,null);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onDestroy() {
        // The unregister call is wrapped so that any exception it throws, for example for a
        // receiver that is not registered, cannot interrupt teardown.
        super.onDestroy();
        try {
          if(receiver!=null) {
              unregisterReceiver(receiver);
          }
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case Event_newoppor:
                final String res = (String) msg.obj;
                // Button and dialog are reset before parsing, so they are restored on timeout,
                // error and success alike.
                getDefaultNavigation().getRightButton().setClickable(true);

                dismissWaitingDialog();
                NewopporEntity newopporEntity = new NewopporEntity();
                newopporEntity.handleResponse(res, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("当前网络不可用，请检查你的网络设置");
                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity entity) {
                        // The raw JSON passes through toJsString before being spliced into the
                        // call text for the page's refreshNewOppor function.
                        sendJsWithDialog("refreshNewOppor(" + toJsString(json) + ")");
                        NewopporEntity response = (NewopporEntity) entity;
                        // isleader is a string here; "true".equals yields false for null or any
                        // other text, which selects the personal title.
                        if("true".equals(response.response_params.personal.isleader)) {
                            getDefaultNavigation().setTitle(response.response_params.personal.departmentname+"新增商机情况");
                        }else{
                            getDefaultNavigation().setTitle("我新增商机情况");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        onToastErrorMsg(errorMsg);
                    }
                });
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        // Runs the ReportService request for the event code and forwards its result through
        // sethandleMessage; handleMessage later casts that result to String.
        switch (mes){
            case Event_newoppor:
                sethandleMessage(Event_newoppor,new ReportService().newoppor());
                break;
        }
    }

    private void sethandleMessage(int what, Object obj){
        if(handler!=null) {
            // Message.obtain reuses a pooled message and sets handler as its target, so
            // sendMessage delivers it to handleMessage.
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }


    @Override
    public void initPage() {

        appView.loadUrl(page);
        // Replacing the web view client lets page-load events lock both navigation buttons while
        // loading and start the first data request once the page has finished.
        appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getDefaultNavigation().getRightButton().setClickable(false);
                getDefaultNavigation().getLeftButton().setClickable(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshView();

                getDefaultNavigation().getRightButton().setClickable(true);
                getDefaultNavigation().getLeftButton().setClickable(true);
            }
        });

    }

}
