/*
 * Shows a target-performance report in a Cordova web view placed inside the activity's own layout,
 * with a native option strip for choosing the period and the category. Once the local HTML page
 * finishes loading, refreshView reads the chosen period code and category and switches the shared
 * AccomplishTypeDALEx mode. It then fetches the data on a background task through ReportService
 * and passes the result to the page's refreshAccomplishment function. Choosing an option or
 * tapping the right navigation button repeats the same refresh.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AccomplishTypeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.report.AccomplishmentEntity;
import net.quarora.crm.data.service.ReportService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.AccomplishReportLabelEditText;

import org.apache.cordova.CordovaWebViewClient;

/**
 * 业绩
 */
public class ReportAccomplishmentActivity extends CrmReportActivity implements View.OnClickListener, BasicUIEvent {

    /**
     * Local asset page loaded by initPage; it must define the refreshAccomplishment function that
     * refreshView calls.
     */
    private static final String page = "file:///android_asset/report/page/accomplishment.html";

    protected Handler handler;
    protected AccomplishReportLabelEditText let_choice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_accomplishment);
        getDefaultNavigation().setRightButton("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });
        // Moves the inherited appView into report_root and removes whatever the layout put there;
        // if the layout has no such container, the web view is not attached.
        LinearLayout report_root = (LinearLayout) findViewById(R.id.report_root);
        if (report_root != null) {
            report_root.removeAllViews();
            report_root.addView(appView);
        }

        let_choice = (AccomplishReportLabelEditText) findViewById(R.id.report_accomplishment_let);
        LinkedHashMap<String, String> timeOptions = initTimeOptions();
        LinkedHashMap<String, String> typeOptions = initTypeOptions();
        let_choice.setTimeOptions(timeOptions);
        let_choice.setTypeOptions(typeOptions);
        let_choice.requestLayout();
        let_choice.setOnOptionSelectedListener(onOptionSelectedListener);
        getDefaultNavigation().setTitle("目标业绩");
        let_choice.setTimeValue("本月");
        // The starting category comes from the current AccomplishTypeDALEx mode, which refreshView
        // switches on every refresh, so the strip opens on the category last used.
        let_choice.setTypeValue(AccomplishTypeDALEx.get().getTypeName());
    }

    /**
     * Every option change triggers a full refresh, the same as tapping the refresh button.
     */
    AccomplishReportLabelEditText.OnOptionSelectedListener onOptionSelectedListener = new AccomplishReportLabelEditText.OnOptionSelectedListener() {
        @Override
        public boolean onSelected() {
            refreshView();
            return true;
        }
    };

    @Override
    public void refreshView() {
        // Despite its name, this holds any period code: 上半年 gives 7, and 本月 gives 0. getTimeValue
        // must return the numeric code, not the label, or Integer.valueOf throws
        // NumberFormatException.
        final int quarter = Integer.valueOf(let_choice.getTimeValue());
        //更新type
        if (let_choice.getTypeValue().equals("回款")) {
            AccomplishTypeDALEx.get().switchToAfterSale();
        } else {
            AccomplishTypeDALEx.get().switchToPreSale();
        }

        new SimpleTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Stops overlapping refreshes; onPostExecute re-enables the button whatever the
                // outcome.
                getDefaultNavigation().getRightButton().setClickable(false);
                showWaitingDialog();
            }

            @Override
            protected Object doInBackground(String... params) {
                return new ReportService().accomplishment(quarter);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                dismissWaitingDialog();
                getDefaultNavigation().getRightButton().setClickable(true);
                String res = (String) o;
                new AccomplishmentEntity().handleResponse(res, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("当前网络不可用，请检查你的网络设置");
                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity entity) {
                        AccomplishmentEntity response = (AccomplishmentEntity) entity;
                        // Adds the selected category to the entity so the page knows which figures
                        // to render.
                        response.response_params.choose = let_choice.getType();
                        Gson gson = new Gson();
                        String result = gson.toJson(response);
                        // The serialized entity goes through toJsString before it is embedded as
                        // the call's argument.
                        appView.sendJavascript("refreshAccomplishment(" + toJsString(result) + ")");

                        // isleader is compared as the string "true". Leaders see their department
                        // name as the label; everyone else sees 我.
                        if ("true".equals(response.response_params.isleader)) {
                            let_choice.setLabel(response.response_params.departmentname);
                        } else {
                            let_choice.setLabel("我");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        onToastErrorMsg(errorMsg);
                    }
                });
            }
        }.startTask();
    }

    @Override
    public void onClick(View paramView) {
        // There are no cases, so clicks routed here do nothing.
        switch (paramView.getId()) {
            default:
                break;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the options appear as listed. The values are the
     * codes that refreshView parses and sends to ReportService.
     */
    private LinkedHashMap<String, String> initTimeOptions() {
        LinkedHashMap<String, String> option = new LinkedHashMap<String, String>();
        option.put("上月", "2");
        option.put("本月", "0");
        option.put("一季度", "3");
        option.put("二季度", "4");
        option.put("三季度", "5");
        option.put("四季度", "6");
        option.put("上半年", "7");
        option.put("下半年", "8");
        option.put("本年", "9");
        return option;
    }

    /**
     * Label and value are identical, so getTypeValue yields the label that refreshView compares
     * with "回款".
     */
    private LinkedHashMap<String, String> initTypeOptions() {
        LinkedHashMap<String, String> option = new LinkedHashMap<String, String>();
        option.put("回款", "回款");
        option.put("签约", "签约");
        return option;
    }

    @Override
    public void initPage() {
        appView.loadUrl(page);
        // The first data load waits for onPageFinished, so the page's script is ready to receive
        // refreshAccomplishment.
        appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getDefaultNavigation().getRightButton().setClickable(false);
                // Both navigation buttons stay disabled until the page finishes loading, which
                // blocks refreshing or leaving mid-load.
                getDefaultNavigation().getLeftButton().setClickable(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getDefaultNavigation().getRightButton().setClickable(true);
                getDefaultNavigation().getLeftButton().setClickable(true);
                refreshView();
            }
        });
    }
}
