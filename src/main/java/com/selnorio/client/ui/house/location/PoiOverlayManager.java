/*
 * Converts a list of search results into plain markers that carry their name and address in extras
 * tagged with the type poi, all using one icon chosen through setMarkerDrawable. Markers get
 * rising z-indexes from a counter that bringToFront keeps increasing, so a raised marker sits
 * above everything added before it.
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
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlayManager extends OverlayManager {
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
	private int mMaxZIndex = 0;
	/**
	 * Resource id read by every setData call, so setMarkerDrawable has to be called before setData
	 * for the chosen icon to be used.
	 */
	private int mMarkerDrawable;

	public PoiOverlayManager(Context context, BaiduMap baiduMap) {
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

	public void setData(List<PoiInfo> list) {
		mOverlayOptions.clear();

		for (PoiInfo poi : list) {
			Bundle extra = new Bundle();
			extra.putString("type", "poi");
			extra.putString("name", poi.name);
			extra.putString("address", poi.address);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(mMarkerDrawable);

			OverlayOptions oo = new MarkerOptions().position(poi.location)
					.icon(bitmap).zIndex(mMaxZIndex++).extraInfo(extra);
			mOverlayOptions.add(oo);
		}
	}

	public void bringToFront(Marker marker) {
		marker.setZIndex(mMaxZIndex++);
	}

	public void setMarkerDrawable(int drawable) {
		mMarkerDrawable = drawable;
	}
}
