/*
 * Shows a help screen whose underlined phone row places a call. onCreate reads the number from the
 * layout's text view and underlines how it is displayed, and onClick dials it with ACTION_CALL,
 * asking for CALL_PHONE at runtime from API 23. The Handler and message plumbing are wired to this
 * activity, but handleMessage and execute take no action.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.BasicUIEvent;

import rx.functions.Action1;

public class QuickStartHelpActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {

    private Handler handler;
    
    private TextView tv_phone;
    private LinearLayout layout_phone;
    
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        // Created on the main thread with this activity as its callback.
        handler = new Handler(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_quickstart_help);
        getDefaultNavigation().setTitle("帮助说明");
        this.tv_phone = (TextView) findViewById(R.id.quickstart_tv_phone);
        this.layout_phone = (LinearLayout) findViewById(R.id.quickstart_layout_phone);
        layout_phone.setOnClickListener(this);
        // Captures the number as plain text before the view's text is replaced by underlined HTML,
        // so the dial string carries no markup.
        phone = tv_phone.getText().toString();
        tv_phone.setText(Html.fromHtml("<u>" + tv_phone.getText() + "</u>"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quickstart_layout_phone:
            String telStr = phone;
            // The number is used exactly as displayed, with no characters removed, and nothing
            // happens if the view's text was empty.
            if (telStr != null && !telStr.equals("")) {
                Uri uri = Uri.parse("tel:" + telStr);
                final Intent it = new Intent();  
                it.setAction(Intent.ACTION_CALL);
                it.setData(uri);
                // On API 23 and above the call waits for RxPermissions to report CALL_PHONE as
                // granted; a denial starts nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    RxPermissions.getInstance(this).request(Manifest.permission.CALL_PHONE).subscribe(new Action1<Boolean>() {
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
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Reads the message code but acts on no value, so every message is ignored and false
            // is returned.
            int what = msg.what;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
    }

    private void sethandleMessage(int what, Object obj) {
        // Queues a pooled Message on the main-thread handler; when handler is still null, before
        // onCreate, nothing is sent.
        if (handler != null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }
    
}
