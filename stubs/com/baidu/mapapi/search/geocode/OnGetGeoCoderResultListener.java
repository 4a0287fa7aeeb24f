/*
 * Stand-in for Baidu's search SDK OnGetGeoCoderResultListener (not served): called on the main
 * thread with each result of a GeoCoder.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
