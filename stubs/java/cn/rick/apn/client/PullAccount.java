// Replacement of the maker's push client library cn.rick.apn.client, written from its callers in this app.
package cn.rick.apn.client;

import java.io.Serializable;

/**
 * The push account: user (the device id, a phone number or the app's user id, as type 1, 2 or 3
 * says), password and the app's tag. The XMPP user is user@PullServiceManager.PUSH_DOMAIN.
 */
public class PullAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private int type;
	private String appTag;

	public PullAccount(String username, String password, int type, String appTag) {
		this.username = username;
		this.password = password;
		this.type = type;
		this.appTag = appTag;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getType() {
		return type;
	}

	public String getAppTag() {
		return appTag;
	}
}
