/*
 * Single-string holder with a getter only; discountstr stays null unless assigned elsewhere.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * The group-buy offer of a project (House key "discount_arr").
 */
public class GroupDiscountInfo extends BaseBean {

	private String discountstr;

	public String getDiscountstr() {
		return discountstr;
	}

}
