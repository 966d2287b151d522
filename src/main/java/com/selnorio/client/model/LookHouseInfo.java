/*
 * Two-string holder of a title and lookstr, with getters only; both are null until assigned.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * The viewing offer of a project (House key "look").
 */
public class LookHouseInfo extends BaseBean {

	private String title;
	private String lookstr;

	public String getTitle() {
		return title;
	}

	public String getLookstr() {
		return lookstr;
	}

}
