// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

import java.io.Serializable;

/**
 * A chat group of the account. Filled from the sync feed's "taginfo" object: groupid, groupname,
 * face (strings URL-encoded by the server until convertURIEncoding).
 */
public class GroupinfoDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private long groupid;
	private String groupname;
	private String face;

	public GroupinfoDto() {
	}

	public GroupinfoDto(long groupid, String groupname, String face) {
		this.groupid = groupid;
		this.groupname = groupname;
		this.face = face;
	}

	public void convertURIEncoding() {
		groupname = UserDto.decode(groupname);
		face = UserDto.decode(face);
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}
}
