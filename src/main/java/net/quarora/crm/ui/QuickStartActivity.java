/*
 * Runs the quick-trial sign-in screen: the user enters a phone number, asks for an SMS
 * verification code, then submits the phone and code as credentials to a LoginTask. A code request
 * goes to UICore.eventTask with Event_code and this activity as the event handler. execute handles
 * that code by querying QuickexperienceService and posting the reply to the Handler built in
 * onCreate, so handleMessage reacts on the main thread. Submitting runs the inherited submit
 * checks and then startLoginTask. loginListener shows and dismisses a loading dialog and opens
 * QuickStartExplanationActivity on success, and a tappable help row opens a dialog that can dial a
 * support line.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.service.QuickexperienceService;
import net.quarora.crm.task.LoginTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.CheckCodeButton;
import net.quarora.crm.widget.PopDialog;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

import rx.functions.Action1;

public class QuickStartActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {

    /**
     * Bound to the main thread's looper in onCreate, with this activity as the callback, so
     * messages posted from execute arrive in handleMessage on the UI thread.
     */
    private Handler handler;

    private Button btn_submit;
    private TextView tv_code;
    private LabelEditText let_phone, let_code;
    private CheckCodeButton btn_code;
    private LinearLayout layout_code;

    /**
     * The last login task started; startLoginTask checks its status so that a second task is not
     * launched while this one is still running.
     */
    LoginTask task;
    /**
     * Tags the verification-code request both as the event passed to UICore.eventTask and as the
     * what of the result message.
     */
    private final static int Event_code = 101012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        handler = new Handler(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_quickstart);
        NavigationContainer navigation = new NavigationText(this).setTitle("快速体验").build();
        navigation.getRightButton().hide();
        setNavigation(navigation);
        this.let_phone = (LabelEditText) findViewById(R.id.quickstart_let_phone);
        this.let_code = (LabelEditText) findViewById(R.id.quickstart_let_code);
        this.btn_submit = (Button) findViewById(R.id.quickstart_btn_submit);
        this.tv_code = (TextView) findViewById(R.id.quickstart_tv_code);
        btn_submit.setOnClickListener(this);
        // Wraps the label's existing text in an underline tag so it reads as a link; Html.fromHtml
        // turns the tag into styled text rather than showing it raw.
        tv_code.setText(Html.fromHtml("<u>" + tv_code.getText() + "</u>"));
        this.layout_code = (LinearLayout) findViewById(R.id.quickstart_layout_code);
        layout_code.setOnClickListener(this);

        // The code field supplies its own countdown button, made visible here and kept in a field
        // so that onDestroy and handleMessage can reach it.
        btn_code = this.let_code.getCheckcodeButton();
        btn_code.setVisibility(View.VISIBLE);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the phone field before any request: an empty value or one shorter than 11
                // characters shows the same prompt, and longer values are not rejected here.
                if (TextUtils.isEmpty(let_phone.getValue())) {
                    onToast("请输入11位手机号码");
                } else if (let_phone.getValue().length() < 11) {
                    onToast("请输入11位手机号码");
                } else {
                    // Passes Event_code to UICore.eventTask with this activity as both context and
                    // event handler, plus a progress text; execute is the method that handles that
                    // code.
                    UICore.eventTask(QuickStartActivity.this, QuickStartActivity.this, Event_code, "验证码获取中，请稍候...", null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep ticking after the screen is gone.
        btn_code.stopTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quickstart_btn_submit:
                // Hides the soft keyboard for both fields before validating and starting login.
                keyboardControl(false, let_code.getEditText());
                keyboardControl(false, let_phone.getEditText());
                submit();
                break;

            case R.id.quickstart_layout_code:

                keyboardControl(false, let_code.getEditText());
                keyboardControl(false, let_phone.getEditText());
                // The positive icon places a call to the support line; the negative icon is given
                // no listener.
                PopDialog.Builder builder = new PopDialog.Builder(this)
                        .setMainContentView(R.layout.activity_quickstart_helpmessage)
                        .setNegativeIcon(R.drawable.login_cancellcall, null)
                        .setPositiveIcon(R.drawable.login_callphone, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The hard-coded support number with its dashes removed, so the
                                // tel: URI holds digits only.
                                String telStr = "400-555-0199".replace("-", "");
                                if (telStr != null && !telStr.equals("")) {
                                    Uri uri = Uri.parse("tel:" + telStr);
                                    final Intent it = new Intent();
                                    // ACTION_CALL dials at once instead of opening the dialer,
                                    // which is why the CALL_PHONE permission is needed.
                                    it.setAction(Intent.ACTION_CALL);
                                    it.setData(uri);
                                    // From API 23, CALL_PHONE is a runtime permission, so
                                    // RxPermissions asks for it and the call starts only when the
                                    // callback reports it granted; older versions grant it at
                                    // install time.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        RxPermissions.getInstance(QuickStartActivity.this).request(Manifest.permission.CALL_PHONE).subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    startActivity(it);
                                                }
                                            }
                                        });
                                    } else {
                                        startActivity(it);
                                    }
                                }
                            }
                        });
                builder.create().show();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            int what = msg.what;
            switch (what) {
                case Event_code:
                    // The service reply is expected to be a String; any other type throws, and the
                    // catch below prints the trace without showing a toast.
                    String result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        onToast("获取验证码失败");
                        return false;
                    }
                    // Only the exact reply "200" counts as success and starts the resend
                    // countdown; an empty reply or any other one shows the failure toast.
                    if (result.equals("200")) {
                        btn_code.startTimer();
                        onToastSuccess("验证码通过短信下发,请注意查收");
                    } else {
                        onToast("获取验证码失败");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected List<String> validate() {
        // The checks form an else-if chain, so at most one message comes back, for the first
        // failing check in the order phone then code; an empty list means every check passed.
        // Example: an 11-digit phone with code "12345" yields only the 6-digit code prompt.
        List<String> result = new ArrayList<String>();
        if (!let_phone.validate()) {
            result.add("请输入11位手机号码");
        } else if (let_phone.getValue().length() < 11) {
            result.add("请输入11位手机号码");
        } else if (!let_code.validate()) {
            result.add("请输入6位验证码");
        } else if (let_code.getValue().length() < 6) {
            result.add("请输入6位验证码");
        }
        return result;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case Event_code:
                //获取验证码
                String phone = this.let_phone.getValue();
                // Calls the service with the phone as it reads at execution time; the reply,
                // whatever its type, is posted to the handler instead of touching views here.
                Object msg2 = new QuickexperienceService().getquickcode(phone);
                sethandleMessage(Event_code, msg2);
                break;
        }
    }

    private void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            // Message.obtain takes a pooled message with handler as its target; if handler is
            // null, nothing is posted and the reply is dropped.
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

    private void startLoginTask() {
        // Starts a task only when none exists or the previous one is not RUNNING, so repeated taps
        // during a login do not launch a second task.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {

            String count = let_phone.getValue();
            String password = let_code.getValue();

            // A fresh LoginTask for each attempt; the phone number goes in as the account and the
            // SMS code as the password.
            task = new LoginTask(this, 10102);
            task.setLoginSuccessListener(loginListener);
            task.startTask(this, new Object[]{count, password});
        }
    }

    /**
     * Only the start, success and two failure callbacks act; the rest are left empty.
     */
    LoginTask.OnLoginListener loginListener = new LoginTask.OnLoginListener() {

        @Override
        public void onLoginSuccess() {
            QuickStartActivity.this.loginSuccess();
        }

        @Override
        public void onLoginStart() {
            // Shows the loading dialog that the failure callbacks and loginSuccess later dismiss.
            QuickStartActivity.this.loading("正在为您加载数据，请稍候...");
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onValidateFailed(String message) {
            // The loading dialog shown in onLoginStart is closed here, in onLoginFailed and in loginSuccess().
            QuickStartActivity.this.dismissLoading();
            QuickStartActivity.this.onToast(message);
        }

        @Override
        public void onLoginFailed(boolean offline, String message) {
            QuickStartActivity.this.dismissLoading();
            QuickStartActivity.this.onToastErrorMsg(message);
        }

        @Override
        public void onValidateSuccess() {
        }

        @Override
        public void onBasicDataSuccess() {
        }

        @Override
        public void onListDataSuccess() {

        }

        @Override
        public void onPluginDataSuccess() {
        }

        @Override
        public void onRegionDataSuccess() {
        }

        @Override
        public void onWeeklyDivideSuccess() {
        }

        @Override
        public void onWorkflowItemSuccess() {
        }

        @Override
        public void onDepartmentSuccess() {
        }

        @Override
        public void onCheckVersionSuccess() {
        }
    };

    private void loginSuccess() {
        // Closes the loading dialog before moving on; this activity stays open, and
        // QuickStartExplanationActivity finishes it later.
        dismissLoading();
        startActivity(new Intent(QuickStartActivity.this, QuickStartExplanationActivity.class));
    }

    @Override
    protected boolean submit() {
        // Login starts only when the inherited submit returns true; this method returns true
        // either way.
        if (super.submit()) {
            QuickStartActivity.this.startLoginTask();
        }
        return true;
    }


}
