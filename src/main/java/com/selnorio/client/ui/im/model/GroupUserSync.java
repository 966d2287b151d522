/*
 * Holds one group-member change from the sync feed: an action, a GroupUserDto and a dateline.
 */
package com.selnorio.client.ui.im.model;

import cn.rick.im.client.dto.GroupUserDto;

public class GroupUserSync extends BaseSyncBean{
	/**
	 * ImSyncManager has no branch for this class, so it only sorts these beans and stores their
	 * dateline as the last sync time.
	 */
	private  String action;
	private GroupUserDto sinfo;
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
	public GroupUserDto getSinfo() {
		return sinfo;
	}
	public void setSinfo(GroupUserDto sinfo) {
		this.sinfo = sinfo;
	}

}
