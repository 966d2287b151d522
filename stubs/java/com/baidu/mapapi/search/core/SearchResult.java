// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * The SDK's ERRORNO has more values, such as NETWORK_ERROR, which this stub never gives.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
