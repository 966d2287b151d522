// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.rick.core.action.ActionTag;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.HttpAPIAdapter;
import cn.rick.core.image.DiskCache;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.PackageUtil;
import cn.rick.core.util.store.CacheDBService;
import cn.rick.core.util.store.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's Application: preferences, the API client, caches, settings flags, the current
 * location, and the list of open activities, which the broadcast
 * ActionTag.INTENT_ACTION_LOGGED_OUT closes.
 */
public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends Application {

	private static final String PREF_FIRST = "core_is_first";
	private static final String PREF_LAST_VERSION = "core_last_version";
	private static final String PREF_ENABLE_IMG = "core_enable_img";
	private static final String PREF_ENABLE_PUSH = "core_enable_push_notification";
	private static final String PREF_DEVICE_ID = "core_device_id";

	/** Set once the app has gone through its start screen in this process. */
	private boolean startedFromRestartClass;

	protected SharedPreferencesUtil sharedPrefsUtil;

	private T api;
	private CacheDBService cacheService;
	private Location location;
	private final List<Activity> openActivities = new ArrayList<Activity>();

	private final BroadcastReceiver loggedOutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			for (Activity activity : new ArrayList<Activity>(openActivities)) {
				if (activity.getParent() == null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			onAppCancel();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The app hands file:// addresses to the camera, the crop and the media scanner; with a
		// target SDK of 24 or more Android's default VM policy kills such an intent.
		android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().build());
		CorePreferences.getInstance(this);
		sharedPrefsUtil = new SharedPreferencesUtil(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				openActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				openActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		IntentFilter filter = new IntentFilter(ActionTag.INTENT_ACTION_LOGGED_OUT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loggedOutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loggedOutReceiver, filter);
		}
		onAppCreate();
	}

	@Override
	public void onTerminate() {
		onAppDestory();
		super.onTerminate();
	}

	/** Runs at the end of onCreate, once sharedPrefsUtil and the caches are ready. */
	protected abstract void onAppCreate();

	/** Makes the API client that getApi() returns. */
	protected abstract T instanceApi();

	/** Runs when the process is terminated. */
	protected void onAppDestory() {
	}

	/** Runs after ActionTag.INTENT_ACTION_LOGGED_OUT has closed the app's activities. */
	public void onAppCancel() {
	}

	/**
	 * The start screen, which an activity re-created after the system killed the process (for
	 * lack of memory) opens instead of itself; null for none.
	 */
	public Class getRestartClass() {
		return null;
	}

	/** Called by the start screen: from now on re-created activities need no restart. */
	public void setIS_RESTART_OF_MEM_LOW() {
		startedFromRestartClass = true;
	}

	/**
	 * An activity being created from saved state hands over to getRestartClass() when the
	 * process was started again without passing through the start screen: that screen is started
	 * in a new task and the activity finishes.
	 */
	public void restartIfNeeded(Activity activity, Bundle savedInstanceState) {
		Class restart = getRestartClass();
		if (savedInstanceState != null && !startedFromRestartClass && restart != null
				&& !restart.isInstance(activity)) {
			Intent intent = new Intent(activity, restart);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/** Whether an activity of that class name is open (created, not finishing). */
	public boolean hasOpenActivity(String className) {
		for (Activity activity : openActivities) {
			if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	public synchronized T getApi() {
		if (api == null) {
			api = instanceApi();
		}
		return api;
	}

	public synchronized CacheDBService getCacheService() {
		if (cacheService == null) {
			cacheService = new CacheDBService(this);
		}
		return cacheService;
	}

	/** The downloaded images, under getAppSDPath()/cache/images. */
	public DiskCache getDiskCache() {
		return new DiskCache(new File(CorePreferences.getAppSDPath(), "cache" + File.separator + "images"));
	}

	/** Deletes every file the app keeps under CorePreferences.getAppSDPath(). */
	public void cleanAllFile() {
		FileUtil.deleteContents(new File(CorePreferences.getAppSDPath()));
	}

	public DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/** The app's versionName. */
	public String getVersion() {
		return PackageUtil.getVersion(this);
	}

	/**
	 * An id of this device: the system's ANDROID_ID, or else a random id made once and kept in
	 * the preferences.
	 */
	public String getDeviceId_2() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = sharedPrefsUtil.getString(PREF_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sharedPrefsUtil.putString(PREF_DEVICE_ID, id);
			}
		}
		return id;
	}

	/** True until setIsFirst(false): the app has never been through its first run. */
	public boolean isFirst() {
		return sharedPrefsUtil.getBoolean(PREF_FIRST, true);
	}

	public void setIsFirst(boolean first) {
		sharedPrefsUtil.putBoolean(PREF_FIRST, first);
	}

	/** True until setIsFirstVersion(false) under the current version: this version is new. */
	public boolean isFirstVersion() {
		return !getVersion().equals(sharedPrefsUtil.getString(PREF_LAST_VERSION, null));
	}

	public void setIsFirstVersion(boolean firstVersion) {
		sharedPrefsUtil.putString(PREF_LAST_VERSION, firstVersion ? null : getVersion());
	}

	/** Whether images may be downloaded on a connection other than Wi-Fi (default true). */
	public boolean isEnableImg() {
		return sharedPrefsUtil.getBoolean(PREF_ENABLE_IMG, true);
	}

	public void enableImg(boolean enable) {
		sharedPrefsUtil.putBoolean(PREF_ENABLE_IMG, enable);
	}

	/** Whether push notifications are wanted (default true). */
	public boolean isEnablePushNotification() {
		return sharedPrefsUtil.getBoolean(PREF_ENABLE_PUSH, true);
	}

	public void enablePushNotification(boolean enable) {
		sharedPrefsUtil.putBoolean(PREF_ENABLE_PUSH, enable);
	}

	/** The last location fix, or null. */
	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/** The city of the last location fix (its extra "city"), or null. */
	public String getCityName() {
		Bundle extras = location == null ? null : location.getExtras();
		return extras == null ? null : extras.getString("city");
	}
}
