/*
 * Robolectric tests that open a project's detail screen against the test servers and then build
 * each screen it launches from the intent it produced: the full-screen album, the floor-plan
 * pager, the parameter page, the picture viewer and the news list. Navigation comes from
 * HouseDetailTest: openDetail opens the detail screen and clickAndNext taps a view and returns the
 * started intent. house() pulls a ready House model out of one such intent, and tap and pull build
 * touch gestures. The servers start once per class, so every expected count and string comes from
 * their fixed fixture data.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.HouseDetailTest.child;
import static com.selnorio.client.HouseDetailTest.clickAndNext;
import static com.selnorio.client.HouseDetailTest.openDetail;
import static com.selnorio.client.HouseDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.client.model.House;
import com.selnorio.client.model.HouseTypeInfo;
import com.selnorio.client.model.TrendInfo;
import com.selnorio.client.ui.house.AblumFullScreenActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.HouseParameterActivity;
import com.selnorio.client.ui.house.HouseTypeActivity;
import com.selnorio.client.ui.house.PicShowActivity;
import com.selnorio.client.ui.trend.TrendActvity;

import java.io.File;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The photo album, floor plans, parameters, picture viewer and news of a project. */
@RunWith(RobolectricTestRunner.class)
public class HousePhotosTest {

	/**
	 * Started once for the class, so all tests read the same fixture; that is why figures such as
	 * eight photos and two plans are written as constants.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * Taps the map row of pid's detail screen and returns the House serialized into that intent's
	 * "house" extra, so tests get a real model without building one by hand.
	 */
	private static House house(String pid) throws Exception {
		HouseDetailActvity a = openDetail(pid);
		return (House) clickAndNext(a, a.findViewById(R.id.layout_map)).getSerializableExtra("house");
	}

	/**
	 * A press and release at (50,50), 50 ms apart, short enough to count as a tap; idling the main
	 * looper afterwards runs whatever the click posted before the caller asserts.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A drag at x=100 from y=from to y=to in ten equal MOVE steps 20 ms apart, released at 300 ms;
	 * from 100 to 600 moves 50 px a step. Unlike tap it does not idle the looper, so the caller
	 * can still see the header or footer stretched before it springs back.
	 */
	private static void pull(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void albumWithCategoriesCounterFullScreenAndSave() throws Exception {
		HouseDetailActvity d = openDetail("1001");
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		Intent intent = clickAndNext(d, pager.getChildAt(0));
		assertEquals(AblumFullScreenActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(AblumFullScreenActivity.class, intent).setup().get();
		// The album opens at the position of the tapped pager page, and its counter is one-based,
		// so position 0 shows "1/8".
		int at = intent.getIntExtra("position", -1);
		assertEquals((at + 1) + "/8", text(a, R.id.tv_nums));

		// impression 2, reality 1, floor plans 2, support, template, traffic: in the detail's order
		ViewGroup labels = (ViewGroup) a.findViewById(R.id.layout_photo_type);
		String[] names = { "效果图", "实景图", "户型图", "配套图", "样板间", "交通图" };
		// Zero-based index of each category's first photo among the eight: impressions at 0–1,
		// reality at 2, plans at 3–4, then one photo each at 5, 6 and 7; the plans label must
		// therefore show "4/8".
		int[] first = { 0, 2, 3, 5, 6, 7 };
		String[] pics = { "鸟瞰效果图", "售楼处实景", "A户型", "星海广场商业", "118㎡样板间", "区位交通图" };
		assertEquals(6, labels.getChildCount());
		// Going backwards makes the first click jump to the last photo rather than the one already
		// showing, so a label that does nothing cannot pass by accident.
		for (int i = names.length - 1; i >= 0; i--) {
			assertEquals(names[i], ((TextView) labels.getChildAt(i)).getText().toString());
			labels.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals((first[i] + 1) + "/8", text(a, R.id.tv_nums));
			assertEquals(pics[i], text(a, R.id.tv_name));
		}

		View head = a.findViewById(R.id.head_layout);
		// One tap on the picture hides the title bar, using INVISIBLE so it keeps its space; a
		// second tap shows it again.
		tap(a.findViewById(R.id.albumView));
		assertEquals(View.INVISIBLE, head.getVisibility());
		tap(a.findViewById(R.id.albumView));
		assertEquals(View.VISIBLE, head.getVisibility());

		// Saving needs mounted external storage. Only DCIM is created here, so DCIM/Camera and its
		// single file both come from the save. The test polls for the success toast because the
		// save completes asynchronously.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.getParentFile().mkdirs();
		a.findViewById(R.id.download).performClick();
		waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, camera.list().length);
	}

	@Test
	public void floorPlansOpenAtTheTappedPlan() throws Exception {
		HouseDetailActvity d = openDetail("1001");
		// Tapping the second plan row (child 1) must open the pager on item 1.
		Activity a = Robolectric.buildActivity(HouseTypeActivity.class,
				clickAndNext(d, child(d, R.id.layout_house_type, 1))).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		TextView title = ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", title.getText().toString());
		assertEquals("B户型", text(a, R.id.tv_name));
		assertEquals("面积:143㎡", text(a, R.id.tv_area));
		// Changing the page in code must still update the title counter and the plan details, so
		// they follow page changes and not only the starting extra.
		pager.setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());
		assertEquals("A户型", text(a, R.id.tv_name));
		assertEquals("朝向:南北", text(a, R.id.tv_or));
	}

