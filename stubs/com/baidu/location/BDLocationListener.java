/*
 * Stand-in for Baidu's location SDK BDLocationListener (not served): called on the main thread
 * with each fix or failure (see BDLocation's types).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
