/*
 * Builds a row of three click segments that start FreeTrialActivity, open a hotline dialog, or
 * start QuickStartActivity. The dialog offers cancel and call buttons. Calling strips dashes from
 * the number and builds an ACTION_CALL intent. On Android 6.0 and later that intent starts only
 * after the CALL_PHONE runtime permission is granted.
 */
package net.quarora.crm.widget.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.ui.FreeTrialActivity;
import net.quarora.crm.ui.QuickStartActivity;
import net.quarora.crm.widget.CustomerSegment;
import net.quarora.crm.widget.MenuDialog;

import rx.functions.Action1;

public class LoginSegmentView extends CustomerSegment {
    public LoginSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Mode.Click);

        // The whole segment list is built first and then handed to addSegment in one call at the
        // end of the constructor.
        List<Segment> segments = new ArrayList<>();
        segments.add(initSegment("免费试用", new OnSegmentSelectedListener() {
            @Override
            public void onSelected(int position) {
                getContext().startActivity(new Intent(getContext(), FreeTrialActivity.class));
            }
        }));
        segments.add(initSegment("服务热线", new OnSegmentSelectedListener() {
            @Override
            public void onSelected(int position) {
                MenuDialog.Builder builder = new MenuDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("400-000-0000")
                        .setNeutralButton("取消", null)
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dashes are removed so the tel: URI carries digits only.
                                String telStr = "400-000-0000".replace("-", "");
                                if (telStr != null && !telStr.equals("")) {
                                    Uri uri = Uri.parse("tel:" + telStr);
                                    // Declared final so the permission callback below can capture
                                    // and start this same intent.
                                    final Intent it = new Intent();
                                    it.setAction(Intent.ACTION_CALL);
                                    it.setData(uri);
                                    // From API 23 CALL_PHONE is a runtime permission, so the call
                                    // is placed only once the request reports it granted. A denial
                                    // makes the call button do nothing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        RxPermissions.getInstance(getContext())
                                                .request(Manifest.permission.CALL_PHONE)
                                                .subscribe(new Action1<Boolean>() {
                                                    @Override
                                                    public void call(Boolean aBoolean) {
                                                        if (aBoolean) {
                                                            getContext().startActivity(it);
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Below API 23 the permission is granted at install time,
                                        // so the intent starts directly.
                                        getContext().startActivity(it);
                                    }
                                }
                            }
                        });
                // The dialog is built and shown anew on each tap of the hotline segment.
                builder.create().show();

            }
        }));
        segments.add(initSegment("快速体验", new OnSegmentSelectedListener() {
            @Override
            public void onSelected(int position) {
                getContext().startActivity(new Intent(getContext(), QuickStartActivity.class));
            }
        }));
        addSegment(getContext(), segments, -1);
    }
}
