/*
 * Builds one new business dynamic record, lets the user attach text, photos and a map location,
 * and on submit saves it and adds it to the send queue. init fills the record's identity fields
 * from the intent extras and the signed-in account. setLocation and the map listener keep the
 * record's address and the location views in step. submit runs validate, then a background task
 * that compresses photos, fills the three image slots, saves and enqueues the record; on success
 * it broadcasts refreshes and closes the screen. fileDalexMap lets a retried submit reuse photos
 * compressed on an earlier attempt.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.PhotoSelectGridView;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

//快速添加业务的跟进，主要是和send queue相关联
public class BusinessDynamicAddActivity extends MultiMediaActivity implements View.OnClickListener {
    private static final int EVENT_SUBMIT = 0x1041;

    private EditText edt_content;
    private ImageView iv_location_img;
    private ImageView iv_location_cancel;
    private TextView tv_location;
    private PhotoSelectGridView gridview_photo;

    private String businessid;
    /**
     * Defaults to 1; init overwrites it from the "dynamicType" extra, which also falls back to 1.
     */
    private int dynamicType = 1;
    private BizDynamicDALEx dynamic;
    /**
     * Cache from photo URI to its compressed file, so a submit retried after a failure does not
     * compress the same photo again. An entry is added only when compression returns a file.
     */
    private Map<String, FileDALEx> fileDalexMap = new HashMap<String, FileDALEx>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrmAppContext.setContext(BusinessDynamicAddActivity.this);
        // Pans the window instead of resizing it, so the keyboard does not shrink the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_business_adddynamic);

        // init must run after setContentView because it looks up views and the navigation bar.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        NavigationText navigation = new NavigationText(this);
        navigation.setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        //内容和位置
        edt_content = (EditText) findViewById(R.id.bizadddynamic_edt_content);
        iv_location_img = (ImageView)findViewById(R.id.bizadddynamic_location_img);
        iv_location_cancel = (ImageView)findViewById(R.id.bizadddynamic_location_cancel);
        tv_location = (TextView) findViewById(R.id.bizadddynamic_location_text);
        tv_location.setOnClickListener(this);
        iv_location_cancel.setOnClickListener(this);
        iv_location_img.setOnClickListener(this);

        //相机相关
        gridview_photo = (PhotoSelectGridView) findViewById(R.id.bizadddynamic_gridview_photo);

        dynamicType = getIntent().getIntExtra("dynamicType", 1);
        businessid = getIntent().getStringExtra("businessid");

        // Looks up the signed-in user by the last account number; only the user name is used, as
        // the sender name.
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

        dynamic = BizDynamicDALEx.get();
        // A random UUID becomes the record id; onResult later reloads the saved record by this
        // same id.
        dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
        dynamic.setXwopporid(businessid);
        // The last account string must be numeric, or Integer.valueOf throws
        // NumberFormatException.
        dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
        dynamic.setXwsendername(me.getUsername());
        dynamic.setXwdynamictype(dynamicType);
        // The title is the name of the DynamicType matched from the record's activity type id.
        navigation.setTitle(IDynamic.DynamicType.match(dynamic.getXwactivityTypeid()).name);

        setNavigation(navigation);

        // Lets a location picked on the map be written back to the record through
        // onMapResultListener.
        setOnMapViewResult(onMapResultListener);

        // Starts with no location: a null address on the record, the cancel icon hidden and the
        // gray pin shown.
        setLocation("");
    }

    /*
    * 对所有的按钮事件统一处理
    * */
    @Override
    public void onClick(View v) {
        try {
            // The pin and the location text both open the map, passing the current address, which
            // is null until one is picked; the cancel icon clears it.
            switch (v.getId()) {
                case R.id.bizadddynamic_location_img:
                case R.id.bizadddynamic_location_text:
                    try {
                        pickFromMapView(dynamic.getXwaddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.bizadddynamic_location_cancel:
                    setLocation("");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null address resets the record's address and the views. A non-empty address only
     * updates the views; the record's address is set beforehand by the map listener.
     */
    private void setLocation(String address) {
        if (TextUtils.isEmpty(address)) {
            dynamic.setXwaddress(null);
            iv_location_cancel.setVisibility(View.GONE);
            tv_location.setText("所在位置");
            iv_location_img.setImageResource(R.drawable.img_locationgray);
        } else {
            tv_location.setText(address);
            iv_location_cancel.setVisibility(View.VISIBLE);
            iv_location_img.setImageResource(R.drawable.img_locationred);
        }
    }

    @Override
    protected boolean submit() {
        // Becomes true as soon as the task is started, not when saving succeeds; the outcome only
        // arrives later in onResult.
        boolean success = false;
        List<String> errors = validate();
        if (errors.size() != 0) {
            // Only the first error is shown.
            onToast(errors.get(0));
        } else {
            new SimpleDialogTask(BusinessDynamicAddActivity.this){

                @Override
                public Object onAsync() {
                    dynamic.setXwcontent(edt_content.getText().toString());
                    dynamic.setXwsendtime(CommonUtil.getTime());

                    List<ImageUri> photos = gridview_photo.getPhotoUris();
                    dynamic.setXwimagefile1(null);
                    dynamic.setXwimageFilePath1(null);
                    dynamic.setXwimagefile2(null);
                    dynamic.setXwimageFilePath2(null);
                    dynamic.setXwimagefile3(null);
                    dynamic.setXwimageFilePath3(null);
                    for(ImageUri imguri : photos) {
                        String uri = imguri.uri;
                        FileDALEx file = fileDalexMap.get(uri);
                        if(file == null) {
                            // Each newly compressed photo gets a random UUID as its file name.
                            String compress_name = UUID.randomUUID().toString();
                            try {
                                file = PhotoUtils.makeCompressFile(uri, compress_name);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Returns the error text instead of "200", so the record is not
                                // saved and onResult shows this message.
                                return "压缩图片失败";
                            }
                            if(file != null) fileDalexMap.put(uri, file);
                        }
                        // Fills the three image slots in order. Slots are cleared at the start of
                        // each attempt, and photos beyond the third free slot are dropped.
                        String fileid = file.getFileid();
                        if(dynamic.getXwimagefile1() == null) {
                            dynamic.setXwimagefile1(fileid);
                            dynamic.setXwimageFilePath1(file.getPath());
                        }else if(dynamic.getXwimagefile2() == null) {
                            dynamic.setXwimagefile2(fileid);
                            dynamic.setXwimageFilePath2(file.getPath());
                        }else if(dynamic.getXwimagefile3() == null) {
                            dynamic.setXwimagefile3(fileid);
                            dynamic.setXwimageFilePath3(file.getPath());
                        }
                    }

                    // The record is saved before being queued for sending; onResult later reads it
                    // back from storage by its id.
                    dynamic.save(dynamic);
                    dynamic.saveSendQueue();

                    SendQueueHandler.get().add(dynamic);
                    // "200" is the success marker checked in onResult; any other returned string
                    // is shown as an error message.
                    return "200";
                }

                @Override
                public void onResult(Object obj) {
                    final String result = (String) obj;

                    if("200".equals(result)){
                        // After the success dialog is dismissed, refresh broadcasts go out for the
                        // send queue, the business info and the business list.
                        setDismissCallback(new OnDismissCallbackListener("提交成功！消息已添加至我提交的数据") {
                            @Override
                            public void onCallback() {
                                sendBroadcast(new Intent("broadcast_refresh_sendqueue"));
                                sendBroadcast(new Intent("broadcast_refresh_business_info"));
                                sendBroadcast(new Intent("broadcast_refresh_mybusiness"));

                                // Reloads the stored record by its id so the broadcast carries the
                                // saved version rather than the in-memory one.
                                dynamic = BizDynamicDALEx.get().queryById(dynamic.getXwoppor_activityid());
                                Intent i=new Intent("broadcast_refresh_businessdynamic");
                                i.putExtra("dynamic", dynamic);
                                sendBroadcast(i);

                                finish();
                            }
                        });
                    }else{
                        // Shows the returned error text; the screen stays open so the user can
                        // submit again.
                        setDismissCallback(new OnDismissCallbackListener(result, 1));
                    }
                }

            }.startTask("正在提交数据，请稍候...");
            success = true;
        }
        return success;
    }

    @Override
    protected List<String> validate(){
        List<String> result = new ArrayList<String>();
        // Passes if there is text, an image, an address or a radio value.
        boolean validate_1 = !TextUtils.isEmpty(edt_content.getText().toString()) || gridview_photo.hasImage()
                || !TextUtils.isEmpty(dynamic.getXwaddress()) || !TextUtils.isEmpty(dynamic.getXwradio());
        // Example: with no text, no photo, no address and no radio value, both checks are false
        // and the single empty-content message is returned, so submit only shows a toast.
        boolean validate_2 = gridview_photo.getPhotoUris().size() != 0;
        if(!validate_1 && !validate_2){
            result.add("提交内容不能为空");
        }
        return result;
    }

    /**
     * 获取地图页返回的值
     */
    OnMapResultListener onMapResultListener = new OnMapResultListener() {

        @Override
        public void onMapViewResult(double latitude, double longitude,
                                    String address, String messageFormat) {
            // The record stores messageFormat as its address, while the view shows the plain
            // address text.
            dynamic.setXwaddress(messageFormat);
            setLocation(address);
        }
    };

}
