/*
 * Lets the user re-initiate an existing leave request and then go on to the commit step. onCreate
 * reads the flow ids, case info and detail data from the launching intent, builds the form and
 * prefills it from the case's stored app data. Tapping the right navigation button runs submit,
 * which hands execute to UICore.eventTask. execute uploads photos, serialises the form into
 * appdata and pre-commits it, and a successful response is posted back through the handler so
 * handleMessage can open WorkflowEditCommitActivity. responseData and appdata carry state from
 * execute to handleMessage, and a RESULT_OK from the commit screen closes this one.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreCommitEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.DateTimePicker;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.PhotoSelectGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowLeavePreEditActivity extends MultiMediaActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {

    /**
     * Request code for WorkflowEditCommitActivity; onActivityResult matches on it to decide
     * whether to finish.
     */
    public static final int WORKFLOW_EDIT = 856;
    /**
     * Used both as the task id passed to UICore.eventTask and as the Message.what that execute
     * posts, which keeps execute and handleMessage in step.
     */
    private static final int UI_Event_Submit = 10101;

    LabelEditText leaveType;
    LabelEditText startTime, endTime;
    LabelEditText totalTime;
    LabelEditText leaveReason;
    PhotoSelectGridView gridview_photo;
    String[] types;

    LinearLayout container;

    /**
     * Maps each leave type label to its 1-based position as a string, in resource order, which
     * LinkedHashMap preserves for the option list.
     */
    LinkedHashMap<String, String> ops = new LinkedHashMap<String, String>();

    private String flowid;
    private String appid;
    WorkflowDetailData.CaseInfo caseInfo;
    WorkflowDetailData data;

    Handler handler;
    /**
     * Filled in only by the success callback in execute; if it is still null when handleMessage
     * runs, the submit is reported as failed.
     */
    WorkflowPreCommitParams responseData;
    /**
     * JSON built by createAppData; it is sent with the pre-commit request and passed unchanged to
     * the next screen, so both see the same payload.
     */
    private String appdata;


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        flowid = getIntent().getStringExtra("flowid");
        appid = getIntent().getStringExtra("appid");
        caseInfo = (WorkflowDetailData.CaseInfo) getIntent().getSerializableExtra("workflow_case_info");
        data = (WorkflowDetailData) getIntent().getSerializableExtra("workflow_data");


        // The handler binds to the looper of the thread running onCreate, the main thread, so
        // results posted from execute are handled on the UI thread.
        handler = new Handler(this);

        setContentView(R.layout.activity_workflow_leavepreadd);
        // initView must run first because inflateViews reads container and gridview_photo, which
        // it looks up.
        initView();

        inflateViews();

    }

    private void initView() {
        getDefaultNavigation().setTitle("请假单");
        getDefaultNavigation().setRightButton("下一步", this);
        getDefaultNavigation().getRightButton2().hide(true);

        container = (LinearLayout) findViewById(R.id.leave_container);
        leaveType = (LabelEditText) findViewById(R.id.leave_let_type);
        startTime = (LabelEditText) findViewById(R.id.leave_let_startTime);
        endTime = (LabelEditText) findViewById(R.id.leave_let_endTime);
        totalTime = (LabelEditText) findViewById(R.id.leave_let_totalTime);
        leaveReason = (LabelEditText) findViewById(R.id.leave_let_reason);

        gridview_photo = (PhotoSelectGridView) findViewById(R.id.leave_photo);
        types = getResources().getStringArray(R.array.leave_type);
        ops = new LinkedHashMap<String, String>();
        // Keys run from 1 to types.length, so three labels give "1", "2" and "3"; createAppData
        // later parses the selected key as the numeric leave type.
        for (int i = 1; i <= types.length; i++) {
            ops.put(types[i-1], Integer.toString(i));
        }
        leaveType.setOptions(ops);

        // The picker is seeded with the field's current text, so reopening it shows the last
        // chosen time.
        startTime.setOnContentClickListener(new View.OnClickListener() {// 设置日历
            @Override
            public void onClick(View v) {

                showDateTimeDialog(startTime.getContentValue(), startTime);
            }
        });
        endTime.setOnContentClickListener(new View.OnClickListener() {// 设置日历
            @Override
            public void onClick(View v) {

                showDateTimeDialog(endTime.getContentValue(), endTime);
            }
        });
    }


    private void inflateViews() {
        if (caseInfo != null) {
            // Prefill comes only from the case's app data; without caseInfo the form stays empty.
            Map<String, String> datas = caseInfo.parseAppData();
            // 赋值图片
            gridview_photo.addPhotoUris(datas.get("图片附件").split(","));

            // 赋值其他字段
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof LabelEditText) {
                    LabelEditText let = (LabelEditText) container.getChildAt(i);
                    if (datas.containsKey(let.getLabel())) {
                        let.setValue(datas.get(let.getLabel()));
                    }
                }
            }

        }
    }

    @Override
    protected boolean submit() {

        // The background task starts only when the base check returns true, but this method
        // reports true either way.
        if (super.submit())
            UICore.eventTask(this, this, UI_Event_Submit, "正在跳转...", null);

        return true;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UI_Event_Submit:
                if (responseData != null) {
                    Intent intent = new Intent();
                    intent.setClass(WorkflowLeavePreEditActivity.this, WorkflowEditCommitActivity.class);
                    intent.putExtra("work_presubmit_response", responseData);
                    intent.putExtra("work_detail_response", data);
                    intent.putExtra("work_detail_choice", "重新发起");
                    intent.putExtra("work_appdata", appdata);
                    startActivityForResult(intent, WORKFLOW_EDIT);
                } else {
                    onToast("提交失败");
                }
                break;
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
        case UI_Event_Submit:
            boolean loadphoto = gridview_photo.uploadPhoto();
            // 上传照片是否成功
            if (!loadphoto) {
                onToastErrorMsg("上传图片失败");
                return;
            }
            createAppData();
            WorkflowService service = new WorkflowService();
            // The same "重新发起" choice is also passed as an extra in handleMessage.
            String res = service.workflowPreCommit(data, "重新发起", appdata);
            WorkflowPreCommitEntity entity = new WorkflowPreCommitEntity();
            entity.handleResponse(res, new ResponseEntity.OnResponseListener() {

                public void onTimeout() {
                }

                public void onSuccess(String json,
                        ResponseEntity responseEntity) {
                    WorkflowPreCommitEntity response_entity = (WorkflowPreCommitEntity) responseEntity;
                    responseData = response_entity.response_params;
                    Message msg = Message.obtain(handler, UI_Event_Submit, null);
                    handler.sendMessage(msg);
                }

                public void onError(String errorCode, String errorMsg) {
                }
            });

            break;

        }
    }

    @Override
    public void onClick(View v) {

        this.submit();
    }

    @Override
    protected List<String> validate() {
        super.validate();

        List<String> result = new ArrayList<String>();
        String inputPrefix="请输入";
        String selectPrefix="请选择";

        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LabelEditText) {
                LabelEditText let = (LabelEditText) container.getChildAt(i);
                if (!let.validate()) {

                    String toast;
                    switch (let.getViewType()) {
                    case 2:
                    case 10:
                    case 13:
                        toast = selectPrefix + let.getLabel();
                        break;
                    default:
                        toast = inputPrefix + let.getLabel();
                        break;
                    }
                    result.add(toast);

                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Builds the payload from the form and reuses the case's bizid1 as the leave id. The type key
     * is parsed as an int and the total time as a double, so non-numeric text throws
     * NumberFormatException, which the JSONException catch below does not handle. xwimage holds
     * one upload URL per photo, in grid order.
     */
    private void createAppData() {
        JSONObject innerJb = new JSONObject();
        try {
            innerJb.put("xwleaveid", caseInfo.bizid1);

            innerJb.put("xwleavetype",
                    Integer.parseInt(leaveType.getValue()));
            innerJb.put("xwbegintime", startTime.getValue());
            innerJb.put("xwendtime", endTime.getValue());
            innerJb.put("xwtotaltime",
                    Double.parseDouble(totalTime.getValue()));
            innerJb.put("xwremark", leaveReason.getValue());

            List<ImageUri> photos = gridview_photo.getPhotoUris();

            List<String> uploadUrls = new ArrayList<String>();
            for (ImageUri uri : photos) {
                uploadUrls.add(uri.uploadUrl);
            }
            innerJb.put("xwimage", new JSONArray(uploadUrls));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        appdata = innerJb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case WORKFLOW_EDIT:
            if (resultCode == RESULT_OK) {
                finish();
            }
            break;
        }
    }

    /**
     * An empty default starts the picker at the current time. Otherwise the text is parsed with
     * "yyyy-MM-dd HH:mm", the same pattern onSet writes back, so values round-trip between the
     * field and the picker.
     */
    private void showDateTimeDialog(String defaultDate, final LabelEditText labelEditText) {
        Calendar mCalendar;
        if (TextUtils.isEmpty(defaultDate))
            mCalendar = Calendar.getInstance();
        else
            mCalendar = CommonUtil.dateToCalendar(defaultDate, "yyyy-MM-dd HH:mm");
        final DateTimePicker dateTimePicker = new DateTimePicker(this, new DateTimePicker.ICustomDateTimeListener() {
            @Override
            public void onSet(Calendar calendarSelected, Date dateSelected, int year,
                    String monthFullName, String monthShortName, int monthNumber, int date,
                    String weekDayFullName, String weekDayShortName, int hour24,
                    int hour12, int min, int sec, String AM_PM) {

                String result = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dateSelected);
                labelEditText.setValue(result);
            }

            @Override
            public void onCancel() {
            }

        }, mCalendar);
        dateTimePicker.showDialog();
    }

}
