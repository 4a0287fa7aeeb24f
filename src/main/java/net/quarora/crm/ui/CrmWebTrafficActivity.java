/*
 * Opens a web page whose address and access token come from a token request. The request runs in
 * the background behind a waiting dialog. On success the URL is loaded with the token sent as a
 * CrmToken request header; a timeout or error becomes a toast. The dialog also follows each page
 * start and finish, links stay inside the WebView, and the back key walks its history.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.crmweb.CrmTrafficGetTokenEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.IphoneWaitingDialog;

public class CrmWebTrafficActivity extends BasicSherlockActivity {
	private WebView webView;
	private IphoneWaitingDialog iphoneDialog;
	/**
	 * Extra headers for the first page load; they are rebuilt on each successful token response.
	 */
	Map<String, String> headers = new LinkedHashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webview);
		getDefaultNavigation().setTitle("享流量");
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAppCacheEnabled(false);
		// With the app cache off and LOAD_NO_CACHE set, each load goes to the network.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setDrawingCacheEnabled(false);
		webView.requestFocusFromTouch();
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showWaitingDialog();
			}
			
			@Override  
			public void onPageFinished(WebView view, String url) {				
				dismissWaitingDialog();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		
		refreshView();
	}
	
	private void refreshView() {
		new SimpleTask() {
			@Override  
			protected void onPreExecute() {
				showWaitingDialog();
			}
			@Override
			protected Object doInBackground(String... arg0) {
				String response = new CrmTrafficGetTokenEntity().request();
				return response;
			}
			@Override
			protected void onPostExecute(Object result) {
				dismissWaitingDialog();
				String response = (String) result;
				new CrmTrafficGetTokenEntity().handleResponse(response, new ResponseEntity.OnResponseListener() {
					
					@Override
					public void onTimeout() {
						CrmWebTrafficActivity.this.onToastErrorMsg("获取超时");
					}
					
					@Override
					public void onSuccess(String responseStr, ResponseEntity entity) {
						CrmTrafficGetTokenEntity training = (CrmTrafficGetTokenEntity)entity;
						// Cleared so the map holds exactly one entry, the CrmToken header,
						// whenever the page is loaded.
						headers.clear();
						headers.put("CrmToken", training.response_params.getToken());
						// The token header goes only with this first load; links followed through
						// shouldOverrideUrlLoading call loadUrl without headers.
						webView.loadUrl(training.response_params.getUrl(),headers);
					}
					
					@Override
					public void onError(String errorCode, String message) {
						CrmWebTrafficActivity.this.onToastErrorMsg(message);
					}
				});
			}
		}.startTask();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first, and falls back to the normal key handling only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {     
			webView.goBack();//返回上个页面
			return true;
		}                  
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissWaitingDialog();
		if (webView != null) {
			webView.clearHistory();
		}
	}
	
	/**
	 * Creates the dialog on first use and shows it only if it is hidden, so repeated calls give
	 * one dialog. Exceptions are swallowed.
	 */
	public void showWaitingDialog() {
		try {
			if (iphoneDialog == null) {
				iphoneDialog = new IphoneWaitingDialog(this);
			}
			if (!iphoneDialog.isShowing()) {
				iphoneDialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Does nothing if the dialog was never created or is not showing; exceptions are swallowed.
	 */
	public void dismissWaitingDialog() {
		try {
			if (iphoneDialog != null && iphoneDialog.isShowing()) {
				iphoneDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
