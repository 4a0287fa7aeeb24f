/*
 * Loads a local HTML decision-tree page into the report web view, then fills it with tree data for
 * the entity id taken from the intent. When the page finishes, refreshView starts
 * UICore.eventTask, which calls execute with the type. execute posts the TreeService result to the
 * handler, and handleMessage parses it and calls the page's initDecisionTree. Navigation buttons
 * are unclickable while the page loads and while data is pending.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.data.service.TreeService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;

import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionTreeActivity extends CrmReportActivity implements BasicUIEvent, Handler.Callback{

	private static final String page = "file:///android_asset/report/page/decision-tree.android.html";
	public static final int Event_customer = 10101;
	String entityId;
	protected Handler handler;
	int type;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        setContentView(R.layout.activity_report_newoppor);
        LinearLayout root = (LinearLayout) this.findViewById(R.id.report_root);
        if(root != null){
        	root.removeAllViews();
        	root.addView(appView);
        }
        entityId = getIntent().getStringExtra("entityId");
        // A missing type falls back to Event_customer, the only type that sets a title or fetches
        // data.
        type = getIntent().getIntExtra("type", 10101);
        switch (type) {
		case Event_customer:
			getDefaultNavigation().setTitle("客户关系");
			break;
		}
    }
	@Override
	public void refreshView() {
		getDefaultNavigation().getRightButton().setClickable(false);
		showWaitingDialog();
		UICore.eventTask(this, this, type, null, null);
	}
	@Override
	public boolean handleMessage(Message msg) {
		String res = (String)msg.obj;
		getDefaultNavigation().getRightButton().setClickable(true);
		dismissWaitingDialog();
		try {
			// Reads the RootNodes array inside response_params; any parse failure is reported to
			// the user as a network error.
			JSONArray array = new JSONObject(res).getJSONObject("response_params").getJSONArray("RootNodes");
			if(type == Event_customer){
				// The customer tree labels nodes by username and department and also gets the
				// entity id; any other type uses position and contact-type fields and no id.
				appView.sendJavascript("initDecisionTree("+toJsString(array.toString())+", 'Name','[\"username\", \"department\"]', "+toJsString(String.valueOf(entityId))+")");
			}else{
				appView.sendJavascript("initDecisionTree("+toJsString(array.toString())+", 'Name','[\"xwposition\", \"xwcontacttypename\"]')");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onToastErrorMsg("当前网络不可用，请检查你的网络设置");
		}
		return false;
	}
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case Event_customer:
			sethandleMessage(Event_customer, TreeService.TreeCustomer(entityId));
			break;
		}
		
	}
	
	/**
	 * The event type becomes the message's what; nothing is posted if the handler has not been
	 * created.
	 */
	private void sethandleMessage(int what, Object obj){
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}
	@Override
	public void initPage() {
		appView.loadUrl(page);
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
    			refreshView();
    		}
        });
	}
}
