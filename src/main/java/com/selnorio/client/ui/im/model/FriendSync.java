/*
 * Holds one friend change from the sync feed: an action, the friend's UserDto and a dateline, by
 * which ImSyncManager sorts the changes before applying them.
 */
package com.selnorio.client.ui.im.model;

import cn.rick.im.client.dto.UserDto;

public class FriendSync extends BaseSyncBean{
	/**
	 * ImSyncManager acts on "add", "delete" and "update"; any other value only advances the stored
	 * sync time.
	 */
	private String action;
	private UserDto finfo;
	private long dateline;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public UserDto getFinfo() {
		return finfo;
	}
	public void setFinfo(UserDto finfo) {
		this.finfo = finfo;
	}
	@Override
	public long getDateline() {
		return dateline;
	}
	@Override
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	
}
