/*
 * Read-only map point. lat and lng are doubles that default to 0.0, so an unassigned point sits at
 * latitude and longitude zero; count defaults to 0.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * A metro station or line point on the map, with the number of projects near it.
 */
public class MapMetroLineHousesPoint extends BaseBean {

	private String id;
	private String station_name;
	private double lat;
	private double lng;
	private int count;

	public String getId() {
		return id;
	}

	public String getStation_name() {
		return station_name;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getCount() {
		return count;
	}

}
