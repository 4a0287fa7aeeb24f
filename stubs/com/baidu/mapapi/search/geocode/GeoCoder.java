/*
 * Stand-in for Baidu's search SDK GeoCoder (com.baidu.mapapi.search.geocode, not served): hands
 * each lookup on to Android's own Geocoder (address to point, point to address) and answers the
 * listener on the main thread, as the SDK does. Coordinates are Android's, not converted.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Looks up the point of an address; false when there is nothing to look up. */
	public boolean geocode(GeoCodeOption option) {
		if (destroyed || option == null || TextUtils.isEmpty(option.address)) {
			return false;
		}
		// City and address are joined into one query for Android's geocoder; Baidu's GeoCoder
		// sends them to its service as separate fields.
		final String name = option.city + option.address;
		lookUp(new Lookup() {
			@Override
			public List<Address> run(Geocoder geocoder) throws IOException {
				return geocoder.getFromLocationName(name, 1);
			}

			@Override
			public void start(Geocoder geocoder, Geocoder.GeocodeListener answer) {
				geocoder.getFromLocationName(name, 1, answer);
			}

			@Override
			public void done(List<Address> found, SearchResult.ERRORNO error) {
				GeoCodeResult result = new GeoCodeResult();
				result.error = error;
				if (error == SearchResult.ERRORNO.NO_ERROR) {
					Address a = found.get(0);
					// The point is kept as Android's geocoder returns it, not converted to Baidu's
					// coordinate type (bd09ll unless the SDK is set otherwise).
					result.location = new LatLng(a.getLatitude(), a.getLongitude());
					String line = addressLine(a);
					result.address = TextUtils.isEmpty(line) ? name : line;
				}
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Looks up the address of a point; false when no point is given. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		// The point goes to Android's geocoder unconverted, whereas Baidu's GeoCoder reads it in
		// the SDK's coordinate type.
		final LatLng point = option.location;
		lookUp(new Lookup() {
			@Override
			public List<Address> run(Geocoder geocoder) throws IOException {
				return geocoder.getFromLocation(point.latitude, point.longitude, 1);
			}

			@Override
			public void start(Geocoder geocoder, Geocoder.GeocodeListener answer) {
				geocoder.getFromLocation(point.latitude, point.longitude, 1, answer);
			}

			@Override
			public void done(List<Address> found, SearchResult.ERRORNO error) {
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				result.error = error;
				result.location = point;
				if (error == SearchResult.ERRORNO.NO_ERROR) {
					result.address = addressLine(found.get(0));
					if (TextUtils.isEmpty(result.address)) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					}
				}
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	/** The address as one line: its first address line, else its parts from region to house. */
	static String addressLine(Address a) {
		if (a.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(a.getAddressLine(0))) {
			return a.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName()}) {
			if (!TextUtils.isEmpty(part) && sb.indexOf(part) < 0) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private interface Lookup {
		/** The blocking call (before Android 13). */
		List<Address> run(Geocoder geocoder) throws IOException;

		/** The call with a listener (Android 13 on). */
		void start(Geocoder geocoder, Geocoder.GeocodeListener answer);

		/** On the main thread. */
		void done(List<Address> found, SearchResult.ERRORNO error);
	}

	private void lookUp(final Lookup lookup) {
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.getDefault());
		if (Build.VERSION.SDK_INT >= 33) {
			lookup.start(geocoder, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					answer(lookup, addresses, null);
				}

				@Override
				public void onError(String errorMessage) {
					answer(lookup, null, new IOException(errorMessage));
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						answer(lookup, lookup.run(geocoder), null);
					} catch (IOException e) {
						answer(lookup, null, e);
					}
				}
			}, "GeoCoder").start();
		}
	}

	private void answer(final Lookup lookup, final List<Address> found, final IOException failure) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				SearchResult.ERRORNO error;
				if (failure != null) {
					String msg = failure.getMessage();
					error = msg != null && msg.toLowerCase(Locale.US).contains("timed out")
							? SearchResult.ERRORNO.NETWORK_TIME_OUT : SearchResult.ERRORNO.NETWORK_ERROR;
				} else if (found == null || found.isEmpty()) {
					error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				} else {
					error = SearchResult.ERRORNO.NO_ERROR;
				}
				lookup.done(found, error);
			}
		});
	}
}
