/*
 * Read-only envelope of three fields with no setters: result is an int code, and msg and data stay
 * null until assigned elsewhere.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * Reply of the customer calls: result 1 is success, and data is the customer.
 */
public class ClientResultInfo extends BaseBean {

	private int result;
	private String msg;
	private Client data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public Client getData() {
		return data;
	}

}
