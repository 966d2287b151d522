/*
 * Drives CommonWebActivity under Robolectric against the test servers. Each test builds the screen
 * through open, then reaches into its WebView's shadow to fire the client and chrome callbacks a
 * real page would trigger. It then checks loaded URLs, header text and started intents. The bridge
 * object is fetched from the shadow by its registered name, so the tests call its methods
 * directly, as page script would. Login comes from MeTest.login, and setUser(null) drops it at the
 * end of the bridge test.
 */
package com.selnorio.client;

import static com.selnorio.client.MeTest.app;
import static com.selnorio.client.MeTest.click;
import static com.selnorio.client.MeTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.ui.web.CommonWebActivity;
import com.selnorio.client.ui.web.JavascriptInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The web screen and the page's bridge object.
 */
@RunWith(RobolectricTestRunner.class)
public class MeWebTest {

	/**
	 * The page URL already carries a query, so the screen appends its system parameters with '&'.
	 * The startsWith check below relies on that.
	 */
	private static final String PAGE = "http://www.realty.example/page?id=3";

	/**
	 * Runs once per class, before any test, because the screens fetch from the servers it starts.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * Builds the screen and brings it through create, start and resume with the url, title and
	 * no_toolbar extras; noToolbar true is expected to hide the bottom tool bar.
	 */
	private static CommonWebActivity open(boolean noToolbar) {
		Intent intent = new Intent(app(), CommonWebActivity.class).putExtra("url", PAGE).putExtra("title", "活动")
				.putExtra("no_toolbar", noToolbar);
		return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
	}

	@Test
	public void webScreenLoadsThePageWithSystemParamsAndNavigates() throws Exception {
		MeTest.login();
		CommonWebActivity a = open(false);
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		String loaded = shadow.getLastLoadedUrl();
		// The appended parameters begin with deviceid, placed right after the page's own query.
		assertTrue(loaded.startsWith(PAGE + "&deviceid="));
		Uri uri = Uri.parse(loaded);
		assertEquals("suzhou", uri.getQueryParameter("city"));
		// The phone parameter is the logged-in user's mobile, so login must run before open.
		assertEquals(app().getUser_2().getMobile(), uri.getQueryParameter("phone"));
		HeadNavigateView head = (HeadNavigateView) a.findViewById(R.id.head_view);
		assertEquals("活动", head.getTv_center().getText().toString());
		// A title received from the page replaces the intent's title in the header.
		shadow.getWebChromeClient().onReceivedTitle(web, "楼盘活动");
		assertEquals("楼盘活动", head.getTv_center().getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_tool).getVisibility());
		assertEquals(View.GONE, open(true).findViewById(R.id.bottom_tool).getVisibility());

		// a link inside the site loads here, another scheme goes to its app
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.realty.example/next"));
		// An in-site link is loaded by the same WebView, so it becomes the last loaded URL.
		assertEquals("http://www.realty.example/next", shadow.getLastLoadedUrl());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
		// next() returns the intent the screen started; a link with another scheme leaves as an
		// activity start carrying the same URI.
		assertEquals(Uri.parse("tel:4000000000"), next().getData());

		// Back goes back in the WebView only when it has history, which setCanGoBack makes the
		// shadow report.
		shadow.setCanGoBack(true);
		click(a, R.id.btn_back);
		assertEquals(1, shadow.getGoBackInvocations());
		click(a, R.id.btn_reload);
		assertEquals(1, shadow.getReloadInvocations());

