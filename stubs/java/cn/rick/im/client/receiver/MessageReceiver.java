// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rick.im.client.dto.MessageData;

/**
 * Receiver of the IM client's callback broadcasts (IMManager.getCallbackBrocastAction()). Calls
 * dealMessage, on the main thread, for the broadcasts of its namespace ("rick:message:all" takes
 * every namespace) and of its chater ("" takes every chat).
 */
public abstract class MessageReceiver extends BroadcastReceiver {
	public static final String NAMESPACE_ALL = "rick:message:all";

	public abstract String getNamespace();

	public abstract String getChater();

	public abstract void dealMessage(MessageData messageData);

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageData data = MessageData.fromIntent(intent);
		if (data.getNamespace() == null) {
			return;
		}
		String namespace = getNamespace();
		String chater = getChater();
		if ((NAMESPACE_ALL.equals(namespace) || data.getNamespace().equals(namespace))
				&& (chater == null || chater.length() == 0 || data.getChater().length() == 0
						|| chater.equals(data.getChater()))) {
			dealMessage(data);
		}
	}
}
