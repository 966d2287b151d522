// Replacement of the maker's push client library cn.rick.apn.client, written from its callers in this app.
package cn.rick.apn.client;

/**
 * Settings of the push client: the action that names the service, the app's tag, the activity a
 * notification's tap starts, the action of the broadcast sent with each push when broadcasting is
 * on (null: the service action), the notification icon, the key (kept for the maker's signature
 * only) and the push server's host and port.
 */
public class PullConfiguration {
	final String serviceAction;
	final String appTag;
	final String notificationActivity;
	final String notificationBroadcastAction;
	final int notificationIcon;
	final String host;
	final int port;

	public PullConfiguration(String serviceAction, String appTag, String notificationActivity,
			String notificationBroadcastAction, int notificationIcon, String key, String host, int port) {
		this.serviceAction = serviceAction;
		this.appTag = appTag;
		this.notificationActivity = notificationActivity;
		this.notificationBroadcastAction = notificationBroadcastAction;
		this.notificationIcon = notificationIcon;
		this.host = host;
		this.port = port;
	}
}
