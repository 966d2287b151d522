/*
 * Bundles an int recommend value with a Conselor list and a House list. All three are plain stored
 * values, and the lists are null until set and returned by reference.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class IntelligenceHouseInfo extends BaseBean{

	private int recommend;
	private List<Conselor> member_list;
	private List<House> house_list;
	
	

	public List<House> getHouse_list() {
		return house_list;
	}
	public void setHouse_list(List<House> house_list) {
		this.house_list = house_list;
	}
	public List<Conselor> getMember_list() {
		return member_list;
	}
	public void setMember_list(List<Conselor> member_list) {
		this.member_list = member_list;
	}
	public int getRecommend() {
		return recommend;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	
	
	
	
	
	
	
}
