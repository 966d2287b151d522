// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

import java.io.Serializable;

/** A member of a chat group, as in the sync feed's "sinfo" object: groupid, openid. */
public class GroupUserDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private long groupid;
	private long openid;

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public long getOpenid() {
		return openid;
	}

	public void setOpenid(long openid) {
		this.openid = openid;
	}
}
