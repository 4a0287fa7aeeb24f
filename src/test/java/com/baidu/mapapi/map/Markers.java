package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** What the plain map stand-in shows, as a user reads it: its markers, each "latitude;longitude;title". */
public final class Markers {

	private Markers() {
	}

	/**
	 * Lists the markers in overlay order and leaves out overlays whose options are not
	 * MarkerOptions; an empty map gives an empty list.
	 */
	public static List<String> on(MapView view) {
		List<String> markers = new ArrayList<String>();
		for (Overlay overlay : view.getMap().overlays) {
			if (overlay.options instanceof MarkerOptions) {
				MarkerOptions marker = (MarkerOptions) overlay.options;
				markers.add(marker.position.latitude + ";" + marker.position.longitude + ";" + marker.title);
			}
		}
		return markers;
	}
}
