/*
 * Stand-in for Baidu's map SDK OverlayOptions (not served): what BaiduMap.addOverlay draws.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
