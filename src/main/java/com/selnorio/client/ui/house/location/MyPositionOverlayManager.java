/*
 * Holds one location marker, drawn with the app's location icon, for the OverlayManager base to
 * put on the map; each setLocation call replaces the previous position.
 */
package com.selnorio.client.ui.house.location;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.selnorio.client.R;

import java.util.ArrayList;
import java.util.List;

public class MyPositionOverlayManager extends OverlayManager {
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();

	public MyPositionOverlayManager(Context context, BaiduMap baiduMap) {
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

	public void setLocation(double lat, double lng) {
		// Wraps the raw coordinates and delegates, so both overloads share the same replace
		// behaviour.
		setLocation(new LatLng(lat, lng));
	}

	public void setLocation(LatLng position) {
		// Clearing first keeps the list at a single marker; this marker is given no anchor, so the
		// SDK default applies, unlike the centred station markers.
		mOverlayOptions.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_location_marker);
		OverlayOptions oo = new MarkerOptions().position(position).icon(bitmap);
		mOverlayOptions.add(oo);
	}

}
