/*
 * Stand-in for Baidu's location SDK BDLocation (com.baidu.location, not served): one fix from the
 * stand-in LocationClient, taken from Android's LocationManager (coordinates as Android gives them).
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	/** A fix from the satellites. */
	public static final int TypeGpsLocation = 61;
	/** No provider can be asked (all off, or no permission). */
	public static final int TypeCriteriaException = 62;
	/** No fix came in time. */
	public static final int TypeNetWorkException = 63;
	/** The last fix the device kept. */
	public static final int TypeCacheLocation = 65;
	/** A fix from the network. */
	public static final int TypeNetWorkLocation = 161;

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private float radius;
	private int locType;
	private String time;
	String addrStr;

	BDLocation(int locType) {
		this.locType = locType;
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	BDLocation(Location fix, int locType) {
		this(locType);
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		if (fix.getTime() > 0) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	/** The address, when the option asked for it and it was found; else null. */
	public String getAddrStr() {
		return addrStr;
	}
}
