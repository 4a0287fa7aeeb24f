/*
 * Runs a check-in screen that collects a location and a camera photo, then hands submission to a
 * subclass. The location listener's callbacks keep submitAddress in the form "lat;lng;address",
 * and validate rejects the check-in if any of those parts is empty. photoUri holds the photo path,
 * is kept across recreation through the instance-state bundle, and is redrawn by setImageByUri.
 * Submitting compresses that photo into fileDALEx inside a SimpleDialogTask and then calls
 * setProperty. A "200" result shows a success dialog whose dismissal calls onSubmitSuccess.
 */
package net.quarora.crm.ui.abstractpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 签到抽象类,子类需实现的方法有onSubmitSuccess,setProperty
 * photoUri 返回图片的uri，存值在onSaveInstanceState中
 * submitAddress 经纬度及定位返回的地址
 */
public abstract class AbstractCheckInActivity extends MultiMediaActivity  implements View.OnClickListener {
    // 导航条
    protected NavigationText navigation;
    // 地址
    private TextView tv_address;// 地址
    private ImageView iv_location_nav;
    private LinearLayout layout_location;// 模块布局
    private ProgressBar pb_location;// 进度

    // 照片模块
    private ImageView iv_photo;// 照片
    private RelativeLayout layout_takephoto;// 拍照按钮


    // 签到内容
    protected EditText edt_remark;// 备注

    //图片的Uri
    private String photoUri;

    private Handler handler;
    //文件类
    protected FileDALEx fileDALEx;
    protected String submitPhotoUrl;
    //定位返回的地址
    protected String submitAddress;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before init because init ends with setImageByUri(photoUri), so a photo taken
        // before the activity was recreated shows again.
        if (savedInstanceState != null) {
            this.photoUri = savedInstanceState.getString("photoUri");
        }

