/*
 * Stand-in for Baidu's location SDK LocationClient (com.baidu.location, not served): hands on to
 * Android's LocationManager. start() and requestLocation() ask the providers of the option's mode
 * for a fix; a recent fix the device kept (under 2 minutes old) is given at once as
 * TypeCacheLocation. Each fix goes to the listeners on the main thread, with its address (from the
 * stand-in GeoCoder) when the option asks for it. No provider: TypeCriteriaException; no fix
 * within the option's time-out: TypeNetWorkException.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static final long CACHE_AGE_NANOS = 2L * 60 * 1000 * 1000 * 1000;

	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean waiting;
	private BDLocation last;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			onFix(fix, LocationManager.GPS_PROVIDER.equals(fix.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (waiting) {
				if (option.scanSpan < 1000) {
					stopUpdates();
				}
				deliver(new BDLocation(BDLocation.TypeNetWorkException));
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SDKInitializer.initialize(this.context);
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			request();
		}
	}

	public void stop() {
		started = false;
		stopUpdates();
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a new fix: 0 asked, 1 not started, 2 no listener. */
	public int requestLocation() {
		// This stub answers only 0, 1 or 2; Baidu's SDK can also answer 6 when requests come too
		// close together.
		if (!started) {
			return 1;
		}
		if (listeners.isEmpty()) {
			return 2;
		}
		request();
		return 0;
	}

	/** The last fix given to the listeners, or null. */
	public BDLocation getLastKnownLocation() {
		return last;
	}

	private List<String> providers() {
		List<String> wanted = new ArrayList<String>();
		if (option.mode != LocationClientOption.LocationMode.Battery_Saving && option.openGps) {
			wanted.add(LocationManager.GPS_PROVIDER);
		}
		if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
			wanted.add(LocationManager.NETWORK_PROVIDER);
		}
		List<String> usable = new ArrayList<String>();
		if (manager != null) {
			List<String> enabled = manager.getProviders(true);
			for (String p : wanted) {
				if (enabled.contains(p)) {
					usable.add(p);
				}
			}
		}
		return usable;
	}

	private void request() {
		stopUpdates();
		List<String> providers = providers();
		Location cached = null;
		try {
			for (String p : providers) {
				Location known = manager.getLastKnownLocation(p);
				if (known != null && (cached == null || known.getElapsedRealtimeNanos() > cached.getElapsedRealtimeNanos())) {
					cached = known;
				}
			}
			if (cached != null && SystemClock.elapsedRealtimeNanos() - cached.getElapsedRealtimeNanos() < CACHE_AGE_NANOS) {
				final Location fix = cached;
				main.post(new Runnable() {
					@Override
					public void run() {
						onFix(fix, BDLocation.TypeCacheLocation);
					}
				});
				if (option.scanSpan < 1000) {
					return;
				}
			}
			for (String p : providers) {
				manager.requestLocationUpdates(p, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			providers.clear();
		}
		if (providers.isEmpty()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					deliver(new BDLocation(BDLocation.TypeCriteriaException));
				}
			});
			return;
		}
		waiting = true;
		main.postDelayed(timeout, option.timeOut);
	}

	private void stopUpdates() {
		waiting = false;
		main.removeCallbacks(timeout);
		if (manager != null) {
			manager.removeUpdates(updates);
		}
	}

	private void onFix(Location fix, int type) {
		if (!started) {
			return;
		}
		if (option.scanSpan < 1000) {
			stopUpdates();
		} else {
			main.removeCallbacks(timeout);
		}
		// Coordinates stay as Android reports them: this stub ignores the option's coordinate
		// type, while Baidu's SDK returns that type, gcj02 unless set.
		final BDLocation location = new BDLocation(fix, type);
		if (!option.needAddress) {
			deliver(location);
			return;
		}
		// In this stub the address comes from a separate reverse lookup through Android's
		// geocoder, so listeners wait for it; Baidu's SDK sends the address with the fix.
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					location.addrStr = result.getAddress();
				}
				deliver(location);
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(fix.getLatitude(), fix.getLongitude())));
	}

	private void deliver(BDLocation location) {
		if (location.getLocType() != BDLocation.TypeCriteriaException && location.getLocType() != BDLocation.TypeNetWorkException) {
			last = location;
		}
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(location);
		}
	}
}
