// Replacement of the maker's push client library cn.rick.apn.client, written from its callers in this app.
package cn.rick.apn.client;

import android.content.Context;

public class Constants {
	/** Extra of the account-change broadcast: the new PullAccount. */
	public static final String ACTION_PULLACCOUNT_FIELD_ACCOUNT = "ACTION_PULLACCOUNT_FIELD_ACCOUNT";

	/** Broadcast to a running PullServiceManager to log in with another account. */
	public static String getActionPullaccountChange(Context context) {
		return context.getPackageName() + ".apn.client.PULLACCOUNT_CHANGE";
	}
}
