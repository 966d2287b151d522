// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

import java.io.Serializable;
import java.net.URLDecoder;

/**
 * An IM contact of the account (its owner). type: 1 and 2 system accounts, 11 friend, 12 other
 * contact. Filled from the sync feed's "finfo" object: openid, type, nickname, remarkname, face
 * (the strings URL-encoded by the server until convertURIEncoding).
 */
public class UserDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private long openid;
	private int type;
	private String nickname;
	private String remarkname;
	private String face;

	public UserDto() {
	}

	public UserDto(long openid, int type, String nickname, String remarkname, String face) {
		this.openid = openid;
		this.type = type;
		this.nickname = nickname;
		this.remarkname = remarkname;
		this.face = face;
	}

	/** The remark name when there is one, else the nickname, else the openid. */
	public String getShowName() {
		if (remarkname != null && remarkname.length() > 0) {
			return remarkname;
		}
		if (nickname != null && nickname.length() > 0) {
			return nickname;
		}
		return String.valueOf(openid);
	}

	public void convertURIEncoding() {
		nickname = decode(nickname);
		remarkname = decode(remarkname);
		face = decode(face);
	}

	static String decode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public long getOpenid() {
		return openid;
	}

	public void setOpenid(long openid) {
		this.openid = openid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public void setRemarkname(String remarkname) {
		this.remarkname = remarkname;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}
}
