// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
