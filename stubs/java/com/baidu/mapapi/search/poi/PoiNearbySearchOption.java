// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// a search for a keyword within radius metres of a point, giving at most pageCapacity POIs.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * This option lacks the SDK's pageNum, so a search only ever yields the first page.
 */
public class PoiNearbySearchOption {

	LatLng location;
	String keyword;
	int radius;
	int pageCapacity = 10;

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}
}
