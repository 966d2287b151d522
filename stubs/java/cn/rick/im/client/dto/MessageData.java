// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

import android.content.Intent;

/**
 * What a callback broadcast of the IM client carries: its namespace (rick:message:chat for a new
 * message, rick:message:history when the pending messages are in, rick:message:downloaded when an
 * incoming file is saved) and the chater (peer openid or group id; "" for all).
 */
public class MessageData {
	public static final String EXTRA_NAMESPACE = "namespace";
	public static final String EXTRA_CHATER = "chater";

	private String namespace;
	private String chater;

	public MessageData(String namespace, String chater) {
		this.namespace = namespace;
		this.chater = chater == null ? "" : chater;
	}

	public static MessageData fromIntent(Intent intent) {
		return new MessageData(intent.getStringExtra(EXTRA_NAMESPACE),
				intent.getStringExtra(EXTRA_CHATER));
	}

	public Intent toIntent(String action) {
		return new Intent(action).putExtra(EXTRA_NAMESPACE, namespace)
				.putExtra(EXTRA_CHATER, chater);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getChater() {
		return chater;
	}
}
