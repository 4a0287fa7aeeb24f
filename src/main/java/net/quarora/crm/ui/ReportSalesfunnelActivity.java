/*
 * Loads a bundled HTML report page into the inherited web view and fills it with data from
 * ReportService.salesfunnel for a period chosen in a ReportLabelEditText picker. The picker's
 * options map labels to numeric id strings. Choosing an option or pressing refresh queues an event
 * through UICore.eventTask with that number. execute passes the number to the service and posts
 * the result to handler. handleMessage parses it with SalesfunnelEntity, sends the JSON to the
 * page's refreshSalesFunnel function and relabels the picker from the returned personal data.
 */
package net.quarora.crm.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.report.SalesfunnelEntity;
import net.quarora.crm.data.service.ReportService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ReportLabelEditText;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

import org.apache.cordova.CordovaWebViewClient;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReportSalesfunnelActivity extends CrmReportActivity implements View.OnClickListener, BasicUIEvent , Handler.Callback{

    /**
     * Created in onCreate with this activity as callback, so results posted by sethandleMessage
     * reach handleMessage on the looper thread that ran onCreate.
     */
    protected Handler handler;

    private final static String page = "file:///android_asset/report/page/salesfunnnel.html";

    /**
     * Event code linking refreshView, the option listener, execute and handleMessage.
     */
    private static final int Event_salesfunnel = 10101;

    /**
     * Period picker whose value supplies the number sent to ReportService.salesfunnel and whose
     * label shows the department name or the personal label after each response.
     */
    protected ReportLabelEditText let_choice;
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        handler = new Handler(this);
        setContentView(R.layout.activity_report_salesfunnel);
        let_choice = (ReportLabelEditText) findViewById(R.id.report_salesfunnel_let);
        LinkedHashMap<String, String> option = initOptions();
        // The options must be set before setValue is called at the end of onCreate.
        let_choice.setOptions(option);
        let_choice.getEditText().setGravity(Gravity.RIGHT);
        let_choice.requestLayout();
        let_choice.setOnOptionSelectedListener(onOptionSelectedListener);
        getDefaultNavigation().setTitle("销售漏斗");
        getDefaultNavigation().setRightButton("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });

        // Makes appView the only child of report_root; a layout without that id leaves the web
        // view unattached here.
        LinearLayout root = (LinearLayout)findViewById(R.id.report_root);
        if(root!=null) {
            root.removeAllViews();
            root.addView(appView);
        }
        IntentFilter filter = new IntentFilter();
        registerReceiver(receiver, filter);
        let_choice.setValue("下月");


    }

    @Override
    public void refreshView() {
        showWaitingDialog();
        getDefaultNavigation().getRightButton().setClickable(false);
        // Integer.valueOf parses the picker's current value and throws NumberFormatException if it
        // is not a decimal number; the boxed Integer becomes the obj that execute casts back.
        UICore.eventTask(this, this,Event_salesfunnel, null, Integer.valueOf(let_choice.getValue()));
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as for a receiver that is not registered, is
        // swallowed so teardown completes.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case Event_salesfunnel:

                // Button and dialog are restored before parsing, so timeout, error and success all
                // leave the screen usable.
                getDefaultNavigation().getRightButton().setClickable(true);
                final String res = (String)msg.obj;
                dismissWaitingDialog();
                SalesfunnelEntity salesfunnelEntity = new SalesfunnelEntity();
                salesfunnelEntity.handleResponse(res, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("当前网络不可用，请检查你的网络设置");
                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity entity) {
                        // The JSON is passed through toJsString and sent straight through appView
                        // as the argument of the page's refreshSalesFunnel function.
                        appView.sendJavascript("refreshSalesFunnel(" + toJsString(json) + ")");

                        SalesfunnelEntity response = (SalesfunnelEntity) entity;
                        // Unlike the other reports, isleader is read as a boolean here; false puts
                        // the personal label on the picker.
                        if (response.response_params.Personal.isleader) {
                            let_choice.setLabel(response.response_params.Personal.departmentname);
                        } else {
                            let_choice.setLabel("我");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        onToastErrorMsg(errorMsg);
                    }
                });
                break;
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes){
            case Event_salesfunnel:
                // Unboxes the Integer supplied by refreshView or the option listener; a null obj
                // would throw NullPointerException here.
                int quarter = (Integer) obj;
                sethandleMessage(Event_salesfunnel,new ReportService().salesfunnel(quarter));
                break;
        }
    }

    private void sethandleMessage(int what, Object obj){
        if(handler!=null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

    /**
     * Maps each visible label to the id string later parsed as the period number; LinkedHashMap
     * keeps the put order. For example, the third entry yields "3", parsed to 3 and passed to
     * salesfunnel(3). The ids are not contiguous, since 2 is never produced.
     */
    private LinkedHashMap<String, String> initOptions() {
        LinkedHashMap<String, String> option = new LinkedHashMap<String, String>();
        option.put("本月","0");
        option.put("下月","1");
        option.put("一季度","3");
        option.put("二季度","4");
        option.put("三季度","5");
        option.put("四季度","6");
        option.put("上半年","7");
        option.put("下半年","8");
        return option;
    }

    LabelEditText.OnOptionSelectedListener onOptionSelectedListener = new LabelEditText.OnOptionSelectedListener() {
        @Override
        public boolean onSelected(String option, String optionid) {
            showWaitingDialog();
            int quarter = Integer.valueOf(optionid);
            UICore.eventTask(ReportSalesfunnelActivity.this, ReportSalesfunnelActivity.this, Event_salesfunnel, null, quarter);
            getDefaultNavigation().getRightButton().setClickable(false);
            return false;
        }
    };

    @Override
    public void initPage() {


        appView.loadUrl(page);
        // The replacement client locks both navigation buttons while the page loads and unlocks
        // them when loading finishes.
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
                getDefaultNavigation().getRightButton().setClickable(true);
                getDefaultNavigation().getLeftButton().setClickable(true);


            }
        });
    }
}
