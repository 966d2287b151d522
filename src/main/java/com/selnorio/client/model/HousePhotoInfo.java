/*
 * Two-string holder. The no-argument constructor leaves both fields null, while the two-argument
 * one lets code build an entry locally.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * One project photo: its caption and its URL.
 */
public class HousePhotoInfo extends BaseBean {

	private String picname;
	private String path;

	public HousePhotoInfo() {
	}

	public HousePhotoInfo(String picname, String path) {
		this.picname = picname;
		this.path = path;
	}

	public String getPicname() {
		return picname;
	}

	public String getPath() {
		return path;
	}

}
