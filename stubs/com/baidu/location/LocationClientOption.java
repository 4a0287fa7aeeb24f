/*
 * Stand-in for Baidu's location SDK LocationClientOption (not served). The mode picks Android's
 * providers: Hight_Accuracy GPS and network, Battery_Saving network, Device_Sensors GPS. A scan
 * span under 1000 ms asks for one fix a start. The coordinate type is kept but not applied.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;
	boolean openGps = true;
	int timeOut = 12000;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public LocationMode getLocationMode() {
		return mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** How long to wait for a fix, in ms. */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
