// Stand-in for the Baidu map SDK's MyLocationOverlay: holds the user's position (draws nothing).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setMarker(Drawable marker) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
