// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(int zoom) {
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		map.requestLayout();
	}

	public void setCenter(GeoPoint center) {
		map.center = center;
		map.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void enableClick(boolean enabled) {
		map.clickEnabled = enabled;
	}

	/** The largest zoom at which the span fits in 256 pixels. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int span = Math.max(1, Math.max(latSpanE6, lonSpanE6));
		setZoom((int) Math.floor(Math.log(360e6 / span) / Math.log(2)));
	}
}
