// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client;

/**
 * Settings of the IM client. The main class, heartbeat action and key are kept for the maker's
 * signature only: this client does not use them. The chat server is reached at host:port; the
 * upload URL takes a multipart POST of field "file" and answers {"result":1,"data":"<file URL>"}.
 */
public class IMConfiguration {
	final String callbackBrocastAction;
	final String callbackSystAction;
	final String appName;
	final int notificationIcon;
	final String host;
	final int port;
	final String uploadUrl;
	final String notificationActivity;

	public IMConfiguration(String mainClass, String callbackBrocastAction,
			String heartbeatAction, String callbackSystAction, String appName,
			int notificationIcon, String key, String host, int port, String uploadUrl,
			String notificationActivity) {
		this.callbackBrocastAction = callbackBrocastAction;
		this.callbackSystAction = callbackSystAction;
		this.appName = appName;
		this.notificationIcon = notificationIcon;
		this.host = host;
		this.port = port;
		this.uploadUrl = uploadUrl;
		this.notificationActivity = notificationActivity;
	}
}
