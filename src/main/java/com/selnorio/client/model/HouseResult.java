/*
 * Groups a listing response: three int counts and two House lists, house and hothouse, with plain
 * accessors and no logic.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class HouseResult extends BaseBean{
	/**
	 * Stored as given; nothing here ties num to the size of the house list.
	 */
	private int num;
	private int openhouse;
	private int reducehouse;
	private List<House> house;
	private List<House> hothouse;
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public List<House> getHouse() {
		return house;
	}
	public void setHouse(List<House> house) {
		this.house = house;
	}
	public int getOpenhouse() {
		return openhouse;
	}
	public void setOpenhouse(int openhouse) {
		this.openhouse = openhouse;
	}
	public int getReducehouse() {
		return reducehouse;
	}
	public void setReducehouse(int reducehouse) {
		this.reducehouse = reducehouse;
	}
	public List<House> getHothouse() {
		return hothouse;
	}
	public void setHothouse(List<House> hothouse) {
		this.hothouse = hothouse;
	}
	
	
	
	
	
}
