// Replacement of the maker's push client library cn.rick.apn.client, written from its callers in this app.
package cn.rick.apn.client.dto;

import java.io.Serializable;

/** One push: the text shown and the uri, the push message's body (JSON the app reads). */
public class NotificationData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String message;
	private String uri;

	public NotificationData(String message, String uri) {
		this.message = message;
		this.uri = uri;
	}

	public String getMessage() {
		return message;
	}

	public String getUri() {
		return uri;
	}
}
