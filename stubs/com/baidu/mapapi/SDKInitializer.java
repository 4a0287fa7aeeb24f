/*
 * Stand-in for Baidu's map SDK entry point (com.baidu.mapapi.SDKInitializer, not served): keeps
 * the application Context that the stand-in GeoCoder hands to Android's Geocoder. LocationClient
 * and MapView also give it their Context, so initialize() is not required first.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The Context given to initialize() or to a LocationClient or MapView; else the running application. */
	public static Context getContext() {
		if (context == null) {
			try {
				Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
				context = (Context) app;
			} catch (Exception e) {
				throw new IllegalStateException("SDKInitializer.initialize(Context) was not called", e);
			}
		}
		return context;
	}
}
