/*
 * Holds one group change from the sync feed: an action, the group's GroupinfoDto and a dateline,
 * which ImSyncManager sorts on together with friend changes.
 */
package com.selnorio.client.ui.im.model;

import cn.rick.im.client.dto.GroupinfoDto;

public class GroupSync extends BaseSyncBean{
	
	/**
	 * ImSyncManager saves, deletes or updates the group for "add", "delete" and "update" and
	 * ignores other values.
	 */
	private  String action;
	private GroupinfoDto taginfo;
	private long dateline;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	@Override
	public long getDateline() {
		return dateline;
	}
	@Override
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public GroupinfoDto getTaginfo() {
		return taginfo;
	}
	public void setTaginfo(GroupinfoDto taginfo) {
		this.taginfo = taginfo;
	}
	
}
