/*
 * Read-only district point pairing a name with a count and coordinates; all of them default to 0
 * or 0.0 when not assigned.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * A district on the map with its number of projects.
 */
public class RegionMap extends BaseBean {

	private String region_name;
	private int count;
	private double lat;
	private double lng;

	public String getRegion_name() {
		return region_name;
	}

	public int getCount() {
		return count;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

}
