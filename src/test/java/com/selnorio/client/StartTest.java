/*
 * Covers the start path against the test servers: SplashActivity, the guide, the city choice,
 * login from the menu, and MenuActivity with its tabs, badge and Back handling. Helpers set up the
 * state a later run finds (first-run flags cleared, saved password) or a logged-in user with a
 * fresh chat account. runSplash then moves the clock past the splash delay and returns the intent
 * the splash started. Tests read shared singletons such as the application, IMManager and
 * CityManager after polling with waitFor, because server answers arrive on other threads.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.rick.core.view.pinned.PinnedHeaderListView;
import cn.rick.core.view.pinned.SectionListItem;
import cn.rick.im.client.IMAccount;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.MessageDto;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.CityInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.tools.CityManager;
import com.selnorio.client.ui.UserGuideActivity;
import com.selnorio.client.ui.user.CityChangeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: application, splash, first-run guide and city choice, and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * The application Robolectric creates from the manifest, cast to the app's own type.
	 */
	static FyApplication app() {
		return (FyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds (background tasks and servers answer meanwhile). */

	/** The activity the given one started, built from that intent and brought up. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// The started intent must name exactly the given type, or the assertion fails before
		// anything is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the splash until its 2 s are over and returns what it started. */
	static Intent runSplash(boolean waitForLogin) throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// When the splash logs in on its own, the test first waits for either outcome: a toast
		// from a failed login or a user set by a successful one. Only then is the clock moved, so
		// the splash's choice is made after the login.
		if (waitForLogin) {
			waitFor(() -> ShadowToast.getLatestToast() != null || app().getUser_2() != null);
		}
		// 2100 ms passes the 2 s delay with a 100 ms margin.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Clears both first-run flags and saves the credentials, so the splash treats the run as a
	 * later one and logs in with them.
	 */
	static void laterRun(String phone, String password) {
		app().setIsFirst(false);
		app().setIsFirstVersion(false);
		app().setUserPass(phone, password);
	}

	/** A logged-in user whose chat account is new (no messages yet); returns that account. */
	static String loggedIn() {
		// An empty User is enough to count as logged in here. The chat account name is 9 followed
		// by the last eight digits of nanoTime; for example, 1234567890123 gives "967890123". This
		// means no earlier messages belong to it.
		app().setUser(new User());
		String me = "9" + System.nanoTime() % 100000000;
		IMManager.getIMManager().setAccount(new IMAccount(me, "123456"));
		return me;
	}

	static void touchUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends a lone ACTION_UP at (1,1) with no ACTION_DOWN before it; the menu's tab gate
		// reacts to this event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void appStartLoadsServerCitiesAndWarmsDictionary() throws Exception {
		// the cities come from city.txt at once, then from user.getCity, whose answer is cached
		waitFor(() -> app().getApi().getVirtualCityCache() != null && "suzhou".equals(app().getCityKey())
				&& app().getCacheService().getCache("apicache_suzhou_house.getHouseSearchDict") != null);
		// CityManager maps the pinyin full name to the Chinese city name.
		assertEquals("上海", CityManager.getInstance().getNameByFullname("shanghai"));
	}

	@Test
	public void firstRunGoesToGuide() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// Without laterRun the first-run flags are still set, so the splash opens the guide and
		// clears both flags.
		Intent next = runSplash(false);
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(app().isFirst() || app().isFirstVersion());
	}

	@Test
	public void guideLastPageAndCityChoiceOpenMenu() throws Exception {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		ViewPager vp = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(3, vp.getAdapter().getCount());
		assertNotNull(guide.findViewById(R.id.indicator));
		// The enter button is on the last of the three pages, hence the page change and a looper
		// pass before the click.
		vp.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		guide.findViewById(R.id.btn_guide_enter).performClick();
		assertTrue(guide.isFinishing());
		CityChangeActivity city = next(guide, CityChangeActivity.class);
		// isFirst 1 marks the first-time choice; picking a city then opens the menu.
		assertEquals(1, city.getIntent().getIntExtra("isFirst", 0));
		// The city list comes from the server, so it is polled until it has four rows.
		waitFor(() -> ((PinnedHeaderListView) city.findViewById(R.id.pinned_listview)).getCount() == 4);
		PinnedHeaderListView list = (PinnedHeaderListView) city.findViewById(R.id.pinned_listview);
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are SectionListItem wrappers around CityInfo; the last matching index is kept,
			// and row stays -1 if none matches.
			if ("nanjing".equals(((CityInfo) ((SectionListItem) list.getAdapter().getItem(i)).getItem()).getCity_py())) {
				row = i;
			}
		}
		list.performItemClick(list, row, row);
		assertEquals("nanjing", app().getCity());
		next(city, MenuActivity.class);
	}

	@Test
	public void guideBackGoesToFirstCityChoice() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		// Back on the guide skips straight to the first-time city choice.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(CityChangeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("isFirst", 0));
	}

	@Test
	public void laterRunLogsInOnItsOwnAndGoesToMenu() throws Exception {
		laterRun("13800000000", "123456");
		Intent next = runSplash(true);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("100001", app().getUser_2().getOpenid());
		assertEquals("100001", IMManager.getIMManager().getPullAccount().getUsername());
		// The chat connection is made in the background, so it is polled.
		waitFor(() -> IMManager.getIMManager().isConnected());
		assertNotNull(app().getPullServiceManager());
	}

	@Test
	public void wrongSavedPasswordShowsServerMessageAndStillGoesOn() throws Exception {
		laterRun("13800000000", "wrong-password");
		Intent next = runSplash(true);
		// The server's message is shown as a toast, and the splash still opens the menu, with no
		// user set.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(app().getUser_2());
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void autoLoginWithPushOffLeavesWorkingMenu() throws Exception {
		// With push turned off, no push service manager is made, yet chat still connects and the
		// menu still has four tabs.
		app().enablePushNotification(false);
		laterRun("13800000000", "123456");
		Intent next = runSplash(true);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		assertNull(app().getPullServiceManager());
		waitFor(() -> IMManager.getIMManager().isConnected());
		assertEquals("100001", IMManager.getIMManager().getPullAccount().getUsername());
		assertEquals(4, menu.getTabWidget().getTabCount());
	}

	@Test
	public void menuTabsAndLoginGate() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TabWidget tabs = menu.getTabWidget();
		String[] titles = { "首页", "看房", "消息", "我的" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.text)).getText().toString());
			assertNotNull(((android.widget.ImageView) tabs.getChildAt(i).findViewById(R.id.icon)).getDrawable());
		}
		// Touching the message tab with no user opens LoginActivity with tab "2" and from "main"
		// and leaves the menu on tab 0. Once that login finishes, the menu switches to tab 2.
		touchUp(tabs.getChildAt(2));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("tab"));
		assertEquals("main", intent.getStringExtra("from"));
		assertEquals("0", menu.getTabHost().getCurrentTabTag());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((TextView) login.findViewById(R.id.username)).setText("13800000000");
		((TextView) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("2", menu.getTabHost().getCurrentTabTag());
	}

	@Test
	public void hideTabBroadcastAndUnreadBadge() throws Exception {
		String me = loggedIn();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// hide_tab with no extra hides the tab bar; with hide_tab false it shows it again.
		menu.sendBroadcast(new Intent("com.selnorio.client.action.hide_tab"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, menu.getTabWidget().getVisibility());
		menu.sendBroadcast(new Intent("com.selnorio.client.action.hide_tab").putExtra("hide_tab", false));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, menu.getTabWidget().getVisibility());

		TextView badge = (TextView) menu.getTabWidget().getChildAt(2).findViewById(R.id.tv_message_count);
		assertEquals(View.GONE, badge.getVisibility());
		// Counts of 1 and 9 show as numbers, and 10 shows as "9+". saved carries over between
		// rounds, so each round adds only the difference: 1, then 8 more, then 1 more.
		String[] shown = { "1", "9", "9+" };
		int[] counts = { 1, 9, 10 };
		int saved = 0;
		for (int i = 0; i < counts.length; i++) {
			for (; saved < counts[i]; saved++) {
				IMDBService.getDBService(app()).saveMessageDtoWithId(
						new MessageDto(System.currentTimeMillis(), "200001", me, null, "您好", 0, 0, null));
			}
			// The message-change broadcast makes the menu recount unread messages and update the
			// badge.
			menu.sendBroadcast(new Intent(IMManager.getIMManager().getCallbackBrocastActionOfMessageChange()));
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals(shown[i], badge.getText().toString());
		}
	}

	@Test
	public void locatedCityIsOfferedWhenItDiffers() throws Exception {
		// The fix carries its city name in extras. The menu compares that city with the current
		// one and offers to switch, and OK stores the pinyin key.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		Bundle extras = new Bundle();
		extras.putString("city", "上海市");
		fix.setExtras(extras);
		// Without this permission the last known location is not read.
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Robolectric.buildActivity(MenuActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("定位到您当前在上海，是否切换到上海？",
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("shanghai", app().getCity());
	}

	@Test
	public void doubleBackLogsOutAndCloses() throws Exception {
		loggedIn();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Only two Backs within 2 s close the menu. The first Back only warns. After 2100 ms the
		// next Back counts as a first one again, and a third Back 1000 ms later logs out and
		// finishes.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("a Back after 2 s only warns again", menu.isFinishing());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertNull(app().getUser_2());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void oldSplashRunsWhenStarted() throws Exception {
		SplashActivity1bak splash = Robolectric.buildActivity(SplashActivity1bak.class).setup().get();
		// The old splash is driven by window focus, which the test gives by hand, and then by 3100
		// ms of clock time; it goes to the first-time city choice.
		splash.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(CityChangeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("isFirst", 0));
	}
}
