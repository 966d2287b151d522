// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client;

import java.io.Serializable;

/** The chat account: the user's openid and its password; the XMPP user is username@IM_DOMAIN. */
public class IMAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public IMAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
