// Plain stand-in for the maker's analytics library cn.rick.app.analyse, written from its callers in
// this app: events go to the Android log instead of an analytics service.
package cn.rick.app.analyse;

import android.content.Context;
import android.util.Log;

public class HouseAnalyse {

	private static final String TAG = "HouseAnalyse";

	public static void onCity(Context context) {
		Log.i(TAG, "city changed");
	}

	public static void onViewClick(Context context, String view, String page, String extra) {
		Log.i(TAG, "click " + view + " on " + page + (extra != null ? " " + extra : ""));
	}

	public static void onCallAPI(Context context, String api, String extra) {
		Log.i(TAG, "api " + api + " " + extra);
	}
}
