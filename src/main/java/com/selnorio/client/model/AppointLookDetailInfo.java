/*
 * Holds houses split into a valid list and an invalid list; both stay null until set, so callers
 * should check before iterating.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class AppointLookDetailInfo extends BaseBean{

	private List<House> valid;
	private List<House> invalid;
	
	
	public List<House> getValid() {
		return valid;
	}
	public void setValid(List<House> valid) {
		this.valid = valid;
	}
	public List<House> getInvalid() {
		return invalid;
	}
	public void setInvalid(List<House> invalid) {
		this.invalid = invalid;
	}
	
	
}
