/*
 * Turns a metro line's data into map overlays. Every station gets a centred dot marker plus a
 * higher label marker that carries the station model, and the line's points become one polyline.
 * The OverlayManager base reads getOverlayOptions, so setData has to run before the overlays are
 * added. setMarkerState later redraws a label marker's icon from its stored model, and
 * bringToFront draws from the same z-index counter used when the markers were built.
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.selnorio.client.model.MapMetroLineHouses;
import com.selnorio.client.model.MapMetroLineHousesPoint;

import java.util.ArrayList;
import java.util.List;

public class MetroOverlayManager extends OverlayManager {
	private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
	/**
	 * Never reset, not even by setData, so z-indexes keep rising across reloads; for two stations
	 * the first call uses 0 to 3 and leaves the counter at 4.
	 */
	private int mMaxZIndex = 0;
	private MarkerImageFactory mMarkerImageFactory;
	private Context context;

	public MetroOverlayManager(Context context, BaiduMap baiduMap) {
		super(baiduMap);
		mMarkerImageFactory = new MarkerImageFactory(context);
		this.context = context;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A clicked marker is taken off the map directly; the options list still holds its entry.
		marker.remove();
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mOverlayOptions;
	}

	public void setData(MapMetroLineHouses mapMetroLineHouses) {

		mOverlayOptions.clear();
		List<MapMetroLineHousesPoint> mhp = mapMetroLineHouses.getPoi_list();
		List<MapMetroLineHousesPoint> mhs = mapMetroLineHouses
				.getStation_list();
		if (mhs != null) {

			// Each station adds two markers at the same spot: the dot first, then the label, so
			// the label's larger z-index draws it above its dot.
			for (MapMetroLineHousesPoint h : mhs) {
				LatLng pos = new LatLng(h.getLat(), h.getLng());
				Bundle extra = new Bundle();
				extra.putSerializable("model", h);
				BitmapDescriptor bitmapDot = BitmapDescriptorFactory
						.fromBitmap(mMarkerImageFactory
								.makeMetroStationDotDrawable(h));
				LatLng dot = new LatLng(h.getLat(), h.getLng());
				OverlayOptions ooDot = new MarkerOptions().position(dot)
						.anchor(0.5f, 0.5f).icon(bitmapDot)
						.zIndex(mMaxZIndex++);
				mOverlayOptions.add(ooDot);

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromBitmap(mMarkerImageFactory
								.makeMetroStationDrawable(0,
										MarkerState.NORMAL, h));
				// Only this label marker gets the model extra that setMarkerState reads back.
				OverlayOptions oo = new MarkerOptions().position(pos)
						.anchor(0.45f, 0.9f).icon(bitmap).perspective(true)
						.extraInfo(extra).zIndex(mMaxZIndex++);
				mOverlayOptions.add(oo);

			}
		}
		// 添加折线
		List<LatLng> points = new ArrayList<LatLng>();

		// With no point list no line is drawn, but the station markers are still kept.
		if (mhp != null) {
			for (MapMetroLineHousesPoint ptt : mhp) {
				points.add(new LatLng(ptt.getLat(), ptt.getLng()));
			}

			OverlayOptions ooPolyline = new PolylineOptions().width(7)
					.color(0xAAFF0000).points(points);
			mOverlayOptions.add(ooPolyline);
		}
	}

	public void setMarkerState(Marker marker, MarkerState state) {

		MapMetroLineHousesPoint hpoint = (MapMetroLineHousesPoint) marker
				.getExtraInfo().getSerializable("model");
		if (hpoint != null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromBitmap(mMarkerImageFactory.makeMetroStationDrawable(0,
							state, hpoint));
			marker.setIcon(bitmap);
			// PRESSED moves the anchor; the other states take back the one setData gives.
			if (MarkerState.PRESSED == state) {
				marker.setAnchor(0.3f, 0.75f);
			} else {
				marker.setAnchor(0.45f, 0.9f);
			}
		}
	}

	public void bringToFront(Marker marker) {
		marker.setZIndex(mMaxZIndex++);
	}
}
