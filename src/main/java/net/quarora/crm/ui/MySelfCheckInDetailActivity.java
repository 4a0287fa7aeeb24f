/*
 * Shows one attendance check-in: its date, time, weekday, address, an optional remark and an
 * off-duty marker, plus the place on a map. onCreate binds the views, fills them from the record
 * passed in the launching intent, sets up the map and a geocoder that reports back to this
 * activity, and then reads the location extra. A location with coordinates is drawn at once
 * through showOverlay. An address-only location is first geocoded, and the asynchronous callback
 * draws it and replaces locationInfo with the resolved coordinates.
 */
package net.quarora.crm.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.AttendanceSubDALEx;
import net.quarora.crm.ui.map.MapBaseActivity;
import net.quarora.crm.util.CommonUtil;

public class MySelfCheckInDetailActivity extends MapBaseActivity implements OnGetGeoCoderResultListener{
    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_myself_checkin_detail);
        // Must run before init, which writes to the bound view fields.
        ButterKnife.bind(this);
        init();
        getDefaultNavigation().getRightButton().hide();
        mMapView= (MapView) findViewById(R.id.bmapView);
        mBaiduMap=mMapView.getMap();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        // 初始化搜索模块，注册事件监听
        mSearch= GeoCoder.newInstance();
        // The geocoder and its listener are set up before getParams_2, which may start a geocode
        // request whose result arrives in onGetGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);

        getParams_2();
    }
    @Bind(R.id.myself_checkin_location)
    TextView myselfCheckinLocation;
    @Bind(R.id.myself_checkin_time)
    TextView myselfCheckinTime;
    @Bind(R.id.myself_checkin_date)
    TextView myselfCheckinDate;
    @Bind(R.id.myself_checkin_week)
    TextView myselfCheckinWeek;
    @Bind(R.id.myself_checkin_flag)
    ImageView myselfCheckinFlag;
    @Bind(R.id.myself_checkin_detail)
    TextView myselfCheckinDetail;
    @Bind(R.id.myself_checkin_remarklabel)
    TextView myselfCheckinRemarklabel;
    @Bind(R.id.myself_checkin_remarkdetail)
    TextView myselfCheckinRemarkDetail;
    /**
     * Selects which record class the "attendance" extra holds. 0, also the default when the extra
     * is absent, means AttendanceDALEx; any other value means AttendanceSubDALEx.
     */
    int type=0;
    /**
     * Both branches fill the same views from the same getters of their record. The attend time
     * alone feeds three views, formatted as date, hour-minute and weekday. The remark and off-duty
     * views change only when their condition holds, so otherwise the layout's own settings stay.
     */
    private void init(){
        getDefaultNavigation().setTitle("打卡详情");
        type = getIntent().getIntExtra("type",0);
        if(type==0){
            attendace  = (AttendanceDALEx) getIntent().getParcelableExtra("attendance");
            myselfCheckinDate.setText(CommonUtil.dateToYYYYMMdd(attendace.getXwattendtime()));
            myselfCheckinTime.setText(CommonUtil.dateToHHmm(attendace.getXwattendtime()));
            myselfCheckinWeek.setText(CommonUtil.dateToEEEE(attendace.getXwattendtime()));
            myselfCheckinLocation.setText(attendace.getXwaddress());
            // A null or empty remark leaves both the label and the text as the layout defines
            // them.
            if(!TextUtils.isEmpty(attendace.getXwremark())){
                myselfCheckinRemarklabel.setVisibility(View.VISIBLE);
                myselfCheckinRemarkDetail.setVisibility(View.VISIBLE);
                myselfCheckinRemarkDetail.setText(attendace.getXwremark());
            }
            // An attend type of 1 switches the flag image, detail text and text color to the
            // off-duty resources; any other value keeps the layout's defaults.
            if(attendace.getXwattendtype()==1){
                Resources rs = getResources();
                myselfCheckinFlag.setImageDrawable(rs.getDrawable(R.drawable.img_checkin_flag_offduty));
                myselfCheckinDetail.setText("下班");
                myselfCheckinDetail.setTextColor(rs.getColor(R.color.attendance_detail_offduty_text_color));
            }
        }else{
            // Any nonzero type reads the same "attendance" key, but as an AttendanceSubDALEx.
            attendaceSub  = (AttendanceSubDALEx) getIntent().getParcelableExtra("attendance");
            myselfCheckinDate.setText(CommonUtil.dateToYYYYMMdd(attendaceSub.getXwattendtime()));
            myselfCheckinTime.setText(CommonUtil.dateToHHmm(attendaceSub.getXwattendtime()));
            myselfCheckinWeek.setText(CommonUtil.dateToEEEE(attendaceSub.getXwattendtime()));
            myselfCheckinLocation.setText(attendaceSub.getXwaddress());
            if(!TextUtils.isEmpty(attendaceSub.getXwremark())){
                myselfCheckinRemarklabel.setVisibility(View.VISIBLE);
                myselfCheckinRemarkDetail.setVisibility(View.VISIBLE);
                myselfCheckinRemarkDetail.setText(attendaceSub.getXwremark());
            }
            if(attendaceSub.getXwattendtype()==1){
                Resources rs = getResources();
                myselfCheckinFlag.setImageDrawable(rs.getDrawable(R.drawable.img_checkin_flag_offduty));
                myselfCheckinDetail.setText("下班");
                myselfCheckinDetail.setTextColor(rs.getColor(R.color.attendance_detail_offduty_text_color));
            }
        }
    }

    AttendanceDALEx attendace;
    AttendanceSubDALEx attendaceSub;
    /**
     * Does nothing when the LocationInfo extra is null or empty, or when parsing yields null.
     */
    private void getParams_2(){
        String info = getIntent().getStringExtra("LocationInfo");
        if (!TextUtils.isEmpty(info)){
            locationInfo = LocationInfo.pares(info);
            if (locationInfo != null && locationInfo.addressOnly){
                // Only the address text is given, with an empty city; the map is drawn later, when
                // onGetGeoCodeResult receives the result.
                mSearch.geocode(new GeoCodeOption().city("").address(locationInfo.address));
            }else if (locationInfo != null){
                showOverlay(locationInfo.latitude, locationInfo.longitude, locationInfo.address);
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On success the overlay uses the returned location and address, and locationInfo is
        // rebuilt from them. A null result or any error code only shows a toast.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
            LatLng l = result.getLocation();
            showOverlay(l.latitude, l.longitude, result.getAddress());
            locationInfo = LocationInfo.get(l.latitude, l.longitude, result.getAddress());
        }else{
            onToast("地址无法显示");
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Handled exactly like a forward geocode result.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
            LatLng l = result.getLocation();
            showOverlay(l.latitude, l.longitude, result.getAddress());
            locationInfo = LocationInfo.get(l.latitude, l.longitude, result.getAddress());
        }else{
            onToast("地址无法显示");
        }
    }
}
