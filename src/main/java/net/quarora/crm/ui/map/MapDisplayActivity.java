/*
 * Shows one place on the map, read from the "LocationInfo" intent extra. When the entry has
 * coordinates, the marker is drawn at once. When it has only an address, the address is geocoded
 * first, and the marker appears in the geocode callback. Both geocode callbacks replace
 * locationInfo with the resolved point, so it matches the marker.
 */
package net.quarora.crm.ui.map;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class MapDisplayActivity extends MapBaseActivity implements OnGetGeoCoderResultListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is set before getParams_2, because that call may start a geocode whose
		// result must reach this activity.
		mSearch.setOnGetGeoCodeResultListener(this);
		getParams_2();
		getDefaultNavigation().getRightButton().hide();
	}
	private void getParams_2() {
		String info = getIntent().getStringExtra("LocationInfo");
		if(!TextUtils.isEmpty(info)){
			locationInfo = LocationInfo.pares(info);
			// An address without coordinates has to be geocoded first
			if(locationInfo != null && locationInfo.addressOnly){
				mSearch.geocode(new GeoCodeOption()
				.city("").address(locationInfo.address));
			}else if(locationInfo != null){
				showOverlay(locationInfo.latitude, locationInfo.longitude, locationInfo.address);
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
	  		LatLng latLng = result.getLocation();
			showOverlay(latLng.latitude, latLng.longitude, result.getAddress());
			// After this, locationInfo holds coordinates and is no longer address-only.
			locationInfo = LocationInfo.get(latLng.latitude, latLng.longitude, result.getAddress());
		}else{
			onToast("地址无法显示");
		}
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
		if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
			LatLng latLng = result.getLocation();
			showOverlay(latLng.latitude, latLng.longitude, result.getAddress());
			locationInfo = LocationInfo.get(latLng.latitude, latLng.longitude, result.getAddress());
		}else{
			// A network timeout gets its own message; any other failure, or a null result, shows
			// the generic one.
			if(result != null && "NETWORK_TIME_OUT".equals(result.error.name())){
			    onToast("当前网络不可用，请检查你的网络设置");
			}else{
				  onToast("地址无法显示");
			}
			
		}
	}
}