        setContentView(R.layout.activity_business_checkin);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    private void init() {
        navigation = new NavigationText(this);
        navigation.setRightButton("提交", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submit();
            }
        });

        // 地址
        tv_address = (TextView) findViewById(R.id.business_checkin_address);
        iv_location_nav = (ImageView) findViewById(R.id.business_checkin_locationimg);
        layout_location = (LinearLayout) findViewById(R.id.business_checkin_location);
        pb_location = (ProgressBar) findViewById(R.id.business_checkin_progressbar);

        // 照片
        iv_photo = (ImageView) findViewById(R.id.business_checkin_photo);
        layout_takephoto = (RelativeLayout) findViewById(R.id.business_checkin_takephoto);

        //签到内容
        edt_remark = (EditText) findViewById(R.id.business_checkin_remark);
        
        layout_location.setOnClickListener(this);
        layout_takephoto.setOnClickListener(this);

        // 加载类型
        navigation.setTitle(IDynamic.DynamicType.CheckIN.name);
        setNavigation(navigation);

        setOnPhotoListener(onPhotoListener);
        setOnLocationResultListener(onLocationResultListener);
        doLocation();
        setImageByUri(photoUri);
    }

    @Override
    public void onClick(View v) {
        // Exceptions from taking a photo or locating are only printed, so a failed tap leaves the
        // screen as it was.
        try {
            switch (v.getId()) {
                case R.id.business_checkin_takephoto:
                    cameraPhoto(false);
                    break;
                case R.id.business_checkin_location:
                    doLocation();
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * With isLoading true, the spinner replaces the location icon. Otherwise an empty text leaves
     * the icon INVISIBLE, so it still holds its space, and non-empty text shows it.
     */
    private void setLocation(String str, boolean isLoading) {
        tv_address.setText(str);
        if(isLoading) {
            pb_location.setVisibility(View.VISIBLE);
            iv_location_nav.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(str)) {
                pb_location.setVisibility(View.GONE);
                iv_location_nav.setVisibility(View.INVISIBLE);
            } else {
                pb_location.setVisibility(View.GONE);
                iv_location_nav.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only onCamera is used; crop and album results are ignored, so the photo can come only from
     * the take-photo button.
     */
    OnPhotoListener onPhotoListener = new OnPhotoListener() {
        @Override
        public void onCropCamera(Bitmap bitmap, FileDALEx file) {

        }

        @Override
        public void onCamera(String imgname, String url) {
            AbstractCheckInActivity.this.photoUri = url;
            setImageByUri(AbstractCheckInActivity.this.photoUri);
        }

        @Override
        public void onCropAlbum(Bitmap bitmap, FileDALEx file) {

        }

        @Override
        public void onSelectedAlbum(String[] imgnames, String[] urls) {

        }
    };

    OnLocationResultListener onLocationResultListener = new OnLocationResultListener() {
        // Kept between callbacks so onAddressResult and onAddressFailed can rebuild submitAddress
        // from the coordinates stored by the last onLocationResult.
        private double latitude;
        private double longitude;
        @Override
        public void onAddressResult(String addr) {
            // With latitude 31.2 and longitude 121.5, an address "X" gives submitAddress
            // "31.2;121.5;X", which passes validate because all three parts are non-empty.
            setLocation(addr, false);
            AbstractCheckInActivity.this.submitAddress = addr;
            AbstractCheckInActivity.this.submitAddress = String.valueOf(latitude) + ";" + String.valueOf(longitude) + ";" +AbstractCheckInActivity.this.submitAddress;
        }

        @Override
        public void onLocationResult(BDLocation location) {
            // Until the address arrives, submitAddress is "lat;lng;" with an empty third part, so
            // validate still reports "请定位".
            setLocation("正在获取地址...", true);
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            AbstractCheckInActivity.this.submitAddress = "";
            AbstractCheckInActivity.this.submitAddress = String.valueOf(this.latitude) + ";" + String.valueOf(this.longitude) + ";" +
                    AbstractCheckInActivity.this.submitAddress;
            // The location layout stays unclickable until an address result or failure, so onClick
            // cannot start a second locating run meanwhile.
            layout_location.setClickable(false);
        }

        @Override
        public void onAddressFailed() {
            setLocation("获取地址失败", false);
            AbstractCheckInActivity.this.submitAddress = "";
            // Coordinates are kept but the address part is empty, so validate keeps asking for a
            // location while the layout becomes tappable for a retry.
            AbstractCheckInActivity.this.submitAddress = String.valueOf(this.latitude) + ";" + String.valueOf(this.longitude) + ";" +
                    AbstractCheckInActivity.this.submitAddress;
            layout_location.setClickable(true);
        }

        @Override
        public void onLocationFailed() {
            setLocation("定位失败", false);
            // An empty string splits to one empty part, so validate reports "请定位".
            AbstractCheckInActivity.this.submitAddress = "";
            layout_location.setClickable(true);
        }

        @Override
        public void onLocationScan(boolean isScanspan) {
            // While scanning, the spinner shows and taps on the location layout are blocked; when
            // scanning stops, the icon and tapping return.
            if(isScanspan){
                pb_location.setVisibility(View.VISIBLE);
                iv_location_nav.setVisibility(View.GONE);
                layout_location.setClickable(false);
            } else {
                pb_location.setVisibility(View.GONE);
                iv_location_nav.setVisibility(View.VISIBLE);
                layout_location.setClickable(true);
            }
        }

        @Override
        public void onLocationStart() {
            setLocation("正在定位...", true);
            // Zeroed so a new run cannot reuse stale coordinates; an address arriving without a
            // location result would give "0.0;0.0;addr", which validate accepts.
            this.latitude = 0;
            this.longitude = 0;
            AbstractCheckInActivity.this.submitAddress = "";
            layout_location.setClickable(false);
        }
    };
    
    /**
     * Returns false only when validation fails, and then shows just the first message. Otherwise
     * it returns true as soon as the task is started, whatever the upload result.
     */
    @Override
    protected boolean submit() {
        List<String> msg = validate();
        if (msg.size() != 0) {
            String str = msg.get(0);
            onToast(str);
            return false;
        } else {
            new SimpleDialogTask(this){
                //图片压缩
                @Override
                public Object onAsync() {
                    String msg = "";
                    try {
                        // Checks photoUri again because it may have been cleared or replaced since
                        // validate ran.
                        if(TextUtils.isEmpty(AbstractCheckInActivity.this.photoUri)){
                            msg = "图片路径异常，请重新拍照";
                        } else {
                            // A random UUID is used as the file name so each compressed copy is
                            // stored under a new name.
                            String compress_name = UUID.randomUUID().toString();
                            AbstractCheckInActivity.this.fileDALEx = PhotoUtils.makeCompressFile(AbstractCheckInActivity.this.photoUri,
                                    compress_name, 50);//图片压缩
                            // A null result is thrown so that it takes the same catch path as
                            // other errors and reports "压缩图片失败".
                            if(AbstractCheckInActivity.this.fileDALEx ==null){
                                throw  new NullPointerException();
                            } else {
                                // Called only after fileDALEx is set, so a subclass can read the
                                // compressed file when filling its data; any exception it throws
                                // is also reported as a compression failure.
                                AbstractCheckInActivity.this.setProperty();
                            }
                            msg = "200";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = "压缩图片失败";
                    }
                    return msg;
                }
                @Override
                public void onResult(Object result) {
                    String mes = (String)result;
                    // "200" is the success marker set in onAsync; any other string is an error
                    // message shown in the dialog.
                    if("200".equals(mes)) {
                        OnDismissCallbackListener onDismissCallbackListener =new OnDismissCallbackListener("提交成功！消息已添加至我提交的数据。") {
                            @Override
                            public void onCallback() {
                                onSubmitSuccess();
                            }
                        };
                        setDismissCallback(onDismissCallbackListener);
                    } else {
                        setDismissCallback(mes, 1);
                    }
                }
            }.startTask("正在提交数据，请稍候...");
        }
        return true;
    }

    @Override
    protected List<String> validate() {
        List<String> errorText = new ArrayList<String>();
        // Only null counts as no photo; an empty string passes this check but is then caught in
        // onAsync.
        boolean isImageEmpty = photoUri ==null;
        // A limit of -1 keeps trailing empty parts, so "lat;lng;" gives an empty third item.
        // Both that and "" (one empty item) are caught by this loop.
        String[] addr = this.submitAddress.split(";", -1);
        boolean isEmpty = false;
        for (int i = 0; i < addr.length; i++) {
            if(TextUtils.isEmpty(addr[i])){
                isEmpty = TextUtils.isEmpty(addr[i]);
                break;
            }
        }
        // Both messages can be added; with no location and no photo, submit shows only "请定位",
        // because that message is added first.
        if (isEmpty) {
            errorText.add("请定位");
        }
        if(isImageEmpty) {
            errorText.add("请拍照");
        }
        return errorText;

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo path, so a photo taken just before the activity is recreated is not
        // lost.
        outState.putString("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getString("photoUri");
        setImageByUri(photoUri);
    }

    private void setImageByUri(String imageuri){
        // Does nothing for a null or empty path, so the image view keeps whatever it showed
        // before.
        if(!TextUtils.isEmpty(imageuri)){
            Bitmap bitmap =PhotoUtils.decodeUriAsBitmapListThum(imageuri,500,false);
            iv_photo.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs after the user dismisses the success dialog, not when the task finishes.
     */
    protected abstract void onSubmitSuccess();

    /**
     * Subclasses copy the remark, photo file and submitAddress into whatever they submit; it is
     * called inside onAsync after compression succeeds.
     */
    protected abstract void setProperty();
}
