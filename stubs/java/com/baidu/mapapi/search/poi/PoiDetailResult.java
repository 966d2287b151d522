// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// the result of a POI detail search (the app never starts one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The body is empty here, while the SDK's PoiDetailResult carries the POI's details, such as its
 * name and address.
 */
public class PoiDetailResult extends SearchResult {
}
