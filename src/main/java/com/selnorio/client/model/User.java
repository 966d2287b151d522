/*
 * Read-only user record of seven strings. Even the numeric-looking fields, gender and openid, are
 * kept as text, so callers compare strings rather than numbers.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * The logged-in user as the server sends it under "data". gender is "0" for female and "1" for
 * male; openid is the numeric IM account.
 */
public class User extends BaseBean {

	private String openid;
	private String userid;
	private String mobile;
	private String avatar;
	private String realname;
	private String nickname;
	private String gender;

	public String getOpenid() {
		return openid;
	}

	public String getUserid() {
		return userid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRealname() {
		return realname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

}
