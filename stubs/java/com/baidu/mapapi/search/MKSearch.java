// Stand-in for the Baidu search SDK's MKSearch: answers route searches on the main thread with one
// straight step from start to end; transit finds nothing for trips under 1 km (walk them instead).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.function.Consumer;

public class MKSearch {
	private static final int ERROR_NOT_FOUND = 1;
	private static final double MIN_TRANSIT_METERS = 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (meters(start.pt, end.pt) < MIN_TRANSIT_METERS) {
			answer(l -> l.onGetTransitRouteResult(null, ERROR_NOT_FOUND));
		} else {
			MKTransitRouteResult r = new MKTransitRouteResult(start, new MKTransitRoutePlan(new MKRoute(start.pt, end.pt)));
			answer(l -> l.onGetTransitRouteResult(r, 0));
		}
	}

	/**
	 * The city names are ignored and only each node's pt is used; the SDK can also resolve a node
	 * by its name within the given city, which this stub cannot.
	 */
	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult r = new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		answer(l -> l.onGetDrivingRouteResult(r, 0));
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKWalkingRouteResult r = new MKWalkingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		answer(l -> l.onGetWalkingRouteResult(r, 0));
	}

	public void destory() {
		listener = null;
	}

	private void answer(Consumer<MKSearchListener> call) {
		handler.post(() -> {
			if (listener != null) call.accept(listener);
		});
	}

	private static double meters(GeoPoint a, GeoPoint b) {
		double k = 111320 / 1e6;
		double dy = (a.getLatitudeE6() - b.getLatitudeE6()) * k;
		double dx = (a.getLongitudeE6() - b.getLongitudeE6()) * k * Math.cos(Math.toRadians(a.getLatitudeE6() / 1e6));
		return Math.hypot(dx, dy);
	}
}
