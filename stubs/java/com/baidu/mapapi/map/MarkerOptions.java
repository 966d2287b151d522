// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app.
// Like the SDK, a marker needs a position and an icon.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	Bundle extraInfo;
	int zIndex;
	float anchorX = 0.5f;
	float anchorY = 1.0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/** Which point of the icon sits on the position: (0,0) top left, (1,1) bottom right. */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	/** Size changes with the map's tilt; this map never tilts. */
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		if (position == null || icon == null) {
			throw new IllegalArgumentException("marker's position and icon can not be null");
		}
		return new Marker(map, this);
	}
}
