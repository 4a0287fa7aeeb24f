/*
 * Stand-in for Baidu's map SDK BitmapDescriptorFactory (not served).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
