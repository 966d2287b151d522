/*
 * Read-only holder with no setters; member stays null and num stays 0 until the private fields are
 * assigned elsewhere.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * The viewings tab: the counsellor who serves the user and the number of projects signed up for.
 */
public class AppointLookHomeInfo extends BaseBean {

	private Conselor member;
	private int num;

	public Conselor getMember() {
		return member;
	}

	public int getNum() {
		return num;
	}

}
