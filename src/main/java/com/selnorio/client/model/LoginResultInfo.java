/*
 * Same envelope shape as the customer reply, but carrying a User: an int result code, msg text and
 * data, with getters only.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * Reply of the login, register and profile calls: result 1 is success, and data is the user.
 */
public class LoginResultInfo extends BaseBean {

	private int result;
	private String msg;
	private User data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public User getData() {
		return data;
	}

}
