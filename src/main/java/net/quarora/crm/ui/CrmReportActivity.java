/*
 * Serves as a base for report screens built on a Cordova web view. onCreate creates appView with
 * JavaScript enabled and caching off, then calls initPage, which does nothing here and can be
 * overridden. Most Cordova host methods are no-ops apart from getActivity and getThreadPool. The
 * class also offers a waiting dialog and a JavaScript string quoting helper. finish tears the web
 * view down, and onClearCacheComplete runs initPage again.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.widget.IphoneWaitingDialog;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CrmReportActivity extends CrmWebViewActivity{

	protected CordovaWebView appView;
    private IphoneWaitingDialog iphoneDialog;
    /**
     * A cached pool creates threads on demand and is handed out through getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * JSONObject.quote returns a double-quoted, escaped literal; for example, a"b becomes "a\"b".
     * U+2028 and U+2029 are also escaped, because JSON allows them raw but JavaScript source
     * treats them as line terminators.
     */
    protected static String toJsString(String value){
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new CordovaWebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No app cache and LOAD_NO_CACHE make every load fetch from the network rather than from
        // stored copies.
        appView.getSettings().setAppCacheEnabled(false);
        appView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        appView.setDrawingCacheEnabled(false);
        ViewParent parent = appView.getParent();
        if (parent!=null){
            ViewGroup parentGroup = (ViewGroup) parent;
            parentGroup.removeView(appView);
        }
        initPage();
	}
    public void initPage(){
       
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, destroying the web view and dropping its history.
        clearCache();
    }
    
    public void clearCache(){
        // appView is null if finish runs before onCreate assigns it.
        if (appView!=null){
            appView.handleDestroy();
            appView.clearHistory();
        }
    }
    public void setActivityResultCallback(CordovaPlugin arg0){
    	
    }
    
    public void refreshView(){
    
    }
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode){
    	
    }
    public Activity getActivity(){
    	return  this;
    }
    public Object onMessage(String id, Object data){
    	return null;
    }
    public ExecutorService getThreadPool(){
    	return threadPool;
    }
    
    /**
     * Sends the statement from an AsyncTask background thread; the pre and post steps only call
     * super, so no dialog appears here.
     */
    protected void sendJsWithDialog(final String statement){
        new AsyncTask<String, Integer, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(String... params) {
                appView.sendJavascript(statement);
                return "";
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }.execute();
    }
    /**
     * Creates the dialog once and shows it only if it is not already showing. Any exception is
     * swallowed, so a failure leaves no dialog but does not crash.
     */
    public void showWaitingDialog(){
        try {
            if (iphoneDialog==null){
                iphoneDialog = new IphoneWaitingDialog(this);
            }
            if (!iphoneDialog.isShowing()){
                iphoneDialog.show();
            }
        } catch (Exception e) {

        }
    }
    public void dismissWaitingDialog(){
        try {
            if (iphoneDialog!=null && iphoneDialog.isShowing()){
                iphoneDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
    public void onClearCacheComplete() {
        initPage();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Dismissed here so a dialog still showing does not outlive the activity window.
    	dismissWaitingDialog();
    }
    
	@Override
	public void execute(int mes, Object obj) {
	}
}
