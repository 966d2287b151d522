/*
 * Holds one dkey/dvalue pair of strings with plain accessors and no checks.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

public class HouseSecondConditionDict extends BaseBean {

	private String dkey;
	private String dvalue;
	public String getDvalue() {
		return dvalue;
	}
	public void setDvalue(String dvalue) {
		this.dvalue = dvalue;
	}
	public String getDkey() {
		return dkey;
	}
	public void setDkey(String dkey) {
		this.dkey = dkey;
	}

	
}
