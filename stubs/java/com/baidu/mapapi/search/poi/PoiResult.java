// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This result lacks the SDK's totals and page counts, such as getTotalPoiNum.
 */
public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;

	PoiResult(ERRORNO error, List<PoiInfo> pois) {
		this.error = error;
		this.pois = pois;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public List<CityInfo> getSuggestCityList() {
		return new ArrayList<CityInfo>();
	}
}
