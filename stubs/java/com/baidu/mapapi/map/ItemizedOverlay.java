// Stand-in for the Baidu map SDK's ItemizedOverlay: pins; a tap near one calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private static final int TAP_SLOP_PX = 40;
	private final List<T> items = new ArrayList<T>();

	/**
	 * The marker is ignored here; the SDK draws items with it, while this stub draws nothing.
	 */
	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		double slop = TAP_SLOP_PX * mapView.e6PerPixel();
		for (int i = 0; i < items.size(); i++) {
			GeoPoint p = items.get(i).point;
			if (Math.abs(p.getLatitudeE6() - point.getLatitudeE6()) <= slop
					&& Math.abs(p.getLongitudeE6() - point.getLongitudeE6()) <= slop)
				return onTap(i);
		}
		return false;
	}
}
