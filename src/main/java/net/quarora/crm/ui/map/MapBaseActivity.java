package net.quarora.crm.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import net.quarora.crm.R;
import net.quarora.crm.ui.MultiMediaActivity;

/**
 * Base of the map screens: the map, its geocoder and the place shown, kept as a LocationInfo.
 * The right button ("确定", hidden until a screen shows it) answers the place to the caller under
 * "LocationInfo", in the form "latitude;longitude;address" that MultiMediaActivity reads.
 */
public class MapBaseActivity extends MultiMediaActivity {

	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	protected GeoCoder mSearch;
	protected LocationInfo locationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_base);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The zoom is set once here. showOverlay only moves the centre, so it keeps this zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		mSearch = GeoCoder.newInstance();
		getDefaultNavigation().setTitle("位置");
		getDefaultNavigation().setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a place is set, "确定" does nothing and the screen stays open.
				if (locationInfo != null) {
					Intent data = new Intent();
					data.putExtra("LocationInfo", locationInfo.toString());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		// Hidden right after it is made. A screen shows it once there is a place to answer.
		getDefaultNavigation().getRightButton().hide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity, and destroyed before it in onDestroy.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released before the map view.
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Puts the one marker of the screen at the point, titled with the address, and centres the
	 * map on it.
	 */
	public void showOverlay(double latitude, double longitude, String address) {
		LatLng point = new LatLng(latitude, longitude);
		// Clearing removes every overlay, so the screen holds one marker at most.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_locationred))
				.title(address));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	/**
	 * A place as the app passes it around: "latitude;longitude;address", or an address alone
	 * (addressOnly), which has to be geocoded before it can be shown.
	 */
	public static class LocationInfo {
		public double latitude;
		public double longitude;
		public String address;
		public boolean addressOnly;

		public static LocationInfo get(double latitude, double longitude, String address) {
			LocationInfo info = new LocationInfo();
			info.latitude = latitude;
			info.longitude = longitude;
			info.address = address;
			info.addressOnly = false;
			return info;
		}

		/**
		 * Reads the string form; null for an empty one. Three parts whose first two are numbers
		 * give a point, anything else an address.
		 */
		public static LocationInfo pares(String info) {
			if (TextUtils.isEmpty(info)) {
				return null;
			}
			LocationInfo result = new LocationInfo();
			// The limit of 3 keeps an address containing ';' whole. For example, "31.2;121.5;A;B"
			// gives the address "A;B".
			String[] parts = info.split(";", 3);
			if (parts.length == 3) {
				try {
					// Trimmed, so " 31.2 " still reads as a number.
					result.latitude = Double.parseDouble(parts[0].trim());
					result.longitude = Double.parseDouble(parts[1].trim());
					result.address = parts[2];
					result.addressOnly = false;
					return result;
				} catch (NumberFormatException e) {
					// no coordinates: the third part is the address
					if (!TextUtils.isEmpty(parts[2])) {
						result.address = parts[2];
						result.addressOnly = true;
						return result;
					}
				}
			}
			// Fewer than three parts: the whole text is the address, e.g. "人民路" stays "人民路".
			result.address = info;
			result.addressOnly = true;
			return result;
		}

		@Override
		public String toString() {
			// Only the address is written. If it has the form "n;n;x" itself, pares reads it back
			// as a point.
			if (addressOnly) {
				return address;
			}
			// A null address is written as empty. Since split with a limit keeps a trailing empty
			// part, pares reads it back with address "".
			return latitude + ";" + longitude + ";" + (address == null ? "" : address);
		}
	}
}
