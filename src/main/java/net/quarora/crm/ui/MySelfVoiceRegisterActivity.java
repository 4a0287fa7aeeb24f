/*
 * Voiceprint enrollment screen. The register button starts enrollment through IsvUtil, and cancel
 * deletes the stored model and clears the log. Listener callbacks append text to a scrolling tips
 * view and toggle a loading indicator. On success, enrollment is stopped and a dialog offers to
 * open the voice check-in screen, closing this one. The IsvUtil instance is released in onDestroy.
 */
package net.quarora.crm.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.isv.IsvListener;
import net.quarora.crm.util.isv.IsvUtil;

public class MySelfVoiceRegisterActivity extends BasicSherlockActivity implements View.OnClickListener {

    private TextView tv_tips;
    private ScrollView container;
    private Button regester;
    private Button cancel;

    private IsvUtil mIsvManager;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_myself_voice_register);
        // mIsvListener is a field initializer, so it is already set when passed here.
        mIsvManager = new IsvUtil(this,mIsvListener);
        init();
    }

    private void init() {
        tv_tips = (TextView) this.findViewById(R.id.myself_checkin_tips);
        container = (ScrollView) this.findViewById(R.id.myself_checkin_tipcontainer);
        regester = (Button) this.findViewById(R.id.myself_checkin_regester);
        cancel = (Button) this.findViewById(R.id.myself_checkin_cancel);
        regester.setOnClickListener(this);
        cancel.setOnClickListener(this);
        getDefaultNavigation().setTitle("声纹注册");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsvManager.destory();
    }

    private IsvListener mIsvListener = new IsvListener() {
        @Override
        public void onText(String str) {
            appendTips(str);
        }

        // Stops enrollment first, then shows a dialog with a single button. Dismissing the default
        // cancelable dialog with back leaves the user on this screen.
        @Override
        public void onSucess() {
            mIsvManager.cancel();
            new AlertDialog.Builder(MySelfVoiceRegisterActivity.this)
                    .setMessage("注册成功！")
                    .setPositiveButton("立即打卡", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(MySelfVoiceRegisterActivity.this, MySelfVoiceCheckInActivity.class);
                            startActivity(i);
                            // Finishing here means back from the check-in screen does not return
                            // to enrollment.
                            MySelfVoiceRegisterActivity.this.finish();
                        }
                    }).create().show();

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
            MySelfVoiceRegisterActivity.this.loading("请稍等");
        }

        @Override
        public void cancelLoading() {
            dismissLoading();
        }
    };


    /**
     * Exceptions from either action are printed and swallowed, so a failed start or delete leaves
     * the screen unchanged.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.myself_checkin_regester:
                    mIsvManager.startRegister();
                    break;
                case R.id.myself_checkin_cancel:
                    // The stored model is deleted before the log is cleared, so the next
                    // registration starts from an empty log.
                    mIsvManager.deleteModel();
                    tv_tips.setText("");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each message is prefixed with "\n\r", and the scroll is delayed 100 ms so the view can lay
     * out the new text first.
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
