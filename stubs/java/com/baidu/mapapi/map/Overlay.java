// Stand-in for the Baidu map SDK's Overlay: a layer of a MapView, asked about taps.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
