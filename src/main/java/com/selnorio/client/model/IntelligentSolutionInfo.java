/*
 * Read-only holder of three strings. dateline is kept as text, so any date formatting or sorting
 * is left to whoever reads it.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * A saved intelligent-search solution: its id, name and date as text.
 */
public class IntelligentSolutionInfo extends BaseBean {

	private String f_id;
	private String f_name;
	private String dateline;

	public String getF_id() {
		return f_id;
	}

	public String getF_name() {
		return f_name;
	}

	public String getDateline() {
		return dateline;
	}

}
