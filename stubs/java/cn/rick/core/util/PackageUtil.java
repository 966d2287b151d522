// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package information.
 */
public class PackageUtil {

	/** The app's versionName from its manifest ("" when it has none). */
	public static String getVersion(Context context) {
		try {
			String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
