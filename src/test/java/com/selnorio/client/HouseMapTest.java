/*
 * Exercises the project location map, its nearby-point search by category and the handoff to
 * navigation apps, plus the single-project address map. The map intent is obtained by tapping the
 * map row on a real detail screen, so the House extra is the one that screen sends. Markers are
 * found as MarkerView children of the map view, and point names are read by tapping each marker
 * and reading the popup. Navigation needs both a last known GPS location and at least one
 * resolvable navigation app, which setLocation and installNavigationApps supply through
 * Robolectric shadows.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.HouseDetailTest.clickAndNext;
import static com.selnorio.client.HouseDetailTest.openDetail;
import static com.selnorio.client.HouseDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;

import com.baidu.mapapi.map.MapView;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Block;
import com.selnorio.client.model.House;
import com.selnorio.client.model.RegionMap;
import com.selnorio.client.ui.house.AddressMapActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.NavigationAppLauncher;
import com.selnorio.client.ui.house.location.HouseLocationMapActivity;
import com.selnorio.client.ui.house.location.MarkerImageFactory;
import com.selnorio.client.ui.house.location.MarkerState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The project's map with nearby points and navigation, and the address map. */
@RunWith(RobolectricTestRunner.class)
public class HouseMapTest {

	/**
	 * Runs once before any test in this class.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	private static Intent mapIntent(String pid) throws Exception {
		HouseDetailActvity d = openDetail(pid);
		return clickAndNext(d, d.findViewById(R.id.layout_map));
	}

	/**
	 * Matches on the simple class name, so only MarkerView children count and the popup and other
	 * overlays are skipped.
	 */
	private static List<View> markers(Activity a) {
		List<View> list = new ArrayList<View>();
		ViewGroup map = (ViewGroup) a.findViewById(R.id.mapview);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getClass().getSimpleName().equals("MarkerView")) {
				list.add(map.getChildAt(i));
			}
		}
		return list;
	}

	/** The names the popup shows for the tapped point markers, sorted. */
	private static String pointNames(Activity a) {
		List<String> names = new ArrayList<String>();
		TextView name = (TextView) a.findViewById(R.id.pop_txt_name);
		for (View m : markers(a)) {
			// Cleared before each tap so a marker that opens no popup, such as the project's own
			// marker, leaves it empty and is skipped.
			name.setText("");
			m.performClick();
			ShadowLooper.idleMainLooper();
			if (name.length() > 0) {
				assertTrue(name.isShown());
				names.add(name.getText().toString());
			}
		}
		// Sorted so the result does not depend on the order markers were added.
		Collections.sort(names);
		return String.join(" ", names);
	}

	/**
	 * Builds both apps' launch intents from the given start point and the project's coordinates,
	 * then registers a ResolveInfo for each exact intent so the package manager reports the app as
	 * installed; the activity name is arbitrary.
	 */
	private static void installNavigationApps(Activity a, House h, double lat, double lng) {
		String city = ((FyApplication) a.getApplication()).getCityName();
		for (NavigationAppLauncher.App app : new NavigationAppLauncher.App[] {
				NavigationAppLauncher.createBaiduAppInfo(a.getApplication(), lat, lng, h.getLat(), h.getLng(), city, h.getAddress()),
				NavigationAppLauncher.createAmapAppInfo(a.getApplication(), lat, lng, h.getLat(), h.getLng(), city, h.getAddress()) }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app.getIntent().getPackage();
			info.activityInfo.name = "Navi";
			shadowOf(a.getPackageManager()).addResolveInfoForIntent(app.getIntent(), info);
		}
	}

	/**
	 * Sets only the GPS provider's last known location.
	 */
	private static void setLocation(Context c, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void nearbyPointsByCategoryAndNavigation() throws Exception {
		Intent intent = mapIntent("1006");
		House h = (House) intent.getSerializableExtra("house");
		Activity a = Robolectric.buildActivity(HouseLocationMapActivity.class, intent).setup().get();
		// Before any category is chosen, only the project's own marker is on the map.
		assertEquals(1, markers(a).size());
		int[] buttons = { R.id.btnPoiBus, R.id.btnPoiMetro, R.id.btnPoiSchool, R.id.btnPoiHospital, R.id.btnPoiBank, R.id.btnPoiShopping };
		String[] expected = { "乐桥公交站 观前街东公交站", "临顿路站 乐桥站 察院场站 相门站", "平江实验学校 苏州大学 苏州市第一中学 草桥中学",
				"苏州大学附属儿童医院", "中国农业银行苏州分行 中国工商银行观前支行 中国建设银行苏州分行 中国银行苏州分行 交通银行苏州分行",
				"人民商场 泰华商城 观前街" };
		// Each category button replaces the previous points; the expected names are sorted to
		// match pointNames.
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(expected[i], pointNames(a));
		}

		// The order matters: with no location the first tap gives the location error, with a
		// location but no app it gives the no-app message, and only after both are set does the
		// chooser appear.
		a.findViewById(R.id.bt_nav).performClick();
		waitFor(() -> a.getString(R.string.text_location_error).equals(ShadowToast.getTextOfLatestToast()));
		setLocation(a, 31.30, 120.62);
		a.findViewById(R.id.bt_nav).performClick();
		waitFor(() -> a.getString(R.string.no_navigation_app).equals(ShadowToast.getTextOfLatestToast()));

		installNavigationApps(a, h, 31.30, 120.62);
		a.findViewById(R.id.bt_nav).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, choice.getListView().getCount());
		assertEquals("高德地图", choice.getListView().getItemAtPosition(1));
		// Item 1 launches the second registered app, whose data URI must carry the destination
		// coordinates.
		shadowOf(choice).clickOnItem(1);
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", nav.getPackage());
		assertTrue(nav.getDataString().contains("lat=31.313&lon=120.631"));
	}

	@Test
	public void noPointOfACategoryNearby() throws Exception {
		// no bus stop lies within 2 km of 1001
		Activity a = Robolectric.buildActivity(HouseLocationMapActivity.class, mapIntent("1001")).setup().get();
		// No bus stop lies within reach of 1001, so the search shows the no-result toast and adds
		// no markers.
		a.findViewById(R.id.btnPoiBus).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(1, markers(a).size());
	}

	@Test
	public void markerFactoryDrawsRegionBlockAndVipMarkers() throws Exception {
		// Only checks that each drawing method returns a drawable for a region, a pressed block
		// and a VIP house; ReflectUtil.copy fills the RegionMap from the JSON keys.
		MarkerImageFactory f = new MarkerImageFactory(RuntimeEnvironment.getApplication());
		RegionMap region = ReflectUtil.copy(RegionMap.class, new JSONObject("{\"region_name\":\"工业园区\",\"count\":5}"));
		assertNotNull(f.makeRegionDrawable1(11, region));
		assertNotNull(f.makeBlockDrawable(12, MarkerState.PRESSED, new Block("1", "星海花园")));
		House vip = new House();
		vip.setName("金鸡湖·澜岸");
		vip.setPrice("42000");
		assertNotNull(f.makeHouseDrawableVip(11, MarkerState.NORMAL, vip));
	}

	@Test
	public void addressMapByIntent() throws Exception {
		Intent intent = mapIntent("1006");
		House h = (House) intent.getSerializableExtra("house");
		// The address map takes the House extra directly, without going through the detail screen.
		Activity a = Robolectric.buildActivity(AddressMapActivity.class, new Intent().putExtra("house", h)).setup().get();
		assertEquals(1, markers(a).size());
		assertEquals("平江府", text(a, R.id.tv_name));
		assertEquals("苏州姑苏区干将东路与平江路交汇处", text(a, R.id.tv_address));
		View info = a.findViewById(R.id.tv_name);
		// Walks up from tv_name to the map's direct child, the info window that carries the click
		// listener.
		while (!(info.getParent() instanceof MapView)) {
			info = (View) info.getParent();
		}
		setLocation(a, 31.30, 120.62);
		installNavigationApps(a, h, 31.30, 120.62);
		info.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 launches the first registered app.
		shadowOf(choice).clickOnItem(0);
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
	}
}
