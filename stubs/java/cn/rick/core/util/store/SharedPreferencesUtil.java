// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's default SharedPreferences.
 */
public class SharedPreferencesUtil {

	private final SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/** Removes every entry whose key contains the given text. */
	public void cleanContain(String text) {
		List<String> keys = new ArrayList<String>();
		for (String key : prefs.getAll().keySet()) {
			if (key.contains(text)) {
				keys.add(key);
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
