/*
 * Drives the intelligent house search end to end under Robolectric, against the servers started
 * once for the class. It covers the three-step wizard's validation and back navigation, the wizard
 * failing without its search dictionary, the login detour before the result screen, and the
 * saved-solution list with paging, opening and deletion. The helpers build the wizard only after
 * its options have arrived, and they find option check boxes by their visible label. The tests
 * share application state such as the logged-in user and the cache, so each test sets up the user
 * it needs first.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.ViewingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.House;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.intelligent.IntelligentFindHouseActivity;
import com.selnorio.client.ui.intelligent.IntelligentFindhouseResultActivity;
import com.selnorio.client.ui.intelligent.MyIntelligenceSolutionListActivity;
import com.selnorio.client.ui.me.MeActivity;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Intelligent search: the wizard, its result and the saved solutions. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentSearchTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	static IntelligentFindHouseActivity wizard() throws Exception {
		IntelligentFindHouseActivity a = Robolectric.buildActivity(IntelligentFindHouseActivity.class).setup().get();
		// Waits until the average-price layout has children, a sign that the search options have
		// arrived; looking up a box before that would return null.
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.layout_avg_prices)).getChildCount() > 0);
		return a;
	}

	/** The wizard's check box showing text. */
	static CheckBox box(Activity a, int layout, String text) {
		return (CheckBox) find(a.findViewById(layout), text);
	}

	/**
	 * Depth-first search of the view tree that checks a view before its children and visits
	 * children in index order. It returns the first CheckBox whose text equals text exactly, or
	 * null if none matches, which lets a test assert that an option is absent.
	 */
	private static View find(View v, String text) {
		if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static boolean shown(Activity a, int id) {
		// isShown is true only when this view and every ancestor are visible, so it tells which
		// wizard step is on screen even when only a step's container is hidden.
		return a.findViewById(id).isShown();
	}

	@Test
	public void wizardStepsRefuseEmptyChoicesAndGoBack() throws Exception {
		IntelligentFindHouseActivity a = wizard();
		// Submitting step 1 with nothing chosen must show the living-status prompt and stay on
		// step 1.
		a.findViewById(R.id.submit_step_1).performClick();
		assertEquals("请选择居住状态！", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a, R.id.submit_step_1));
		a.findViewById(R.id.rb_couple).performClick();
		a.findViewById(R.id.submit_step_1).performClick();
		assertTrue(shown(a, R.id.submit_step_2));
		assertFalse(shown(a, R.id.submit_step_1));
		a.findViewById(R.id.submit_step_2).performClick();
		assertEquals("请选择居住区域！", ShadowToast.getTextOfLatestToast());
		// one region at a time
		box(a, R.id.layout_regions, "姑苏区").performClick();
		// Regions are single-choice, so checking a second region unchecks the first.
		box(a, R.id.layout_regions, "工业园区").performClick();
		assertFalse(box(a, R.id.layout_regions, "姑苏区").isChecked());
		// Clicking the checked region again unchecks it and leaves no region chosen, so step 2 is
		// refused once more.
		box(a, R.id.layout_regions, "工业园区").performClick();
		a.findViewById(R.id.submit_step_2).performClick();
		assertEquals("请选择居住区域！", ShadowToast.getTextOfLatestToast());
		box(a, R.id.layout_regions, "姑苏区").performClick();
		a.findViewById(R.id.submit_step_2).performClick();
		assertTrue(shown(a, R.id.submit_step_3));
		assertFalse(shown(a, R.id.submit_step_2));
		// The price step offers no catch-all option, so looking up that label yields null.
		assertNull(box(a, R.id.layout_avg_prices, "全部"));
		a.findViewById(R.id.submit_step_3).performClick();
		assertEquals("请选择楼盘均价！", ShadowToast.getTextOfLatestToast());

		// Back (head button, then the key) goes back a step; on the first step it closes
		((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_left().performClick();
		assertTrue(shown(a, R.id.submit_step_2));
		assertFalse(shown(a, R.id.submit_step_3));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shown(a, R.id.submit_step_1));
		// Going back from step 2 must not close the wizard; only the second key press, made on
		// step 1, does.
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void wizardWithoutItsDictionarySaysSoAndCloses() throws Exception {
		// Builds the cache key of the search dictionary for the current city. The test waits for
		// the entry to exist before deleting it, so the delete comes after the entry has been
		// written.
		String cached = "apicache_" + app().getCity() + "_house.getHouseSearchDict";
		waitFor(() -> app().getCacheService().getCache(cached) != null);
		app().getCacheService().deleteCache(cached);
		// With the cached copy gone and no active network, the wizard cannot get its options, so
		// it must report the failure and finish.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		IntelligentFindHouseActivity a = Robolectric.buildActivity(IntelligentFindHouseActivity.class).setup().get();
		waitFor(() -> "获取配置信息失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void wizardAsksForLoginThenShowsTheResult() throws Exception {
		// Starting logged out makes the last step go through login first.
		app().setUser(null);
		IntelligentFindHouseActivity a = wizard();
		a.findViewById(R.id.rb_smallfamily).performClick();
		a.findViewById(R.id.submit_step_1).performClick();
		box(a, R.id.layout_regions, "姑苏区").performClick();
		a.findViewById(R.id.submit_step_2).performClick();
		box(a, R.id.layout_avg_prices, "3万元/㎡以上").performClick();
		a.findViewById(R.id.submit_step_3).performClick();
		// Submitting step 3 without a user opens login instead of the result.
		Intent login = next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		freshUser();
		// Returning RESULT_OK from login, after a user has been set, makes the wizard open the
		// result with the chosen values and finish itself.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		Intent open = next(a);
		assertTrue(a.isFinishing());
		// These are the extras expected for the choices made: the small-family button maps to
		// status 3, the region to its code, and the price band of 30,000 and above to a lower
		// bound with no upper limit.
		assertEquals("3", open.getStringExtra("family_status"));
		assertEquals("gusu", open.getStringExtra("living_region"));
		assertEquals("30000,不限", open.getStringExtra("average_price"));

		IntelligentFindhouseResultActivity r = Robolectric.buildActivity(IntelligentFindhouseResultActivity.class, open).setup().get();
		ListView houses = (ListView) r.findViewById(R.id.listView_house);
		ListView counsellors = (ListView) r.findViewById(R.id.listView_conselor);
		// The counsellor list filling up is the sign that the search has returned; the house list
		// is then checked at once.
		waitFor(() -> counsellors.getAdapter().getCount() > 0);
		assertEquals(1, houses.getAdapter().getCount());
		assertEquals("1006", ((House) houses.getAdapter().getItem(0)).getPid());
		assertEquals("张蕾", ((Conselor) counsellors.getAdapter().getItem(0)).getName());
		// The search has an exact match (project 1006), so the closest-projects tip stays hidden.
		assertEquals(View.GONE, r.findViewById(R.id.recommend_tip).getVisibility());
		houses.performItemClick(null, 0, 0);
		Intent detail = next(r);
		assertEquals(HouseDetailActvity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1006", detail.getStringExtra("id"));
		counsellors.performItemClick(null, 0, 0);
		Intent card = next(r);
		assertEquals(ConselorDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("200003", card.getStringExtra("intent_fopenid"));
		// Re-choosing opens a new wizard and closes this result screen.
		r.findViewById(R.id.re_choose).performClick();
		assertEquals(IntelligentFindHouseActivity.class.getName(), next(r).getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void savedSolutionsPageOpenAndDeleteAfterConfirm() throws Exception {
		// Saves eleven solutions through the API as a fresh user: first one whose region has no
		// exact match, then ten that do match.
		FyApplication app = freshUser();
		// the oldest has no exact match: its result recommends the closest projects
		assertEquals(1, app.getApi().getHouseListByIntelligence("1", "xiangcheng", "30000,不限").getResult());
		for (int i = 0; i < 10; i++) {
			assertEquals(1, app.getApi().getHouseListByIntelligence("3", "gusu", "30000,不限").getResult());
		}
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.my_intelligence).performClick();
		MyIntelligenceSolutionListActivity a = Robolectric.buildActivity(MyIntelligenceSolutionListActivity.class, next(me)).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.list);
		ListView list = pull.getActureListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The first page holds ten solutions, so the eleventh, the oldest, appears only with the
		// next page.
		assertEquals(10, list.getAdapter().getCount());
		// The refresh listener is a private field of PullToRefreshBase, so reflection is used to
		// reach it; calling its footer callback loads the next page without simulating a pull
		// gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(pull)).onFooterRefresh();
		waitFor(() -> list.getAdapter().getCount() == 11);

		// Position 10 is the last item, the oldest solution, which has no exact match.
		list.performItemClick(null, 10, 0);
		Intent open = next(a);
		// Opened from the saved list, the result carries FROM_TYPE_MINE, and this hides the
		// re-choose area checked below.
		assertEquals(IntelligentFindhouseResultActivity.FROM_TYPE_MINE, open.getIntExtra("from_type", 0));
		IntelligentFindhouseResultActivity r = Robolectric.buildActivity(IntelligentFindhouseResultActivity.class, open).setup().get();
		// The tip becoming visible shows that the result fell back to recommended projects, while
		// the house list still has entries.
		waitFor(() -> r.findViewById(R.id.recommend_tip).getVisibility() == View.VISIBLE);
		assertTrue(((ListView) r.findViewById(R.id.listView_house)).getAdapter().getCount() > 0);
		assertEquals(View.GONE, r.findViewById(R.id.layout_rechoose).getVisibility());

		Object first = list.getAdapter().getItem(0);
		// A long press on the first item asks for confirmation, and pressing OK deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		waitToast("删除成功");
		// After the delete the list holds ten again with a different first item, and the server
		// agrees: a page of up to 20 returns ten.
		assertEquals(10, list.getAdapter().getCount());
		assertNotSame(first, list.getAdapter().getItem(0));
		assertEquals(10, app.getApi().getMyIntelligenceHouseList(1, 20).size());
	}
}
