/*
 * Unlike most models here it has setters, so code can build or adjust it locally. num is stored on
 * its own and is not derived from the list's size.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * Projects recommended with a project, and how many there are.
 */
public class RecommenHouse extends BaseBean {

	private int num;
	private List<House> house;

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

}
