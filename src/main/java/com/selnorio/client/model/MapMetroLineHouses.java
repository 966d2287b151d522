/*
 * Holds two lists of MapMetroLineHousesPoint, station_list and poi_list, with plain accessors.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class MapMetroLineHouses extends BaseBean {

	/**
	 * The explicit null equals the default, so both getters return null until a setter runs.
	 */
	private List<MapMetroLineHousesPoint> station_list=null;
	private List<MapMetroLineHousesPoint> poi_list=null;

	
	public List<MapMetroLineHousesPoint> getStation_list() {
		return station_list;
	}
	public void setStation_list(List<MapMetroLineHousesPoint> station_list) {
		this.station_list = station_list;
	}
	public List<MapMetroLineHousesPoint> getPoi_list() {
		return poi_list;
	}
	public void setPoi_list(List<MapMetroLineHousesPoint> poi_list) {
		this.poi_list = poi_list;
	}
	

}
