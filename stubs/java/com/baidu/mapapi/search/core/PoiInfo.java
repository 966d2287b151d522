// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// one point of interest.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * The SDK's PoiInfo has more fields than these three, such as uid and city.
 */
public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
