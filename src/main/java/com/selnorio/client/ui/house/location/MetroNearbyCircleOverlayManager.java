/*
 * Draws one translucent circle, 2000 in radius, around a given point, for the OverlayManager base
 * to put on the map. Each setData call replaces the previous circle. bringToFront raises a marker
 * using a z-index counter that only ever grows.
 */
package com.selnorio.client.ui.house.location;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class MetroNearbyCircleOverlayManager extends OverlayManager {
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
	private int mMaxZIndex = 0;

	public MetroNearbyCircleOverlayManager(Context context, BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mOverlayOptions;
	}

	public void setData(LatLng center) {
		// Clearing first keeps the list at exactly one circle, so a second setData call moves the
		// ring rather than adding another.
		mOverlayOptions.clear();
		// 添加圆
		OverlayOptions ooCircle = new CircleOptions().fillColor(0x0F0000FF)
				.center(center).stroke(new Stroke(3, 0xAAFF0000)).radius(2000);
		mOverlayOptions.add(ooCircle);
	}

	public void setMarkerState(Marker marker, MarkerState state) {

	}

	public void bringToFront(Marker marker) {
		marker.setZIndex(mMaxZIndex++);
	}
}
