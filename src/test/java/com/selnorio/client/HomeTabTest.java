/*
 * Exercises the home tab: the map child ("FirstActivity") and the list child ("ListActivity") of
 * HouseActivityGroup, plus HouseActivity in search mode and CityChangeActivity. Asynchronous loads
 * are awaited with a local waitFor that polls a condition for up to 15 seconds, running
 * main-looper tasks between polls. Location is faked through the shadow LocationManager's last
 * known fix, together with a shadow Geocoder for the near-me filter. Filter popups are driven
 * through the latest shadow PopupWindow. Started intents and broadcasts are read from the shadow
 * application's queues, so tests drain the queue with nextStarted() before the click they check.
 */
package com.selnorio.client;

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
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.CityInfo;
import com.selnorio.client.model.House;
import com.selnorio.client.model.SearchHistory;
import com.selnorio.client.ui.user.CityChangeActivity;
import cn.rick.core.view.pinned.SectionListItem;
import com.selnorio.client.ui.house.HouseActivity;
import com.selnorio.client.ui.house.HouseActivityGroup;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.MapHouseDialog;
import com.selnorio.client.ui.house.MapSearchHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab (HouseActivityGroup): the map, the list, filters, search and the city change. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/**
	 * Every test loads projects, dictionaries and ads from the test servers.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * If cond is true on the first call, there is no wait. After each false result, the deadline
	 * is checked, the thread sleeps 50 ms so background loaders can progress, and main-looper
	 * tasks due within the next 100 ms are run. The test fails with the given description after 15
	 * seconds.
	 */
	static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	static FyApplication app() {
		return (FyApplication) RuntimeEnvironment.getApplication();
	}

	/** A device fix at lat/lng whose city (the geocoder's answer) is given in the extras. */
	static void locate(double lat, double lng, String city) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		Bundle extras = new Bundle();
		extras.putString("city", city);
		l.setExtras(extras);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Only the last known GPS fix is set; no location update is pushed. A screen sees a new
		// fix only when it asks for one, for example on relocation or on a retry.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static HouseActivityGroup group() {
		HouseActivityGroup g = Robolectric.buildActivity(HouseActivityGroup.class).setup().get();
		// Idles the main looper so that startup work posted during setup, such as showing the map
		// child, has run.
		ShadowLooper.idleMainLooper();
		return g;
	}

	/**
	 * The id is the local activity id within the group; the cast assumes the id names the map
	 * child.
	 */
	static MapSearchHomeActivity map(HouseActivityGroup g, String id) {
		return (MapSearchHomeActivity) g.getLocalActivityManager().getActivity(id);
	}

	/** The list as the map's head button shows it, loaded. */
	static HouseActivity list(HouseActivityGroup g) throws Exception {
		((cn.rick.core.view.HeadNavigateView) map(g, "FirstActivity").findViewById(R.id.head_view)).getBtn_left().performClick();
		// The map's left head button switches the group to the list child, which is fetched by its
		// id and awaited until it has rows.
		final HouseActivity a = (HouseActivity) g.getLocalActivityManager().getActivity("ListActivity");
		waitFor("list", () -> rows(a).size() > 0);
		return a;
	}

	static ListView listView(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	/**
	 * Returns the pids in adapter order, or an empty list while nothing is loaded.
	 */
	static List<String> rows(Activity a) {
		List<String> pids = new ArrayList<String>();
		ListView lv = listView(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			pids.add(((House) lv.getAdapter().getItem(i)).getPid());
		}
		return pids;
	}

	static void expectRows(final Activity a, String... pids) throws Exception {
		final List<String> want = Arrays.asList(pids);
		// The message captures the rows at call time, not at timeout. The comparison is
		// order-sensitive, so sort-order tests depend on it.
		waitFor("rows " + want + " got " + rows(a), () -> rows(a).equals(want));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts ImageView children of the MapView as markers. The own-position marker is counted too,
	 * which is why the relocation test expects 2.
	 */
	static int markers(MapView map) {
		int n = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			n += map.getChildAt(i) instanceof ImageView ? 1 : 0;
		}
		return n;
	}

	/** A marker drawn at the middle of its map (the map was moved onto its project). */
	static boolean centred(View marker) {
		View map = (View) marker.getParent();
		// A marker counts as centred only once no layout is pending, so its position is current.
		// Example: map width 720, marker left 330 and width 60 gives a centre of 360, a difference
		// of 0.
		return !map.isLayoutRequested() && Math.abs(marker.getLeft() + marker.getWidth() / 2 - map.getWidth() / 2) <= 2;
	}

	/**
	 * Pops the next started intent, or returns null. Calling it before a click discards older
	 * intents.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Depth-first search for the first TextView, buttons included, whose text matches exactly. It
	 * returns null if none matches.
	 */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks a row of a condition popup (first list, then the second list for two levels). */
	static void pick(HouseActivity a, int bar, String first, String second) {
		// The bar click shows the popup only after the looper runs. The second idle lets the
		// reload that the pick triggers start.
		a.findViewById(bar).performClick();
		ShadowLooper.idleMainLooper();
		View content = popup().getContentView();
		click((ListView) content.findViewById(R.id.first_list), first);
		// A null second value is for single-level popups such as type and sort.
		if (second != null) {
			click((ListView) content.findViewById(R.id.second_list), second);
		}
		ShadowLooper.idleMainLooper();
	}

	static void click(ListView lv, String row) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Matches rows with equals against the adapter items, so the popup adapters must hold
			// Strings. The item is clicked with a null view and equal position and id.
			if (row.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** Drags the list down (refresh) or, scrolled to its end, up (more). */
	static void pull(HouseActivity a, boolean up) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.list);
		// Up selects the last row (load more) and down selects the first (refresh). The idle lets
		// the scroll settle before any touch.
		v.getActureListView().setSelection(up ? v.getActureListView().getCount() - 1 : 0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// All events share time t. Five moves of 80 px from y 200 end at -200 when pulling up, or
		// at 600 when pulling down.
		long t = SystemClock.uptimeMillis();
		float y = 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 5; i++) {
			y += up ? -80 : 80;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		// Child 0 is the header and child 2 the footer of the pull view. The pull must have opened
		// it, and it collapses back to height 0 when loading ends.
		final View state = v.getChildAt(up ? 2 : 0);
		assertTrue("pull started", state.getLayoutParams().height > 0);
		waitFor("pull done", () -> state.getLayoutParams().height == 0);
	}

	// ------------------------------------------------------------------ map

	@Test
	public void mapShowsTheVisibleProjectsAndAMarkerOpensTheProjectDialog() throws Exception {
		// The map child is built at group setup, and the initial centre asserted below is the
		// default city's.
		HouseActivityGroup g = group();
		// volume keys go on to the system
		assertFalse(g.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		final MapView mv = (MapView) map(g, "FirstActivity").findViewById(R.id.mapview);
		LatLng centre = mv.getMap().getMapStatus().target;
		assertEquals(31.29902, centre.latitude, 1e-6);
		assertEquals(120.58531, centre.longitude, 1e-6);
		waitFor("markers", () -> markers(mv) > 0);

		// 1008 (no price, no floor plans) alone in view
		mv.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(31.16, 120.64), 16));
		// Also waiting for the marker to be centred ensures it has been laid out after the
		// animation before it is clicked.
		waitFor("one marker", () -> markers(mv) == 1 && centred(mv.getChildAt(0)));
		mv.getChildAt(0).performClick();
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof MapHouseDialog
				&& "运河新城".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
		// Project 1008 has no price, so the price view shows a placeholder, and the group icon and
		// floor-plan list are hidden.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("待定", ((TextView) d.findViewById(R.id.text_price)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.iv_isgroup).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.listView).getVisibility());
		d.dismiss();

		// 1001: group buy, tags, two floor plans; the head opens the project
		mv.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(31.3165, 120.6718), 16));
		waitFor("one marker", () -> markers(mv) == 1 && centred(mv.getChildAt(0)));
		mv.getChildAt(0).performClick();
		waitFor("dialog", () -> "金鸡湖·澜岸".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
		d = ShadowDialog.getLatestDialog();
		assertEquals("42000元/㎡", ((TextView) d.findViewById(R.id.text_price)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_isgroup).getVisibility());
		assertEquals("工业园区", ((TextView) d.findViewById(R.id.text_area)).getText().toString());
		assertEquals("在售", ((TextView) d.findViewById(R.id.text_sellstatus)).getText().toString());
		assertTrue(((ViewGroup) ((ViewGroup) d.findViewById(R.id.feature_container)).getChildAt(0)).getChildCount() > 0);
		assertEquals(2, ((ListView) d.findViewById(R.id.listView)).getAdapter().getCount());
		// Drains the queue so that the next intent read is the one the head click starts.
		nextStarted();
		d.findViewById(R.id.head_view).performClick();
		Intent detail = nextStarted();
		assertEquals(HouseDetailActvity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		// Opening the project from the dialog's head also dismisses the dialog.
		assertFalse(d.isShowing());

		// an empty area
		mv.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(30.5, 119.5), 16));
		// An empty area has no markers and shows the no-data toast.
		waitFor("no markers", () -> markers(mv) == 0
				&& app().getString(R.string.text_new_map_nodata).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A device fix in another city leads to an offer to switch city. Accepting it sets the app
	 * city and moves the map to that city's centre.
	 */
	@Test
	public void relocationInAnotherCityOffersToSwitchCity() throws Exception {
		locate(31.239, 121.505, "上海市");
		HouseActivityGroup g = group();
		final MapView mv = (MapView) map(g, "FirstActivity").findViewById(R.id.mapview);
		// Waits for a showing dialog that has an OK button, since only the switch dialog is of
		// that form here.
		waitFor("switch dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok) != null);
		// The expected message is formatted with the located city name without its trailing
		// character.
		assertEquals(app().getString(R.string.text_map_location_city_msg, "上海"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("shanghai", app().getCity());
		waitFor("shanghai centre", () -> Math.abs(mv.getMap().getMapStatus().target.longitude - 121.4737) < 1e-6);
		// relocating in the same city centres on the device, where 2001 is
		map(g, "FirstActivity").findViewById(R.id.relocation).performClick();
		// Relocating in the current city centres on the device fix at zoom 14.
		waitFor("device centre", () -> Math.abs(mv.getMap().getMapStatus().target.latitude - 31.239) < 1e-6);
		assertEquals(14f, mv.getMap().getMapStatus().zoom, 0f);
		waitFor("2001 and the own position", () -> markers(mv) == 2);
		HouseActivity list = list(g);
		assertEquals("上海", text(list, R.id.bt_city_1));
		expectRows(list, "2001");
	}

	// ------------------------------------------------------------------ list

	@Test
	public void listPagesAppendsOnMoreAndReplacesOnRefresh() throws Exception {
		// avgpage is a static shared by all tests, so it is saved, set to 4 pages and restored in
		// finally.
		int size = cn.rick.core.constant.CorePreferences.avgpage;
		cn.rick.core.constant.CorePreferences.avgpage = 4;
		try {
			HouseActivityGroup g = group();
			HouseActivity a = list(g);
			expectRows(a, "1001", "1002", "1003", "1004");
			assertEquals(app().getString(R.string.text_house_num, 10), text(a, R.id.tv_house_num));
			// With pages of 4 and 10 projects, each pull up loads 4, 8 and then 10 rows. A further
			// pull adds nothing.
			pull(a, true);
			expectRows(a, "1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008");
			pull(a, true);
			assertEquals(10, rows(a).size());
			// nothing more: the rows and the count stay
			pull(a, true);
			assertEquals(10, rows(a).size());
			assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
			assertEquals(app().getString(R.string.text_house_num, 10), text(a, R.id.tv_house_num));
			// Refreshing replaces the rows with the first page rather than keeping all 10.
			pull(a, false);
			expectRows(a, "1001", "1002", "1003", "1004");

			// a row opens its project; the city button opens the city change; the map button the map
			nextStarted();
			listView(a).performItemClick(null, 1, 1);
			assertEquals("1002", nextStarted().getStringExtra("id"));
			a.findViewById(R.id.bt_city_1).performClick();
			assertEquals(com.selnorio.client.ui.user.CityChangeActivity.class.getName(), nextStarted().getComponent().getClassName());
			a.findViewById(R.id.bt_left_1).performClick();
			assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof MapSearchHomeActivity);
		} finally {
			cn.rick.core.constant.CorePreferences.avgpage = size;
		}
	}

	/**
	 * The list's banner shows 3 ads, flips on its own, opens each ad's target, and hides when
	 * closed.
	 */
	@Test
	public void adBannerFlowsOpensItsTargetAndCloses() throws Exception {
		HouseActivity a = list(group());
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
		waitFor("ads", () -> pager.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.viewpager_layout_p).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.indicator).getVisibility());
		assertEquals(0, pager.getCurrentItem());
		// Advancing main-looper time by 4.5 seconds moves the banner from page 0 to page 1.
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());

		// instantiateItem returns the page view. Page 0 targets project 1001, and page 2 a web
		// page opened in CommonWebActivity.
		nextStarted();
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent i = nextStarted();
		assertEquals(HouseDetailActvity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("id"));
		((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
		i = nextStarted();
		assertEquals(com.selnorio.client.ui.web.CommonWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.realty.example/guide/loan.html", i.getStringExtra("url"));

		a.findViewById(R.id.bt_ico_close_ad).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.viewpager_layout_p).getVisibility());
	}

	// ------------------------------------------------------------------ filters

	@Test
	@Config(shadows = CityGeocoder.class)
	public void districtTypeSortAndNearMeReloadTheList() throws Exception {
		// The list must be loaded before the condition popups can be used.
		final HouseActivity a = list(group());
		// The dictionary loads asynchronously, so the district bar is clicked until its first list
		// offers 4 categories. The extra popup opened by the last click is then dismissed.
		waitFor("dictionary", () -> {
			a.findViewById(R.id.tv_con_district).performClick();
			return popup() != null && ((ListView) popup().getContentView().findViewById(R.id.first_list)).getAdapter().getCount() == 4;
		});
		popup().dismiss();
		pick(a, R.id.tv_con_district, "区域", "姑苏区");
		expectRows(a, "1006", "1009");
		assertEquals("姑苏区", text(a, R.id.tv_con_district));
		pick(a, R.id.tv_con_district, "地铁2号线", "石路");
		expectRows(a, "1009");
		// type 别墅 on top of 石路: nothing
		pick(a, R.id.tv_con_type, "别墅", null);
		waitFor("no data", () -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE && rows(a).isEmpty());
		assertEquals(app().getString(R.string.text_house_num, 0), text(a, R.id.tv_house_num));
		// The district's "unlimited" entry clears the district, and the bar shows its category
		// name again. The type chosen earlier still applies, so only 1004 is left.
		pick(a, R.id.tv_con_district, "区域", "不限");
		assertEquals("区域", text(a, R.id.tv_con_district));
		expectRows(a, "1004");
		pick(a, R.id.tv_con_type, "不限", null);
		// With district and type cleared, sorting by average price ascending lists all ten
		// projects in this order.
		pick(a, R.id.tv_con_sort, "均价从低到高", null);
		expectRows(a, "1007", "1004", "1005", "1009", "1002", "1003", "1010", "1006", "1001", "1008");

		// near me: without a fix the location error is reported
		pick(a, R.id.tv_con_district, "附近", "1公里内");
		// With no fix known, choosing a near-me radius reports the location error instead of
		// reloading.
		waitFor("location error", () -> app().getString(R.string.text_location_error).equals(ShadowToast.getTextOfLatestToast()));
		// with a fix beside 1006, which the geocoder places in "苏州市": 1009 is 2.8 km away, 1001 3.9 km
		CityGeocoder.city = "苏州市";
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.3131);
		fix.setLongitude(120.6311);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The radius decides which projects are in range: 3 km covers 1009 and 1006, and 5 km adds
		// 1001.
		pick(a, R.id.tv_con_district, "附近", "3公里内");
		expectRows(a, "1009", "1006");
		pick(a, R.id.tv_con_district, "附近", "5公里内");
		expectRows(a, "1009", "1006", "1001");
	}

	/** The device's geocoder, naming the city of every place as the test sets it. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * This field is static so the test can set it before the pick. Until it is set, the
		 * locality stays null.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and always answers with one Address.
			Address place = new Address(Locale.CHINA);
			place.setLocality(city);
			return Arrays.asList(place);
		}
	}

	static void openFilter(HouseActivity a) {
		a.findViewById(R.id.tv_con_filter).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void submitFilter(HouseActivity a) {
		popup().getContentView().findViewById(R.id.btn_filter_submit).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The RangeSeekBar is taken to be the first child of the given layout container; the generic
	 * cast is unchecked.
	 */
	@SuppressWarnings("unchecked")
	static com.selnorio.client.ui.view.RangeSeekBar<Integer> seekBar(int layout) {
		return (com.selnorio.client.ui.view.RangeSeekBar<Integer>) ((ViewGroup) popup().getContentView().findViewById(layout)).getChildAt(0);
	}

	/**
	 * Each submit reloads the list, and the filter bar's label counts the active conditions.
	 */
	@Test
	public void filterPopupSendsRangesRoomsDecorationAndFeatures() throws Exception {
		final HouseActivity a = list(group());
		// Opens the filter popup repeatedly until it has a submit button, meaning the dictionary
		// has loaded.
		waitFor("dictionary", () -> {
			openFilter(a);
			return popup() != null && popup().getContentView().findViewById(R.id.btn_filter_submit) != null;
		});
		// The price range 15000 to 25000 alone leaves 4 projects, and the label counts 1
		// condition.
		seekBar(R.id.layout_price).setSelectedMinValue(15000);
		seekBar(R.id.layout_price).setSelectedMaxValue(25000);
		submitFilter(a);
		expectRows(a, "1004", "1005", "1007", "1009");
		assertEquals("筛选(1)", text(a, R.id.tv_con_filter));

		openFilter(a);
		assertEquals(15000, (int) seekBar(R.id.layout_price).getSelectedMinValue());
		// a choice is a tag with its word, not a tick box beside it
		assertNull(((CompoundButton) popup().getContentView().findViewById(R.id.rb_house_rooms_5plus)).getButtonDrawable());
		assertNull(((CompoundButton) find(popup().getContentView(), "品牌开发商")).getButtonDrawable());
		// Reopening keeps the earlier price. Adding the one-room choice makes 2 conditions and
		// leaves 1009.
		popup().getContentView().findViewById(R.id.rb_house_rooms_1).performClick();
		submitFilter(a);
		expectRows(a, "1009");
		assertEquals("筛选(2)", text(a, R.id.tv_con_filter));

		openFilter(a);
		// Reset clears the price and rooms. The two feature tags are then chosen, and the label
		// counts 2.
		popup().getContentView().findViewById(R.id.btn_filter_reset).performClick();
		find(popup().getContentView(), "精装修").performClick();
		find(popup().getContentView(), "学区房").performClick();
		submitFilter(a);
		expectRows(a, "1003", "1006");
		assertEquals("筛选(2)", text(a, R.id.tv_con_filter));

		openFilter(a);
		popup().getContentView().findViewById(R.id.btn_filter_reset).performClick();
		// A minimum area of 200 alone leaves 1004.
		seekBar(R.id.layout_area).setSelectedMinValue(200);
		submitFilter(a);
		expectRows(a, "1004");
		assertEquals("筛选(1)", text(a, R.id.tv_con_filter));

		openFilter(a);
		popup().getContentView().findViewById(R.id.btn_filter_reset).performClick();
		// Reset with nothing chosen gives all 10 rows and the bare label.
		submitFilter(a);
		waitFor("all", () -> rows(a).size() == 10);
		assertEquals("筛选", text(a, R.id.tv_con_filter));
	}

	/**
	 * After a city change, the list reloads without the submitted filter. A reopened popup starts
	 * unchecked and offers the new city's tags, and a choice made but never submitted is not sent.
	 */
	@Test
	public void aCityChangeClearsTheFilterPopup() throws Exception {
		final HouseActivity a = list(group());
		waitFor("dictionary", () -> {
			openFilter(a);
			return popup() != null && popup().getContentView().findViewById(R.id.btn_filter_submit) != null;
		});
		popup().getContentView().findViewById(R.id.rb_house_rooms_1).performClick();
		submitFilter(a);
		expectRows(a, "1009");

		// The app city is set first, then the change-city broadcast makes the list reload for it.
		app().setCity("shanghai");
		app().sendBroadcast(new Intent("com.selnorio.client.action.CHANGE_CITY"));
		expectRows(a, "2001");
		assertEquals("筛选", text(a, R.id.tv_con_filter));
		// The new city's dictionary loads asynchronously, so the popup is opened until it shows.
		waitFor("dictionary", () -> {
			openFilter(a);
			return popup().isShowing();
		});
		assertFalse(((android.widget.RadioButton) popup().getContentView().findViewById(R.id.rb_house_rooms_1)).isChecked());
		// the new city's own tag is offered
		assertNotNull(find(popup().getContentView(), "江景"));
		// a room picked, then the popup closed without submitting
		popup().getContentView().findViewById(R.id.rb_house_rooms_1).performClick();
		popup().getContentView().findViewById(R.id.close_pop_filter).performClick();
		// a later reload sends neither an old nor an unsubmitted choice: 2001 has no 1-room plan
		final int[] changes = { 0 };
		// Counts adapter change notifications. Waiting for at least two means the rows are checked
		// only after the sort's reload has changed the data again.
		listView(a).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		pick(a, R.id.tv_con_sort, "最新开盘", null);
		// A one-room filter would leave no rows, so 2001 showing proves the reload sent no room
		// choice.
		waitFor("reload", () -> changes[0] >= 2);
		assertEquals(Arrays.asList("2001"), rows(a));
	}

	// ------------------------------------------------------------------ search

	static boolean tabHidden() {
		Boolean hidden = null;
		// Scans every broadcast sent so far and keeps the value of the last hide-tab broadcast. It
		// gives false if there was none.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.selnorio.client.action.hide_tab".equals(i.getAction())) {
				hidden = i.getBooleanExtra("hide_tab", false);
			}
		}
		return Boolean.TRUE.equals(hidden);
	}

	/** Focus on the box opens the history panel. */
	static ListView history(HouseActivity s) {
		// Focusing the box must show the history panel and hide the tab bar.
		s.findViewById(R.id.search_input).requestFocus();
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_searchhistory).getVisibility());
		assertTrue(tabHidden());
		return (ListView) s.findViewById(R.id.list_search_history);
	}

	static void search(HouseActivity s, String keyword) {
		history(s);
		((TextView) s.findViewById(R.id.search_input)).setText(keyword);
		s.findViewById(R.id.bt_search_2).performClick();
	}

	@Test
	public void searchOffersHistoryAndSuggestionsAndSearchesKeywords() throws Exception {
		HouseActivity home = list(group());
		// Drains the queue; the search button starts a new HouseActivity, which is then built from
		// that intent.
		nextStarted();
		home.findViewById(R.id.bt_search_1).performClick();
		Intent i = nextStarted();
		final HouseActivity s = Robolectric.buildActivity(HouseActivity.class, i).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_searchhistory).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.layout_houselist).getVisibility());
		assertTrue(tabHidden());

		// typing asks for suggestions; one opens its project and joins the history
		((TextView) s.findViewById(R.id.search_input)).setText("石湖");
		final ListView mind = (ListView) s.findViewById(R.id.list_house_mind);
		// Typing fetches suggestions asynchronously; one matches the typed text.
		waitFor("suggestions", () -> mind.getAdapter().getCount() == 1 && s.findViewById(R.id.layout_list_mind).getVisibility() == View.VISIBLE);
		assertEquals("石湖雅苑", ((House) mind.getAdapter().getItem(0)).getName());
		// Choosing the suggestion opens project 1005, adds it to the history, and shows the tab
		// bar again.
		mind.performItemClick(null, 0, 0);
		assertEquals("1005", nextStarted().getStringExtra("id"));
		assertFalse(tabHidden());

		// the search button searches the typed keyword
		search(s, "姑苏");
		expectRows(s, "1006", "1009");
		search(s, "没有这个楼盘");
		waitFor("no data", () -> rows(s).isEmpty() && s.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.text_house_num, 0), text(s, R.id.tv_house_num));

		// history (after its header): the project opens, a keyword searches again
		ListView h = history(s);
		// The adapter adds a header and a footer around the entries. The three entries are the
		// suggested project and the two keywords, in the order they were added.
		assertEquals(3, h.getAdapter().getCount() - 2);
		// Position 1 is the project entry, which opens the project. Position 2 is a keyword entry,
		// which searches again.
		h.performItemClick(null, 1, 1);
		assertEquals("1005", nextStarted().getStringExtra("id"));
		h = history(s);
		h.performItemClick(null, 2, 2);
		expectRows(s, "1006", "1009");

		// the footer clears the history
		h = history(s);
		// The last adapter position is the footer. Clicking it empties the history and hides the
		// footer.
		View footer = h.getAdapter().getView(h.getAdapter().getCount() - 1, null, h);
		assertEquals("清除搜索历史", ((TextView) footer).getText().toString());
		footer.performClick();
		assertEquals(0, h.getAdapter().getCount() - 2);
		assertEquals(View.GONE, footer.getVisibility());
	}

	/**
	 * Shows how the stored history is kept per city: duplicates dropped, at most 20 entries, and
	 * clearing affects only the current city.
	 */
	@Test
	public void searchHistoryKeepsOneOfEachTwentyAtMostPerCity() {
		FyApplication app = app();
		app.addSearchHistory(new SearchHistory("湖"));
		// Adding an equal entry again keeps only one, whether it is a keyword or a project with
		// its pid.
		app.addSearchHistory(new SearchHistory("湖"));
		app.addSearchHistory(new SearchHistory("金鸡湖·澜岸", "1001"));
		app.addSearchHistory(new SearchHistory("金鸡湖·澜岸", "1001"));
		assertEquals(2, app.getSearchHistory().size());
		// 2 + 25 entries exceed the cap of 20, so the 7 oldest are dropped: both earlier entries
		// and k0 to k4. That leaves k5 first and k24 last.
		for (int i = 0; i < 25; i++) {
			app.addSearchHistory(new SearchHistory("k" + i));
		}
		List<SearchHistory> h = app.getSearchHistory();
		assertEquals(20, h.size());
		assertEquals("k5", h.get(0).getKeyword());
		assertEquals("k24", h.get(19).getKeyword());

		// Each city has its own history, so switching to shanghai shows none.
		app.setCity("shanghai");
		assertTrue(app.getSearchHistory().isEmpty());
		app.addSearchHistory(new SearchHistory("浦东"));
		app.setCity("suzhou");
		assertEquals(20, app.getSearchHistory().size());
		// Clearing only affects the current city, suzhou, so shanghai's entry survives.
		app.clearSearchHistory();
		app.setCity("shanghai");
		assertEquals("浦东", app.getSearchHistory().get(0).getKeyword());
	}

	// ------------------------------------------------------------------ city change

	static List<String> cities(Activity c, boolean sections) {
		// With sections true, this returns each row's section letter; otherwise it returns each
		// row's city name.
		List<String> out = new ArrayList<String>();
		ListView lv = (ListView) c.findViewById(R.id.pinned_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			SectionListItem item = (SectionListItem) lv.getAdapter().getItem(i);
			out.add(sections ? item.getSection() : ((CityInfo) item.getItem()).getCity_name());
		}
		return out;
	}

	static void pickCity(Activity c, String name) {
		// Clicks the row whose city name matches, then idles so the pick's effects run.
		int i = cities(c, false).indexOf(name);
		((ListView) c.findViewById(R.id.pinned_listview)).performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void cityChangeGroupsCitiesOffersTheLocatedOneAndTheTabFollowsAPick() throws Exception {
		HouseActivityGroup g = group();
		HouseActivity list = list(g);
		// The fix is set before CityChangeActivity is built, so its location lookup finds it.
		locate(31.239, 121.505, "上海市");
		nextStarted();
		list.findViewById(R.id.bt_city_1).performClick();
		final Activity c = Robolectric.buildActivity(CityChangeActivity.class, nextStarted()).setup().get();
		// There is one section letter per city row, grouped by initial.
		assertEquals(Arrays.asList("n", "s", "s", "w"), cities(c, true));
		// Once the device city is located, the screen offers to switch to it. Cancelling keeps the
		// picker open.
		waitFor("located", () -> "上海".equals(text(c, R.id.current_city)));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.text_map_location_city_msg, "上海"),
				((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
		offer.findViewById(R.id.dialog_button_cancel).performClick();

		// A pick sets the app city and finishes the picker. The list's city button and the map
		// centre follow it.
		pickCity(c, "无锡");
		assertEquals("wuxi", app().getCity());
		assertTrue(c.isFinishing());
		assertEquals("无锡", text(list, R.id.bt_city_1));
		// The picked city has no projects, so the list is empty and shows no-data.
		waitFor("no wuxi projects", () -> rows(list).isEmpty() && list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		LatLng centre = ((MapView) map(g, "FirstActivity").findViewById(R.id.mapview)).getMap().getMapStatus().target;
		assertEquals(31.4912, centre.latitude, 1e-6);
		assertEquals(120.3119, centre.longitude, 1e-6);
	}

	@Test
	public void cityChangeRetriesAFailedLocationAndOnAFirstRunOpensTheMenu() throws Exception {
		// isFirst 1 marks a first run, on which a pick opens MenuActivity.
		Intent i = new Intent(app(), CityChangeActivity.class).putExtra("isFirst", 1);
		final Activity c = Robolectric.buildActivity(CityChangeActivity.class, i).setup().get();
		final String failed = app().getString(R.string.text_changecity_location_failure);
		// There is no fix yet, so the current-city view shows the failure text.
		waitFor("failed", () -> failed.equals(text(c, R.id.current_city)));
		locate(32.06, 118.79, "南京市");
		// Tapping the current-city row retries the location, which now finds the new fix.
		c.findViewById(R.id.current_city_layout).performClick();
		waitFor("located", () -> "南京".equals(text(c, R.id.current_city)));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		nextStarted();
		pickCity(c, "南京");
		assertEquals("nanjing", app().getCity());
		// On a first run the pick starts MenuActivity.
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
