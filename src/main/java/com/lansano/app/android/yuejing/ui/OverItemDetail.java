/*
 * Map overlay that fills in and shows a shared popup view from NearbyMapdetialActivity when an
 * item is tapped, and hides it when the map is tapped. Titles and addresses are matched to items
 * by index. The popup is anchored at the single lat/lng point given to the constructor, whichever
 * item was tapped.
 */
package com.lansano.app.android.yuejing.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lansano.app.android.yuejing.R;

import java.util.ArrayList;
import java.util.List;

class OverItemDetail extends ItemizedOverlay<OverlayItem> {	
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();	
	private List<String> titlearr;
	private List<String> addrarr;
	private int lat,lng;

	public OverItemDetail(Drawable marker,MapView mapView,List<String> titles,List<String> addrs,int lat,int lng) {
		super(marker, mapView);

		// Copies the caller's lists, so later changes to them do not reach the overlay; index i of
		// each list belongs to item i.
		titlearr = new ArrayList<String>(titles); 	// 标题列表
		addrarr = new ArrayList<String>(addrs); 	// 地址列表
		
		this.lat = lat; 							// 弹出图层的位置
		this.lng = lng;
	}

	protected boolean onTap(int index) {
		GeoPoint pt = new GeoPoint(lat, lng);
		TextView txttitle = (TextView) NearbyMapdetialActivity.mPopView.findViewById(R.id.poptitle);
		TextView txtsubtitle = (TextView) NearbyMapdetialActivity.mPopView.findViewById(R.id.popsubtitle);
		txtsubtitle.setText(addrarr.get(index));
		txttitle.setText(titlearr.get(index));
		NearbyMapdetialActivity.mMapView.updateViewLayout(
				NearbyMapdetialActivity.mPopView,
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, pt,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)); 			// 更新图层位置（底部居中）
		NearbyMapdetialActivity.mPopView.setVisibility(View.VISIBLE); 	// 显示图层
		return true;
	}

	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// Hides the popup on any map tap before the superclass handles the tap.
		NearbyMapdetialActivity.mPopView.setVisibility(View.GONE); 
		return super.onTap(geoPoint, mapView);
	}
}
