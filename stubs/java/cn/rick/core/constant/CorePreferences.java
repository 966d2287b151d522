// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * Library-wide settings: log helpers, the page size, the app's storage folders and the app's
 * identity (getCoreConfig). The base application calls getInstance(this) when it starts.
 */
public class CorePreferences {

	private static final String TAG = "cn.rick.core";

	/** Rows per page of the list screens. */
	public static int avgpage = 10;

	private static CorePreferences instance;

	private final Context context;
	private final CoreConfig coreConfig;

	private CorePreferences(Context context) {
		this.context = context;
		this.coreConfig = new CoreConfig(context);
	}

	/** The settings of the running application (made again when the application changes). */
	public static synchronized CorePreferences getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new CorePreferences(app);
		}
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	/**
	 * The app's own folder on external storage (the app-specific one, which needs no
	 * permission), or in internal storage when there is none. Created if missing.
	 */
	public static String getAppSDPath() {
		if (instance == null) {
			throw new IllegalStateException("CorePreferences.getInstance(context) has not been called");
		}
		File dir = instance.context.getExternalFilesDir(null);
		if (dir == null) {
			dir = instance.context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The temporary-files folder inside getAppSDPath(), created if missing. */
	public static String getAppTmpSDPath() {
		File dir = new File(getAppSDPath(), "tmp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void DEBUG(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void ERROR(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void ERROR(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void ERROR(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	/**
	 * The app's identity, read from its manifest: the application label, the tag (meta-data
	 * "APP_TAG", else the package name) and the distribution channel (meta-data
	 * "ANALYSE_CHANNEL", else "default").
	 */
	public static class CoreConfig {

		private final String appName;
		private final String appTag;
		private final String analyseChannel;

		CoreConfig(Context context) {
			String tag = null;
			String channel = null;
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle meta = ai.metaData;
				if (meta != null) {
					tag = meta.getString("APP_TAG");
					channel = meta.getString("ANALYSE_CHANNEL");
				}
			} catch (PackageManager.NameNotFoundException e) {
				ERROR(e);
			}
			CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
			appName = label != null ? label.toString() : context.getPackageName();
			appTag = tag != null ? tag : context.getPackageName();
			analyseChannel = channel != null ? channel : "default";
		}

		public String getAppName() {
			return appName;
		}

		public String getAppTag() {
			return appTag;
		}

		public String getAnalyseChannel() {
			return analyseChannel;
		}
	}
}