		// <input type=file>: the picked image goes back to the page
		final List<Uri[]> picked = new ArrayList<Uri[]>();
		// A true result means the screen took the request and will answer the callback later.
		assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked.add(value);
			}
		}, null));
		// The screen wraps a GET_CONTENT intent in a chooser, so the inner intent is read from
		// EXTRA_INTENT.
		Intent chooser = next();
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		Uri image = Uri.parse("content://media/external/images/media/9");
		// RESULT_OK with the image as data reaches the page's callback as a one-element array.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, picked.get(0));
	}

	@Test
	public void shareInfoIsReadAfterThePageScriptRanAndAnAppLessLinkStays() throws Exception {
		CommonWebActivity a = open(false);
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The bridge is registered under the name fangyajs.
		JavascriptInterface js = (JavascriptInterface) shadow.getJavascriptInterface("fangyajs");
		HeadNavigateView head = (HeadNavigateView) a.findViewById(R.id.head_view);
		// When the page finishes, the screen evaluates script that asks for the share info. It
		// reads the values only in that evaluation's callback, so the setValue calls must come
		// before the callback fires.
		shadow.getWebViewClient().onPageFinished(web, PAGE);
		assertTrue(shadow.getLastEvaluatedJavascript().contains("page_getShareTitle()"));
		// the page's script sets the values, then the screen reads them
		js.setValue("pageTitle", "开盘活动");
		js.setValue("isShare", "true");
		js.setValue("shareTitle", "星海花园开盘");
		// The callback's value is not used here; null is enough to make the screen read the values
		// set above.
		shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
		assertEquals("开盘活动", head.getTv_center().getText().toString());
		// isShare set to true shows the header's right button.
		assertEquals(View.VISIBLE, head.getBtn_right().getVisibility());

		// a link to an app that is not installed leaves the page as it is
		shadowOf(app()).checkActivities(true);
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
		// The screen keeps running after that failed start.
		assertFalse(a.isFinishing());
	}

	@Test
	public void bridgeMethodsAreVisibleToPagesAndWork() throws Exception {
		MeTest.login();
		CommonWebActivity a = open(true);
		JavascriptInterface js = (JavascriptInterface) shadowOf((WebView) a.findViewById(R.id.webview))
				.getJavascriptInterface("fangyajs");
		// WebView exposes to pages only methods that carry the annotation, so every public method
		// must have it. setOnLoginListener and clearValues are called from Java and are exempt.
		// The annotation is fully qualified because the bridge class shares its simple name.
		for (Method m : JavascriptInterface.class.getDeclaredMethods()) {
			boolean javaSide = m.getName().equals("setOnLoginListener") || m.getName().equals("clearValues");
			if (Modifier.isPublic(m.getModifiers()) && !javaSide) {
				assertNotNull(m.getName(), m.getAnnotation(android.webkit.JavascriptInterface.class));
			}
		}

		assertTrue(js.app_isLogin());
		// The token starts with the app key, the user's id and then a time field.
		assertTrue(js.app_getToken().startsWith("appkey=client&userid=" + app().getUser_2().getUserid() + "&time="));
		assertTrue(js.app_getAppInfo().contains("city=suzhou"));
		// The padded number is put on the clipboard trimmed.
		js.copyToClipboard(" 4000000000 ");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("4000000000", clip.getPrimaryClip().getItemAt(0).getText().toString());
		js.sys_vibrate(300);
		assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		Uri ringtone = Uri.parse("content://media/internal/audio/media/5");
		// Sets the system ringtone so sys_playSound has a source. addMediaInfo gives the shadow
		// player a 1000 ms duration for that source, so preparing it succeeds.
		Settings.System.putString(a.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// ASSERT makes any player call made in a wrong state fail the test instead of
				// being ignored.
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
				players.add(player);
			}
		});
		js.sys_playSound();
		assertTrue(players.get(0).isPlaying());

		// A dashed number goes through a confirmation dialog; after OK, the call intent carries
		// only the digits.
		js.call("400-000-0000");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());

		// app_Login opens LoginActivity for a result. On RESULT_OK the screen reports back by
		// loading a javascript: URL that calls appcallback with the method name and true.
		js.app_Login();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("javascript:appcallback(\"app_Login\",true)",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());

		app().setUser(null);
		// With no user, app_isLogin turns false and the token becomes null.
		assertFalse(js.app_isLogin());
		assertNull(js.app_getToken());
		// Drains any work the bridge calls posted to the main looper.
		ShadowLooper.idleMainLooper();
	}
}
