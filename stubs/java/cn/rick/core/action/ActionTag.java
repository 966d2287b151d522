// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.action;

/**
 * Broadcast actions of the library.
 */
public class ActionTag {

	/** Sent when the user leaves the app: the application closes every open activity. */
	public static final String INTENT_ACTION_LOGGED_OUT = "cn.rick.core.action.INTENT_ACTION_LOGGED_OUT";
}
