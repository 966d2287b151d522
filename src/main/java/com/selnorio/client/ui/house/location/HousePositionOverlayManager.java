/*
 * Holds a single house-position marker for the inherited OverlayManager, drawn with a fixed
 * house-location icon. Either setLocation overload replaces the option list with one marker at the
 * given point, so each later addToMap call works from that one option.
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

public class HousePositionOverlayManager  extends OverlayManager {
	
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();

	public HousePositionOverlayManager(Context context, BaiduMap map) {
		super(map);
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mOverlayOptions;
	}
	
	/**
	 * Wraps the coordinates in a LatLng and delegates, so both overloads behave the same.
	 */
	public void setLocation(double lat, double lng) {
        setLocation(new LatLng(lat, lng));
    }
	
	public void setLocation(LatLng ll) {
        // Clearing first keeps at most one option in the list, however many times the location is
        // set.
        mOverlayOptions.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_house_location_marker);
        // No extra info is attached, so click handlers that read a marker's extra bundle get
        // nothing from this marker.
        OverlayOptions oo = new MarkerOptions().position(ll).icon(bitmap);                   
        mOverlayOptions.add(oo);
    }

}
