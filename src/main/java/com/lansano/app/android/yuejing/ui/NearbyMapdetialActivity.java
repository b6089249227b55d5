/*
 * Shows a single place on a Baidu map. It reads the place's name, address and latitude/longitude
 * strings from the launching Intent, draws a purple pin for it through an OverItemDetail overlay,
 * and centres the map there at zoom 17. A location overlay is then added and fed with the
 * application's stored position. The two route buttons pass the same coordinate strings to
 * RoutePlanActivity with a transit or drive search type, and the lifecycle overrides keep the
 * MapView's pause, resume, destroy and saved state in step with the activity.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.AppManager;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;

import java.util.ArrayList;
import java.util.List;

public class NearbyMapdetialActivity extends BaseActivity{
	/**
	 * Place details copied from the Intent extras in onCreate; toplat and toplng stay as the
	 * decimal-degree strings received, so they can be forwarded unchanged to route planning.
	 */
	String topaddr,topname,toplat,toplng;
	/**
	 * Static and filled by ViewUtils.inject, so it can only be used after inject runs in onCreate;
	 * every lifecycle override below calls into it.
	 */
	@ViewInject(R.id.bmapView)
	static MapView mMapView;
	static View mPopView = null;
	MyLocationOverlay mLocationOverlay = null;
	OverItemDetail overitem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once and kept on the application object, so later screens reuse it; it is set up
		// before setContentView inflates the layout that holds the map.
		if (mApplication.mBMapManager == null) {
			mApplication.mBMapManager = new BMapManager(getApplication());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			mApplication.mBMapManager.init(mApplication.mStrKey,new GlobalApp.MyGeneralListener());
		}
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.start();
		}
		setContentView(R.layout.nearbymapdetail);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		// All four extras are expected: toplat and toplng are parsed with Double.parseDouble
		// below, which throws on a null or non-numeric string.
		Bundle bundle = getIntent().getExtras();
		topaddr = bundle.getString("topaddr");
		topname = bundle.getString("topname");
		toplat = bundle.getString("toplat");
		toplng = bundle.getString("toplng");
		TextView txttop = (TextView)findViewById(R.id.toptxtid);
		txttop.setText(topname);
		TextView txttopname = (TextView)findViewById(R.id.toptitle);
		txttopname.setText(topname);
		TextView txttopaddr = (TextView)findViewById(R.id.topaddr);
		txttopaddr.setText(topaddr);
		if(!GlobalApp.isSupportMultiTouch(this)){
			mMapView.setBuiltInZoomControls(true);
		}
		Drawable marker = getResources().getDrawable(R.drawable.pin_purple);
		// Bounds are set to the image's own size because a Drawable with empty bounds draws
		// nothing.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
		/**-------showtitle-----------*/
		List<String> titles=new ArrayList<String>();
		titles.add(topname);
		List<String> addrs=new ArrayList<String>();
		addrs.add(topaddr);
		//定义一个地理位置点GeoPoint
		List<GeoPoint> points=new ArrayList<GeoPoint>();
		// GeoPoint takes microdegrees: for example "39.915" * 1E6 gives 39915000, and the int cast
		// drops any digits past the sixth decimal place.
		GeoPoint pt=new GeoPoint((int)(Double.parseDouble(toplat)*1E6),(int)(Double.parseDouble(toplng)*1E6));
		points.add(pt);
		int lat = (int) (Double.parseDouble(toplat) * 1E6);
		int lng = (int) (Double.parseDouble(toplng) * 1E6);
		// The overlay gets the one-entry title and address lists plus the same microdegree point;
		// the single OverlayItem added next carries the pin at that point.
		overitem = new OverItemDetail(marker,mMapView,titles,addrs,lat,lng);
		GeoPoint pt1 = new GeoPoint(lat,lng);
		OverlayItem item = new OverlayItem(pt1, "", "");
		item.setMarker(marker);
		overitem.addItem(item);
		// Clearing first makes the place overlay the only one before the location overlay is added
		// on top of it.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(overitem);
		/**-------showtitle-----------*/
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(17);
		mMapView.getController().setCenter(pt);
		// The device position comes from the application's stored latitude and longitude, read
		// once here and not updated afterwards on this screen.
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setMarker(null);
		LocationData locData = new LocationData();
		locData.latitude = mApplication.getLatitude();
		locData.longitude = mApplication.getLongitude();
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		// Redraws the map so the overlays just added appear.
		mMapView.refresh();
		/**
		 * 创建一个popview
		 */
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, null,MapView.LayoutParams.TOP_LEFT));
		/**
		 * 隐藏popview
		 */
		mPopView.setVisibility(View.GONE);
	}
	@OnClick(R.id.imgfanhuiid)
	public void back(View view){
		finish();
	}
	/**
	 * Toggles the info panel and swaps the strip background to match it: lbs_map02 when the panel
	 * is hidden, lbs_map01 when it is shown.
	 */
	@OnClick(R.id.lintopid)
	public void lintopline(View view){
		LinearLayout lintopinfo = (LinearLayout)findViewById(R.id.lintopinfo);
		if(lintopinfo.getVisibility()==View.VISIBLE){
			lintopinfo.setVisibility(View.GONE);
			LinearLayout linselline = (LinearLayout)findViewById(R.id.linselline);
			linselline.setBackgroundResource(R.drawable.lbs_map02);
		}else{
			lintopinfo.setVisibility(View.VISIBLE);
			LinearLayout linselline = (LinearLayout)findViewById(R.id.linselline);
			linselline.setBackgroundResource(R.drawable.lbs_map01);
		}
	}
	/**
	 * Starts route planning by transit to this place; the latitude travels under the key "strlat"
	 * and the longitude under "endlng".
	 */
	@OnClick(R.id.imggongjiao)
	public void imggongjiao(View v){
		Intent intent = new Intent(this, RoutePlanActivity.class);
		intent.putExtra("strlat",toplat);
		intent.putExtra("endlng",toplng);
		intent.putExtra("searchType","transit");
		startActivity(intent);
	}
	/**
	 * Same as the transit button, but with search type "drive".
	 */
	@OnClick(R.id.imgjiache)
	public void imgjiache(View v){
		Intent intent = new Intent(this, RoutePlanActivity.class);
		intent.putExtra("strlat",toplat);
		intent.putExtra("endlng",toplng);
		intent.putExtra("searchType","drive");
		startActivity(intent);
	}
	@Override
	protected void onPause(){
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume(){
		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mMapView.destroy();
		super.onDestroy();
	}
	/**
	 * Map state is written after the activity's own state, and it is restored in the same order in
	 * onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Left empty because all setup happens in onCreate.
	 */
	@Override
	protected void init() {
	}
	
}
