/*
 * Object exposed to page script as fangyajs: methods marked @android.webkit.JavascriptInterface
 * can be called from JS to get device and network info, app parameters, a signed user token,
 * login, clipboard, dialing and a string key-value store. Page script fills the store through
 * setValue, the host activity reads it with getValue and empties it with clearValues before each
 * navigation. Login is handed to an OnLoginListener the host registers.
 */
package com.selnorio.client.ui.web;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.MD5Util;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.tools.TelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class JavascriptInterface {
	/**
	 * Page-written strings; a repeated key overwrites the earlier value.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

	private Context context;
	private FyApplication app;

	public JavascriptInterface(Context c, FyApplication app) {
		this.app = app;
		this.context = c;
	}

	@android.webkit.JavascriptInterface
	public void sys_playSound() {
		// Plays the default ringtone once and releases the player on completion; an
		// IllegalStateException is only logged.
		try {
			Uri defaultRingtone = RingtoneManager
					.getActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_RINGTONE);
			MediaPlayer mMediaPlayer = MediaPlayer.create(context,
					defaultRingtone);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			CorePreferences.ERROR(e);
		}
	}

	@android.webkit.JavascriptInterface
	public void sys_vibrate(long milsconds) {
		// Vibrates for the given number of milliseconds.
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milsconds);
	}

	@android.webkit.JavascriptInterface
	public String sys_getDeviceId() {
		return app.getDeviceId_2();
	}

	@android.webkit.JavascriptInterface
	public String sys_getNetwork() {
		// Returns the active network's type name, or null when there is no active network.
		String type = null;
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			type = networkInfo.getTypeName();
		}
		return type;
	}

	@android.webkit.JavascriptInterface
	public String sys_getOperator() {
		// Returned unchanged when the subscriber id is null or matches none of the prefixes below.
		String providersName = "未知";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		if (IMSI != null) {
			// IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				providersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				providersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				providersName = "中国电信";
			}
		}
		return providersName;
	}

	@android.webkit.JavascriptInterface
	public String sys_getDeviceMode() {
		return null;
	}

	@android.webkit.JavascriptInterface
	public String app_getAppInfo() {
		// Same keys as CommonWebActivity.generateUrlWithSystemParam, except phone comes from
		// getUsername and there is no uid; returned as an encoded query string without a leading
		// "?".
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("deviceid", app.getDeviceId_2()));
		olist.add(new BasicNameValuePair("phone", app.getUsername()));
		olist.add(new BasicNameValuePair("city", app.getCityKey()));
		olist.add(new BasicNameValuePair("v", app.getVersion()));
		olist.add(new BasicNameValuePair("app_channel", CorePreferences
				.getInstance(app).getCoreConfig().getAnalyseChannel()));
		olist.add(new BasicNameValuePair("fangyaclient", "1"));
		olist.add(new BasicNameValuePair("appkey", "android"));
		return URLEncodedUtils.format(olist, "UTF-8");
	}

	/**
	 * 
	 * @return appkey=client&userid=...&time=...&secret=...
	 */
	@android.webkit.JavascriptInterface
	public String app_getToken() {
		// Null when no user is logged in. Time is in Unix seconds, e.g. userid 42 at time 1000
		// gives "appkey=client&userid=42&time=1000&secret=" followed by
		// MD5Util.GetMD5CodePrefixKey of the part before "&secret".
		String token = null;
		if (app.getUser_2() != null) {
			String params = "appkey=client&userid=" + app.getUser_2().getUserid() + "&time=" + System.currentTimeMillis() / 1000;
			String secret = MD5Util.GetMD5CodePrefixKey(params, "YOUR_TOKEN_SECRET_KEY");
			token = params + "&secret=" + secret;
		}
		return token;
	}
	
	@android.webkit.JavascriptInterface
	public boolean app_isLogin() {
		return app.getUser_2() != null;
	}

	@android.webkit.JavascriptInterface
	public void app_Login() {
		// Without a registered listener the call is only logged.
		if (mOnLoginListener != null) {
			mOnLoginListener.onLogin();
		} else {
			CorePreferences.ERROR("OnLoginLister is not set.");
		}
	}

	
	@android.webkit.JavascriptInterface
	public void app_linkTo(String linktitle,String linktip,String linkcontent){
		
	}
	
	@android.webkit.JavascriptInterface
	public void copyToClipboard(String s){
		// Null is ignored; other text is trimmed before copying.
		if (s == null) {
			return;
		}
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(s.trim());
	}
	
	@android.webkit.JavascriptInterface
	public void call(String tel){
		// The one-argument form tags the call with the source "js".
		call(tel, "js");
	}
	
	@android.webkit.JavascriptInterface
	public void call(String tel, String extra) {
		// Null or empty numbers are ignored; TelUtil handles the rest.
		if (!TextUtils.isEmpty(tel)) {
			TelUtil.getCallIntent(tel, context, extra);
		}

	}

	private OnLoginListener mOnLoginListener = null;

	public void setOnLoginListener(OnLoginListener l) {
		this.mOnLoginListener = l;
	}

	/**
	 * Implemented by the host to open a login screen and report back to the page.
	 */
	public interface OnLoginListener {
		void onLogin();
	}

	@android.webkit.JavascriptInterface
	public void setValue(String key, String value) {
		values.put(key, value);
	}

	@android.webkit.JavascriptInterface
	public String getValue(String key) {
		return values.get(key);
	}

	/**
	 * Not annotated, so page script cannot call it; only the host clears the store.
	 */
	public void clearValues() {
		values.clear();
	}
}
