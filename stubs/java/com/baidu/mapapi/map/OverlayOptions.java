// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// what BaiduMap.addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	Overlay createOverlay(BaiduMap map) {
		return new Overlay(map, this);
	}
}
