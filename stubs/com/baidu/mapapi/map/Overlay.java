/*
 * Stand-in for Baidu's map SDK Overlay (not served): something drawn on a BaiduMap.
 */
package com.baidu.mapapi.map;

public class Overlay {
	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}
}
