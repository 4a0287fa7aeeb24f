/*
 * Stand-in for Baidu's map SDK BitmapDescriptor (not served): a marker's picture, a drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
