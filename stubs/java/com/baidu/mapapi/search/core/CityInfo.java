// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// a city suggested by a search (the stand-in search never suggests one).
package com.baidu.mapapi.search.core;

/**
 * The SDK's CityInfo also has num, the result count for that city.
 */
public class CityInfo {

	public String city;
}
