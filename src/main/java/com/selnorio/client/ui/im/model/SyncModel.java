/*
 * Holds the server's answer to an IM sync request as three change lists: friends, groups and group
 * members. ImSyncManager merges the lists, skipping any that is null, and applies the merged
 * changes in dateline order.
 */
package com.selnorio.client.ui.im.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * 同步的数据模型
 */
public class SyncModel extends BaseBean{
	/**
	 * Friend changes, applied to the local user table.
	 */
	private List<FriendSync> friend_feed;
	private List<GroupSync> mtag_feed;
	/**
	 * Group-member changes, counted only for the stored sync time.
	 */
	private List<GroupUserSync> mtagspace_feed;
	
	public List<FriendSync> getFriend_feed() {
		return friend_feed;
	}
	public void setFriend_feed(List<FriendSync> friend_feed) {
		this.friend_feed = friend_feed;
	}
	
	public List<GroupSync> getMtag_feed() {
		return mtag_feed;
	}
	public void setMtag_feed(List<GroupSync> mtag_feed) {
		this.mtag_feed = mtag_feed;
	}
	public List<GroupUserSync> getMtagspace_feed() {
		return mtagspace_feed;
	}
	public void setMtagspace_feed(List<GroupUserSync> mtagspace_feed) {
		this.mtagspace_feed = mtagspace_feed;
	}

}
