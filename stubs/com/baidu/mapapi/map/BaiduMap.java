/*
 * Stand-in for Baidu's map SDK BaiduMap (not served): the state of a MapView, its centre, zoom and
 * markers. No tiles: the MapView draws the markers on a plain background, and a long press reports
 * the point under the finger (Web Mercator about the centre).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView view;
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12f;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	OnMapLongClickListener longClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3f, Math.min(21f, update.zoom));
		}
		view.invalidate();
	}

	/** Without tiles there is nothing to animate: the status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = new Overlay(this, options);
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	void remove(Overlay overlay) {
		overlays.remove(overlay);
		view.invalidate();
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		this.longClickListener = listener;
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercatorY(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/** Offset in pixels from the centre of the view to the point. */
	float[] toScreen(LatLng p) {
		double w = worldSize();
		double dx = (p.longitude - center.longitude) / 360 * w;
		double dy = (mercatorY(p.latitude) - mercatorY(center.latitude)) * w;
		return new float[]{(float) dx, (float) dy};
	}

	/** The point at an offset in pixels from the centre of the view. */
	LatLng fromScreen(float dx, float dy) {
		double w = worldSize();
		double lng = center.longitude + dx / w * 360;
		double y = mercatorY(center.latitude) + dy / w;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(lat, lng);
	}
}
