/*
 * Drives the login screen: on creation it restores the last account from the app context, then
 * either goes straight to the home screen for auto-login, replays a login when started with
 * updateLogin, or leaves the form to the user. A submitted form is checked by the input view, and
 * a LoginTask then runs with the account, password and remember flag. The task reports each stage
 * to loginListener, which moves the progress view and opens the home screen on success. When an
 * online login fails and the account has logged in before, a dialog can start an offline login
 * through LoginOfflineTask instead. The activity registers itself with CrmObjectCache from
 * onCreate until onDestroy, and the back key asks for confirmation before it cancels a running
 * login.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions.RxPermissions;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.task.LoginOfflineTask;
import net.quarora.crm.task.LoginTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.PopDialog;
import net.quarora.crm.widget.login.LoginInputView;
import net.quarora.crm.widget.login.LoginProgressView;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

import rx.functions.Action1;

public class LoginActivity extends BasicActivity implements BasicUIEvent, Handler.Callback {

    /**
     * Being false, the simple segment layout is hidden in initWidget; its call button still has a
     * click listener bound.
     */
    private static final boolean IS_SIMPLE = false;
    private static final String PHONE_NUMBER = "400-000-0000";

    private SweetAlertDialog loginCancelDialog;
    private SweetAlertDialog loginOfflineDialog;
    private TextView loginVersion;
    private LoginProgressView progressView;
    private LoginInputView inputView;
    private RelativeLayout segmentContainer;
    private LinearLayout segmentLayout;
    private LinearLayout simpleSegmentLayout;
    private TextView simpleCall;

    private View quickStartLayout;
    private LinearLayout freeTrialLayout;
    private LinearLayout phoneCallLayout;

    /**
     * Holds the most recent online login task; startLoginTask replaces it only when no run is
     * active, and onKeyDown reads it to decide whether back should offer to cancel.
     */
    LoginTask task;

    /**
     * Taken from the "updateLogin" intent extra, defaulting to false; when true and a password is
     * stored, initData submits the form itself instead of waiting for the user.
     */
    private boolean updateLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        updateLogin = getIntent().getBooleanExtra("updateLogin", false);
        // Registered before the widgets are built, and cleared again in onDestroy, so the cache
        // holds this activity only while it is alive.
        CrmObjectCache.getInstance().setLoginActivity(this);
        ImageLoader.getInstance().clearMemoryCache();
        // The widgets must be looked up first, because initData writes into inputView and
        // loginVersion and may call onLogin, which reads them.
        initWidget();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void initPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only Android 6.0 and later grant these at runtime; older versions grant them at
            // install, which is why the SDK check wraps the request. The grant result is not acted
            // on here.
            RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).
                    subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean permissions) {
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing when the activity is destroyed would leak their window, so both
        // are dismissed first.
        if(loginCancelDialog != null && loginCancelDialog.isShowing()){
            loginCancelDialog.dismiss();
        }
        if(loginOfflineDialog != null && loginOfflineDialog.isShowing()){
            loginOfflineDialog.dismiss();
        }
        CrmObjectCache.getInstance().setLoginActivity(null);
    }

    private void initData(){
        // Shows the version name and code joined by a dot after a "V", for example "V2.1.35" for
        // name 2.1 and code 35.
        loginVersion.setText("V" + CommonUtil.getVersion(this) + "." + CommonUtil.getVersionCode(this));
        final String lastOriginalAccount = CrmAppContext.getInstance().getLastOriginalAccount();
        final String lastPsw = CrmAppContext.getInstance().getLastPassword();
        boolean isAutoLogin = CrmAppContext.getInstance().isAutoLogin();
        // With auto-login on, the form is filled only if the permissions are refused. When the
        // last account counts as a first login, neither branch runs and the form is left as the
        // layout draws it.
        if(isAutoLogin){
            CrmAppContext.getInstance().setLoginByAuto(true);
            CrmObjectCache.getInstance().getEtionDbFromUserAccunt();
            if(!checkFirstLogin(CrmAppContext.getInstance().getLastAccount())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE).
                            subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean permission) {
                                    // Storage and phone-state access are required to proceed to
                                    // the main page; if refused, the user falls back to the
                                    // filled-in form and logs in by hand.
                                    if (permission) {
                                        jumpToMainPage(true);
                                    } else {
                                        if (lastOriginalAccount != null) {
                                            inputView.setAccount(lastOriginalAccount);
                                            inputView.setPassword(lastPsw);
                                            if (!TextUtils.isEmpty(lastPsw)) {
                                                inputView.setIsRememberPsw(true);
                                            } else {
                                                inputView.setIsRememberPsw(false);
                                            }
                                        } else {
                                            // With no previous account, remember-password starts
                                            // checked; with a previous account it follows whether
                                            // a password was stored.
                                            inputView.setIsRememberPsw(true);
                                        }
                                    }
                                }
                            });
                }else{
                    jumpToMainPage(true);
                }
            }
        }else{
            if(lastOriginalAccount != null){
                inputView.setAccount(lastOriginalAccount);
                inputView.setPassword(lastPsw);
                if(!TextUtils.isEmpty(lastPsw)) {
                    inputView.setIsRememberPsw(true);
                } else {
                    inputView.setIsRememberPsw(false);
                }
            }else {
                inputView.setIsRememberPsw(true);
            }
            // Only a stored password makes an automatic resubmit meaningful; otherwise the general
            // permission request runs and the form waits for the user.
            if (updateLogin && !TextUtils.isEmpty(lastPsw)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean permission) {
                                    if (permission) {
                                        // Goes through the same listener as the login button, so
                                        // validation and the offline fallback apply as well.
                                        onLoginActionListener.onLogin();
                                    }
                                }
                            });
                } else {
                    onLoginActionListener.onLogin();
                }
            } else {
                initPermissions();
            }
        }
    }

    /** Calls the service line, PHONE_NUMBER. */
    private void callServicePhone() {
        // Dashes are stripped before building the URI, so "400-000-0000" is dialed as
        // tel:4000000000.
        String telStr = PHONE_NUMBER.replace("-", "");
        if (telStr != null && !telStr.equals("")) {
            Uri uri = Uri.parse("tel:" + telStr);
            final Intent it = new Intent();
            // ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE must
            // be granted first on Android 6.0 and later.
            it.setAction("android.intent.action.CALL");
            it.setData(uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissions.getInstance(LoginActivity.this).request(Manifest.permission.CALL_PHONE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean permission) {
                        if (permission) {
                            startActivity(it);
                        }
                    }
                });
            } else {
                startActivity(it);
            }
        }
    }

    private void initWidget() {
        loginVersion = (TextView) findViewById(R.id.login_version);
        progressView = (LoginProgressView) findViewById(R.id.login_progressview);
        inputView = (LoginInputView) findViewById(R.id.login_inputview);
        segmentContainer = (RelativeLayout) findViewById(R.id.login_segment_container);
        segmentLayout = (LinearLayout) findViewById(R.id.login_segment);
        simpleSegmentLayout = (LinearLayout) findViewById(R.id.login_simple_segment);
        simpleCall = (TextView) findViewById(R.id.simple_phonecall);
        simpleCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServicePhone();
            }
        });

        // The simple segment is shown or hidden by the compile-time IS_SIMPLE flag rather than by
        // any runtime state.
        simpleSegmentLayout.setVisibility(IS_SIMPLE ? View.VISIBLE : View.GONE);

        quickStartLayout = findViewById(R.id.quickstart);
        freeTrialLayout = (LinearLayout) findViewById(R.id.freetrial);
        phoneCallLayout = (LinearLayout) findViewById(R.id.phonecall);
        quickStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(LoginActivity.this, QuickStartActivity.class));
            }
        });
        freeTrialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(LoginActivity.this, FreeTrialActivity.class));
            }
        });
        phoneCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The positive icon places the call and the negative icon has no listener, so it
                // only closes the dialog.
                PopDialog.Builder builder = new PopDialog.Builder(LoginActivity.this).
                        setMainContentView(R.layout.activity_dialog_callphone).
                        setNegativeIcon(R.drawable.login_cancellcall, null).
                        setPositiveIcon(R.drawable.login_callphone, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                callServicePhone();
                            }
                        });
                builder.create().show();
            }
        });

        // Both the login button and the automatic paths in initData go through this one listener.
        inputView.setOnLoginAction(onLoginActionListener);
    }

    @Override
    public void execute(int mes, Object obj) {

    }

    private void jumpToMainPage(boolean isAutoLogin) {
        Intent i = new Intent();
        // The home screen is picked from the stored flag of the last account rather than of the
        // typed account, so the last account must already be saved for the choice to match.
        boolean isSimpleLogin = UserDALEx.get().isSimpleLogin(CrmAppContext.getInstance().getLastAccount());
        if(isSimpleLogin){
            i.setClass(this, IspHomeActivity.class);
        } else {
            i.setClass(this, HomeActivity.class);
        }
        i.putExtra("isAutoLogin", isAutoLogin);
        startActivity(i);
        // Finishing removes the login screen from the back stack, so back from the home screen
        // does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back is intercepted only while a login is running; returning false skips the
                // default handling, so the activity stays open while the dialog asks. In every
                // other case super handles the key.
                if(task != null && task.isLoginRunning()){
                    loginCancelDialog = new SweetAlertDialog(this);
                    loginCancelDialog.setContentText("正在获取数据，确定取消登录吗？");
                    loginCancelDialog.setCancelText("取消");
                    loginCancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    loginCancelDialog.setConfirmText("确定");
                    loginCancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            // The dialog is closed before cancelling, and the task then reports
                            // onLoginCancel, which restores the form.
                            task.cancelLogin();
                        }
                    });
                    loginCancelDialog.show();
                    return false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    LoginInputView.OnLoginActionListener onLoginActionListener = new LoginInputView.OnLoginActionListener() {
        @Override
        public void onLogin() {
            // Hides the keyboard for the account field first so it does not cover the progress
            // view or the dialogs that follow.
            keyboardControl(false, inputView.getAccountInput());
            // An empty result means the input passed; any other text is the error to show.
            String msg = inputView.validata();
            if(TextUtils.isEmpty(msg)){
                startLoginTask();
            }else{
                // With no network, a failed check can still lead to an offline login, but only for
                // an account that has logged in successfully on this device before; otherwise the
                // error is shown.
                if(!CommonUtil.isNetworkAvailable(LoginActivity.this)){
                    final String account = inputView.getAccount();
                    final String password = inputView.getPassword();
                    final boolean rememberPSW = inputView.isRememberPsw();
                    boolean first = checkFirstLogin(account);
                    if(first) {
                        onToastErrorMsg(msg);
                    }else{
                        showOfflineLogin(account, password, rememberPSW);
                    }
                }else{
                    onToastErrorMsg(msg);
                }
            }
        }
    };

    private void startLoginTask(){
        // A new task is created only when there is none, the last one is not running, or it was
        // cancelled, so repeated taps cannot start two logins at once.
        if(task == null || task.getStatus() != AsyncTask.Status.RUNNING || task.isCancelled()){
            task = new LoginTask(this, 10101);
            task.setLoginSuccessListener(loginListener);
            task.startTask(this, new Object[]{inputView.getAccount(), inputView.getPassword(), inputView.isRememberPsw()});
        }
    }

    LoginTask.OnLoginListener loginListener = new LoginTask.OnLoginListener() {
        @Override
        public void onLoginSuccess() {
            // Marks this session as a manual login, undoing the flag set by initData's auto-login
            // path.
            CrmAppContext.getInstance().setLoginByAuto(false);
            jumpToMainPage(false);
        }

        @Override
        public void onLoginFailed(boolean allowOffLine, String message) {
            progressView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
            message = TextUtils.isEmpty(message) ? "登录失败" : message;
            // Offline login is offered only when the task allows it and the typed account has
            // logged in here before; otherwise the message, or a default, is shown.
            if (checkFirstLogin(inputView.getAccount()) || !allowOffLine) {
                onToastErrorMsg(message);
            } else {
                showOfflineLogin(inputView.getAccount(), inputView.getPassword(), inputView.isRememberPsw());
            }
        }

        @Override
        public void onLoginStart() {
            // The form and bottom segment are hidden while the progress view shows; every ending
            // callback (failure, cancel, validation failure) shows them again and resets progress
            // to 0.
            progressView.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.GONE);
            segmentContainer.setVisibility(View.GONE);
            progressView.setProgress(0);
            progressView.setText("帐号验证中…");
        }

        @Override
        public void onValidateSuccess() {
            // Stage weights are 20, 5, 15, 20, 10, 10, 10, 5 and 5, so a run that reports every
            // stage after starting at 0 reaches exactly 100.
            progressView.addProgress(20);
            progressView.setText("正在努力地加载数据...");
        }

        @Override
        public void onCheckVersionSuccess() {
            progressView.addProgress(5);
        }

        @Override
        public void onBasicDataSuccess() {
            progressView.addProgress(15);
        }

        @Override
        public void onListDataSuccess() {
            progressView.addProgress(20);
        }

        @Override
        public void onPluginDataSuccess() {
            progressView.addProgress(10);
        }

        @Override
        public void onWorkflowItemSuccess() {
            progressView.addProgress(10);
        }

        @Override
        public void onDepartmentSuccess() {
            progressView.addProgress(10);
        }

        @Override
        public void onRegionDataSuccess() {
            progressView.addProgress(5);
        }

        @Override
        public void onWeeklyDivideSuccess() {
            progressView.addProgress(5);
        }

        @Override
        public void onLoginCancel() {
            progressView.setProgress(0);
            progressView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
        }

        // Unlike onLoginFailed, a rejected account or password never offers offline login; only
        // the error is shown.
        @Override
        public void onValidateFailed(String message) {
            progressView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
            message = TextUtils.isEmpty(message) ? "登录失败" : message;
            onToastErrorMsg(message);
        }
    };

    private LoginOfflineTask offlineTask;

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void runOffline(String account, String password, boolean rememberPSW) {
        // Each call builds a new offline task and overwrites the field, so only the latest one is
        // kept.
        offlineTask = new LoginOfflineTask(this) {
            @Override
            public void onSuccess() {
                // The main page opens from the dismiss callback rather than at once, so the user
                // sees the offline notice first.
                onToast(new OnDismissCallbackListener("您目前处于离线登录状态",3) {
                    @Override
                    public void onCallback() {
                        super.onCallback();
                        // Passes false, so the home screen sees this as a manual login, as with an
                        // online success.
                        jumpToMainPage(false);
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                onToastErrorMsg(message);
            }
        };
        offlineTask.startTask(this,new Object[]{account,password,rememberPSW});
    }

    // An account counts as first login when it has never logged in successfully on this device
    private boolean checkFirstLogin(String account){
        // The value is tried first as a user number and then as an account name, so either form of
        // login ID finds the same stored user.
        UserDALEx user = UserDALEx.get().getUserByUsernumber(account);
        if (user == null) {
            user = UserDALEx.get().getUserByAccount(account);
        }
        return user == null || user.getLoginSuccess() == 0;
    }

    private synchronized void showOfflineLogin(final String account, final String password, final boolean rememberPSW){
        loginOfflineDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        loginOfflineDialog.setContentText("是否要离线登录？");
        loginOfflineDialog.setCancelText("取消");
        loginOfflineDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                // Declining offline login writes an empty LastSession to the preferences before
                // the dialog closes.
                CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastSession, "");
            }
        });
        loginOfflineDialog.setConfirmText("确定");
        loginOfflineDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                // The account, password and remember flag are those captured when the dialog was
                // built, not values read again from the form.
                runOffline(account, password, rememberPSW);
            }
        });

        // A new dialog is built and assigned on every call, so the field always refers to the
        // latest one; onDestroy dismisses only that one.
        if(loginOfflineDialog != null && !loginOfflineDialog.isShowing()){
            loginOfflineDialog.show();
        }
    }
}
