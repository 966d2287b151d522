/*
 * Two-string holder of a news title and its body text, with getters only.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * One news item of a project.
 */
public class TrendInfo extends BaseBean {

	private String newstitle;
	private String newscontent;

	public String getNewstitle() {
		return newstitle;
	}

	public String getNewscontent() {
		return newscontent;
	}

}
