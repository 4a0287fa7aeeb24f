/*
 * Shows the trial explanation screen and, when its button is tapped, moves the user on to a home
 * screen. The layout's title text gets the application name appended. The button picks the home
 * activity by whether the last account is a simple-login one and starts it. It then finishes the
 * cached login and quick-start activities and itself, so none of them stay behind the home screen.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;

public class QuickStartExplanationActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {

    private Button btn_submit;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_quickstart_login);
        getDefaultNavigation().setTitle("体验说明");
        btn_submit = (Button) findViewById(R.id.quickstart_btn_submit);
        btn_submit.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.quickstart_title);
        // Appends the application name to the layout's title text, so the text from the layout
        // acts as the prefix.
        tv_title.setText(tv_title.getText().toString() + CommonUtil.getApplicationName(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quickstart_btn_submit:
                Intent i = new Intent();
                // Simple-login accounts go to IspHomeActivity, all others to HomeActivity.
                boolean isSimpleLogin = UserDALEx.get().isSimpleLogin(CrmAppContext.getInstance().getLastAccount());
                if (isSimpleLogin) {
                    i.setClass(QuickStartExplanationActivity.this, IspHomeActivity.class);
                } else {
                    i.setClass(QuickStartExplanationActivity.this, HomeActivity.class);
                }
                startActivity(i);
                // The new home screen is started before these finish calls; each cached activity
                // is finished only if the lookup finds it, and a null result is skipped.
                QuickStartActivity qsActivity = (QuickStartActivity) CrmObjectCache.getInstance().getActivityInTree(QuickStartActivity.class.getName());
                LoginActivity loginActivity = CrmObjectCache.getInstance().getLoginActivity();
                if (loginActivity != null)
                    loginActivity.finish();
                if (qsActivity != null)
                    qsActivity.finish();
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns RESULT_OK passes it up to this activity's caller and closes this
        // screen; other results leave the screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
