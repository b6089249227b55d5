/*
 * Plans and draws a route from the device's current position, read from the application object, to
 * a destination passed in the launching intent. onCreate injects the views, and then init creates
 * the search object with its listener and issues the query at once. Results arrive later in the
 * listener callbacks, which replace every map overlay with the first returned plan and zoom to it.
 * A failed transit search falls back to a walking search between the same start and end nodes, so
 * those nodes are kept in fields. The activity forwards its pause, resume, destroy and state calls
 * to the map view.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;

public class RoutePlanActivity extends BaseActivity {

	@ViewInject(R.id.mv_route_plan)
	MapView mMapView;
	MKSearch mSearch = null;
	/**
	 * Set in SearchButtonProcess and reused by the transit-failure callback for its walking
	 * search, so both ends must stay fields rather than locals.
	 */
	MKPlanNode stNode;
	MKPlanNode enNode;
	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;

	RouteOverlay routeOverlay = null;
	TransitOverlay transitOverlay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan);
		// Injection must run before init, because init dereferences tvRight and mMapView, which
		// stay null until they are injected.
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void init() {
		tvRight.setVisibility(View.GONE);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().enableClick(true); // 触屏
		mSearch = new MKSearch();
		// The listener must be registered before SearchButtonProcess at the end of init issues the
		// query, since every result is delivered only through these callbacks.
		mSearch.init(mApplication.mBMapManager, new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			public void onGetTransitRouteResult(
					MKTransitRouteResult res, int error) {
				if (error == 0 && res != null) {
					transitOverlay = new TransitOverlay(
							RoutePlanActivity.this, mMapView);
					// Only the first plan is drawn, even when the search returns several.
					transitOverlay.setData(res.getPlan(0));
					// Clearing first keeps a route from an earlier callback off the map; the same
					// clear, add, refresh and zoom steps repeat in the walking and driving
					// branches.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(transitOverlay);
					mMapView.refresh();
					mMapView.getController().zoomToSpan(
							transitOverlay.getLatSpanE6(),
							transitOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);

				} else {
					Toast.makeText(RoutePlanActivity.this,
							"未找到结果，请参考步行路线", Toast.LENGTH_SHORT).show();
					// The walking result comes back through onGetWalkingRouteResult, whose failure
					// branch only shows a toast, so the fallback happens at most once.
					mSearch.walkingSearch(mApplication.getGcity(), stNode,
							mApplication.getGcity(), enNode);
				}
			}

			public void onGetWalkingRouteResult(
					MKWalkingRouteResult res, int error) {
				if (error == 0 && res != null) {
					routeOverlay = new RouteOverlay(RoutePlanActivity.this,
							mMapView);
					// The first route of the first plan is drawn.
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					mMapView.getController().zoomToSpan(
							routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			public void onGetDrivingRouteResult(
					MKDrivingRouteResult res, int error) {
				if (error == 0 && res != null) {
					routeOverlay = new RouteOverlay(RoutePlanActivity.this,
							mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					mMapView.getController().zoomToSpan(
							routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);

				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetBusDetailResult(
					MKBusLineResult result, int iError) {
			}

			public void onGetSuggestionResult(
					MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result,
					int type, int error) {
			}
		});
		// The query is issued last, once mSearch and its listener exist.
		SearchButtonProcess();
	}

	@OnClick(R.id.iv_common_back)
	public void back(View v) {
		finish();
	}

	void SearchButtonProcess() {
		stNode = new MKPlanNode();
		// GeoPoint takes integer microdegrees. For example, 39.915 × 1e6 gives 39915000; the int
		// cast truncates any fraction toward zero.
		stNode.pt = new GeoPoint((int) (mApplication.getLatitude() * 1e6),
				(int) (mApplication.getLongitude() * 1e6));
		Intent intent = getIntent();
		// The intent must carry parseable "strlat" and "endlng" string extras. Double.parseDouble
		// throws on null or malformed text, which would end the activity during onCreate.
		int endLat = (int) (Double.parseDouble(intent.getStringExtra("strlat")) * 1e6);
		int endLng = (int) (Double.parseDouble(intent.getStringExtra("endlng")) * 1e6);
		String searchType = intent.getStringExtra("searchType");
		enNode = new MKPlanNode();
		enNode.pt = new GeoPoint(endLat, endLng);
		// Only the exact value "drive" selects driving. Any other value, null included, selects
		// transit.
		if ("drive".equals(searchType)) {
			tvTitle.setText(R.string.ISTR17);
			mSearch.drivingSearch(mApplication.getGcity(), stNode,
					mApplication.getGcity(), enNode);
		} else {
			tvTitle.setText(R.string.ISTR16);
			// Transit search takes a single city for both ends, unlike the driving and walking
			// calls.
			mSearch.transitSearch(mApplication.getGcity(), stNode, enNode);
		}
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity, and resumed before it below.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map and the search object are released before super.onDestroy.
		mMapView.destroy();
		mSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view writes its own state into the same bundle the activity saves.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
