// Stand-in for the Baidu map SDK's MapView: no tiles; keeps overlays, centre and zoom, places child views at their GeoPoint, sends taps to the overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final int MIN_ZOOM = 3, MAX_ZOOM = 19;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Does nothing in this stub; the SDK shows or hides its zoom buttons on the map.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("map_zoom", zoom);
		state.putIntArray("map_center", new int[] { center.getLatitudeE6(), center.getLongitudeE6() });
	}

	public void onRestoreInstanceState(Bundle state) {
		int[] c = state.getIntArray("map_center");
		if (c != null) {
			center = new GeoPoint(c[0], c[1]);
			zoom = state.getInt("map_zoom", zoom);
		}
	}

	/** Millionths of a degree per pixel: the whole world is 256 pixels wide at zoom 0. */
	double e6PerPixel() {
		return 360e6 / (256.0 * (1 << zoom));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams)) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point == null) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int hg = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
			int x = (int) (getWidth() / 2 + (lp.point.getLongitudeE6() - center.getLongitudeE6()) / e6PerPixel());
			int y = (int) (getHeight() / 2 - (lp.point.getLatitudeE6() - center.getLatitudeE6()) / e6PerPixel());
			x -= hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0;
			y -= vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger is read, as a tap; unlike the SDK's map, drags and pinches neither
		// pan nor zoom this one.
		if (event.getAction() == MotionEvent.ACTION_UP && clickEnabled) {
			GeoPoint p = new GeoPoint(
					(int) (center.getLatitudeE6() - (event.getY() - getHeight() / 2) * e6PerPixel()),
					(int) (center.getLongitudeE6() + (event.getX() - getWidth() / 2) * e6PerPixel()));
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) break;
			}
		}
		return true;
	}

	/** Places a child view: at the point, aligned by align (Gravity bits), or by align alone without a point. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		final GeoPoint point;
		final int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, align);
			this.point = point;
			this.align = align;
		}
	}
}