	@Test
	public void parametersAndPictureViewerByIntent() throws Exception {
		House h = house("1008");
		// Project 1008's House goes straight to the parameter screen; a total it does not know
		// shows as "待定".
		Activity p = Robolectric.buildActivity(HouseParameterActivity.class, new Intent().putExtra("house", h)).setup().get();
		assertEquals("高层", text(p, R.id.text_build_type));
		assertEquals("运河实业", text(p, R.id.text_developers));
		assertEquals("待定", text(p, R.id.text_total_households));

		h = house("1001");
		ArrayList<String> urls = new ArrayList<String>();
		for (HouseTypeInfo t : h.getPhotohome()) {
			urls.add(t.getP_url());
		}
		// The viewer gets the plan URLs, the starting position and the plan list as extras;
		// position 1 opens on plan B, and the caption joins the name with the layout in brackets.
		Intent intent = new Intent().putStringArrayListExtra("pic_list", urls).putExtra("position", 1)
				.putExtra("houseType", new ArrayList<HouseTypeInfo>(h.getPhotohome()));
		Activity a = Robolectric.buildActivity(PicShowActivity.class, intent).setup().get();
		assertEquals("B户型(四室两厅两卫)", text(a, R.id.house_type));
		((ViewPager) a.findViewById(R.id.albumView)).setCurrentItem(0);
		assertEquals("A户型(三室两厅两卫)", text(a, R.id.house_type));
		assertEquals("118㎡", text(a, R.id.area));
		// A tap on the picture hides the bottom caption bar.
		tap(a.findViewById(R.id.albumView));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void newsWithPullRefreshMoreAndNoNews() throws Exception {
		HouseDetailActvity d = openDetail("1001");
		Intent intent = clickAndNext(d, d.findViewById(R.id.text_more_trends));
		// visible() attaches the window so the pull-to-refresh list lays out and takes touches;
		// the rows arrive asynchronously, hence the wait for two.
		final Activity a = Robolectric.buildActivity(TrendActvity.class, intent).setup().visible().get();
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list);
		final ListView rows = list.getActureListView();
		waitFor(() -> rows.getCount() == 2);
		assertEquals("澜岸3号楼加推", ((TrendInfo) rows.getAdapter().getItem(0)).getNewstitle());
		// Children 0 and 2 of the pull list are its header and footer around the inner list; each
		// gets a positive height while pulled and returns to 0 when the refresh or load-more ends.
		final View header = list.getChildAt(0);
		final View footer = list.getChildAt(2);
		pull(list, 100, 600);
		assertTrue(header.getLayoutParams().height > 0);
		waitFor(() -> header.getLayoutParams().height == 0);
		// The fixture has only two news items, so neither a refresh nor loading more changes the
		// row count.
		assertEquals(2, rows.getCount());
		pull(list, 600, 100);
		assertTrue(footer.getLayoutParams().height > 0);
		waitFor(() -> footer.getLayoutParams().height == 0);
		assertEquals(2, rows.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.nodata_layout).getVisibility());

		// A bare intent naming project 1008, which has no news, must show the no-data layout with
		// the no-news text.
		final Activity none = Robolectric.buildActivity(TrendActvity.class, new Intent().putExtra("id", "1008")).setup().get();
		waitFor(() -> none.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.text_no_trend), text(none, R.id.tv_nodata));
	}
}
