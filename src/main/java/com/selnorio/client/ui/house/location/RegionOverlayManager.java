/*
 * Places one centred marker per region, each with an icon drawn by MarkerImageFactory from the map
 * type and the region model, and keeps the model in the marker's extras under model. setRegions
 * replaces the whole list each time, and unlike the other managers here it assigns no z-index.
 */
package com.selnorio.client.ui.house.location;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.selnorio.client.model.RegionMap;

import java.util.ArrayList;
import java.util.List;

public class RegionOverlayManager extends OverlayManager {
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
	/**
	 * The only constructor replaces this 11 with its argument, so the passed map type is always
	 * what makeRegionDrawable receives.
	 */
	private int mMapType = 11;
	private MarkerImageFactory mMarkerImageFactory;

	public RegionOverlayManager(Context context, int mapType, BaiduMap baiduMap) {
		super(baiduMap);
		this.mMapType = mapType;
		mMarkerImageFactory = new MarkerImageFactory(context);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mOverlayOptions;
	}

	public void setRegions(List<RegionMap> regions) {
		mOverlayOptions.clear();

		// An empty list leaves no markers after the clear.
		for (RegionMap r : regions) {
			Bundle extra = new Bundle();
			extra.putSerializable("model", r);
			LatLng pos = new LatLng(r.getLat(), r.getLng());
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromBitmap(mMarkerImageFactory.makeRegionDrawable(
							mMapType, r));
			OverlayOptions oo = new MarkerOptions().position(pos).anchor(0.5f, 0.5f)
					.icon(bitmap).extraInfo(extra);
			mOverlayOptions.add(oo);
		}
	}

}
