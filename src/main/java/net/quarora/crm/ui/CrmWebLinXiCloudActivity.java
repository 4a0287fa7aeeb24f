/*
 * Opens a web page whose address comes from a token request. refreshView runs the request in the
 * background behind a waiting dialog, and on success loads the returned URL into the WebView; a
 * timeout or error becomes a toast. The same dialog is shown when each page starts and dismissed
 * when it finishes. Links are followed inside the WebView, and the back key walks its history.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.crmweb.CrmTrainingGetTokenEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.IphoneWaitingDialog;

public class CrmWebLinXiCloudActivity extends BasicSherlockActivity {
	private WebView webView;
	private IphoneWaitingDialog iphoneDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webview);
		getDefaultNavigation().setTitle("在线培训");
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// With the app cache off and LOAD_NO_CACHE set, each load fetches content from the network
		// rather than the cache.
		ws.setAppCacheEnabled(false);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		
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
			
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
				String response = new CrmTrainingGetTokenEntity().request();
				return response;
			}
			@Override
			protected void onPostExecute(Object result) {
				dismissWaitingDialog();
				String response = (String) result;
				// A fresh entity parses the response and dispatches it to one of the three
				// callbacks.
				new CrmTrainingGetTokenEntity().handleResponse(response, new ResponseEntity.OnResponseListener() {
					
					@Override
					public void onTimeout() {
						CrmWebLinXiCloudActivity.this.onToastErrorMsg("获取超时");
					}
					
					@Override
					public void onSuccess(String responseStr, ResponseEntity entity) {
						CrmTrainingGetTokenEntity training = (CrmTrainingGetTokenEntity)entity;
						webView.loadUrl(training.response_params.getUrl());
					}
					
					@Override
					public void onError(String errorCode, String message) {
						CrmWebLinXiCloudActivity.this.onToastErrorMsg(message);
					}
				});
			}
		}.startTask();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when there is no history does the
		// activity handle the key as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {     
			webView.goBack();//返回上个页面
			return true;
		}                  
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog is not left open on a finishing activity.
		dismissWaitingDialog();
		if (webView != null) {
			webView.clearHistory();
		}
	}
	
	/**
	 * Creates the dialog on first use and shows it only when it is not already showing. The
	 * overlapping calls from onPreExecute and onPageStarted therefore give a single dialog. Any
	 * exception is swallowed.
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
	 * Does nothing when the dialog was never created or is already hidden; exceptions are
	 * swallowed.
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
