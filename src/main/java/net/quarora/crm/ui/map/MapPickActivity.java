/*
 * Builds on the display screen so the user can pick a place. A long press drops a marker with
 * placeholder text and starts a reverse geocode. The right navigation button is shown only once a
 * point with an address is known. With no incoming location, the device's position goes through
 * the same long-press path. If locating fails, a dialog offers to retry.
 */
package net.quarora.crm.ui.map;

import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import net.quarora.crm.widget.AppMsg;

public class MapPickActivity extends MapDisplayActivity {

	BaiduMap.OnMapLongClickListener longClickListener = new BaiduMap.OnMapLongClickListener() {

		@Override
		public void onMapLongClick(LatLng lat) {
			// The button is hidden until the reverse geocode answers, so a point with no address
			// yet cannot be confirmed.
			getDefaultNavigation().getRightButton().hide();
			showOverlay(lat.latitude, lat.longitude, "正在获取地址...");
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(new LatLng(lat.latitude, lat.longitude)));
		}
	};
	private SweetAlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 	    super.onCreate(savedInstanceState);
		// The parent's onCreate has already parsed the extra: an entry with coordinates can be
		// confirmed at once, while an address-only one waits for onGetGeoCodeResult.
		if (locationInfo != null && !locationInfo.addressOnly) {
			getDefaultNavigation().getRightButton().show();
		}
		AppMsg appMsg = AppMsg.makeText(this, "长按地图选择地点", AppMsg.STYLE_INFO);
		appMsg.show();
		mBaiduMap.setOnMapLongClickListener(longClickListener);
		// Without a place given, the map starts at the device's place, picked as a long press would.
		if (locationInfo == null) {
			setOnLocationResultListener(locationResultListener);
			doLocation();
		}
	}

	OnLocationResultListener locationResultListener = new OnLocationResultListener() {
		@Override
		public void onLocationStart() {
		}

		@Override
		public void onLocationScan(boolean isScaning) {
		}

		@Override
		public void onLocationResult(BDLocation location) {
			// Reuses the long-press handler: the button is hidden, the marker is placed and the
			// address is looked up.
			longClickListener.onMapLongClick(new LatLng(location.getLatitude(), location.getLongitude()));
		}

		@Override
		public void onLocationFailed() {
			// A new dialog is built on each failure; confirming calls doLocation again, and the
			// listener set in onCreate receives the retry.
			dialog = new SweetAlertDialog(MapPickActivity.this, SweetAlertDialog.WARNING_TYPE);
			initDialog(dialog);
			dialog.show();
		}

		@Override
		public void onAddressResult(String address) {
		}

		@Override
		public void onAddressFailed() {
		}
	};
	private void initDialog(SweetAlertDialog dialog){
		dialog.setTitleText("获取定位失败，需要重新进行定位吗？");
		dialog.setCancelText("取消");
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		});
		dialog.setConfirmText("确定");
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				doLocation();
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// An address-only entry can be confirmed once the parent has resolved its point.
		super.onGetGeoCodeResult(result);
		if (result != null
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			getDefaultNavigation().getRightButton().show();
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
  		// Super draws the marker and updates locationInfo first; the button appears only on
  		// success, so a failed lookup leaves it hidden.
  		super.onGetReverseGeoCodeResult(result);
		if (result != null
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			getDefaultNavigation().getRightButton().show();
		}

	}

}
