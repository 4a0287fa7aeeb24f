/*
 * Result screen after a check-in. It keeps the layout's image and message unless the "type" extra
 * is 1, which swaps in the off-duty image and text, and offers a link to the record list or an
 * exit.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.quarora.crm.R;

// checkin_success
public class MySelfCheckInSucceedActivity extends BasicSherlockActivity {

    @Bind(R.id.checkin_result_dutyimg)
    ImageView checkinResultDutyimg;
    @Bind(R.id.checkin_result_review)
    TextView checkinResultReview;
    @Bind(R.id.checkin_result_exit)
    ImageView checkinResultExit;
    @Bind(R.id.checkin_result_tv)
    TextView checkinResultText;

    Drawable dutyImg;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_myself_checkin_result);
        // Binding must follow setContentView so the views exist, and precede init, which uses
        // them.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        getDefaultNavigation().setTitle("打卡");
        // A missing extra defaults to 0, which keeps the layout's own image and text.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            // 下班图标
            dutyImg = getResources().getDrawable(R.drawable.img_checkin_result_offduty);
            checkinResultDutyimg.setImageDrawable(dutyImg);
            checkinResultText.setText("可以下班啦！亲，辛苦了！");
        }
    }

    @OnClick(R.id.checkin_result_review)
    public void reviewRecords() {
        Intent i = new Intent();
        i.setClass(MySelfCheckInSucceedActivity.this, MySelfCheckInRecordActivity.class);
        startActivity(i);
        // Finishing here means going back from the record list doesn't return to this screen.
        finish();
    }

    @OnClick(R.id.checkin_result_exit)
    public void exit() {
        finish();
    }

}
