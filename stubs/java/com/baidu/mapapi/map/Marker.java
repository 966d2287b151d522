// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// a marker, shown by the MapView as a tappable child view.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	Bundle extraInfo;
	int zIndex;
	float anchorX;
	float anchorY;

	Marker(BaiduMap map, MarkerOptions o) {
		super(map, o);
		position = o.position;
		icon = o.icon;
		extraInfo = o.extraInfo;
		zIndex = o.zIndex;
		anchorX = o.anchorX;
		anchorY = o.anchorY;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setIcon(BitmapDescriptor icon) {
		if (icon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		this.icon = icon;
		map.markerChanged(this);
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
		map.markerChanged(this);
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		map.markerChanged(this);
	}
}
