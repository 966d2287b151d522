/*
 * Single-name holder with a getter only; name stays null unless assigned elsewhere.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * One entry of a SelectPopWindow list.
 */
public class SelectItem extends BaseBean {

	private String name;

	public String getName() {
		return name;
	}

}
