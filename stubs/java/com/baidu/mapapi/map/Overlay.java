// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// something added to a BaiduMap (marker, polyline, circle). Polylines and circles are kept with
// their options but not drawn.
package com.baidu.mapapi.map;

public class Overlay {

	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
