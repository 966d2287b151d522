/*
 * Drives the project detail screen under Robolectric against the test API server and checks how
 * loaded project data fills the views and which intent each tap starts. openDetail builds the
 * activity and polls until the name view has text or the activity is finishing, so every test
 * starts from a loaded or closed screen. clickAndNext clicks, drains the main looper and pops the
 * next started intent, and the map tests reuse it along with openDetail and text. Each test picks
 * a project id whose server data has the shape it checks, and the group-buy test registers a fresh
 * user and relies on login and a refresh broadcast reloading the screen.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.ui.appoint.AppointLookEditActivity;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.HouseTypeActivity;
import com.selnorio.client.ui.house.location.HouseLocationMapActivity;
import com.selnorio.client.ui.me.HouseHistoryDBService;
import com.selnorio.client.ui.tools.LoanCalActivity;
import com.selnorio.client.ui.trend.TrendActvity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The project detail screen against the API server. */
@RunWith(RobolectricTestRunner.class)
public class HouseDetailTest {

	/**
	 * Runs once before any test in the class; the group-buy test calls start() again only to reach
	 * the server's getCode.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}


	/**
	 * Passes pid as the "id" extra. setup() takes the activity through resume, but the project
	 * data arrives later, so waitFor polls until either the activity finishes (a failed load) or
	 * tv_name has text; callers must check isFinishing themselves.
	 */
	static HouseDetailActvity openDetail(String pid) throws Exception {
		Intent intent = new Intent().putExtra("id", pid);
		final HouseDetailActvity a = Robolectric.buildActivity(HouseDetailActvity.class, intent).setup().get();
		waitFor(() -> a.isFinishing() || text(a, R.id.tv_name).length() > 0);
		return a;
	}

	/**
	 * Casts the found view to TextView, so an id that names another view type fails with
	 * ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts a listener consumed the click, then idles the main looper so work posted by the
	 * click runs before the next started intent is taken. getNextStartedActivity removes the
	 * intent it returns, so each call sees only starts since the previous one, and null means the
	 * click started nothing, which tests use to assert that a tap only showed a toast.
	 */
	static Intent clickAndNext(Activity a, View v) {
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	static View child(Activity a, int id, int index) {
		return ((ViewGroup) a.findViewById(id)).getChildAt(index);
	}

	@Test
	public void showsTheProjectAndOpensItsParts() throws Exception {
		final HouseDetailActvity a = openDetail("1001");
		assertEquals("金鸡湖·澜岸", text(a, R.id.tv_name));
		// impression 2, reality 1, floor plans 2, support, template, traffic 1 each
		assertEquals("1/8", text(a, R.id.tv_pic_num));
		// Moving to page index 3 makes the counter read 4/8, so it is one-based over all eight
		// images counted above.
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		assertEquals("4/8", text(a, R.id.tv_pic_num));
		assertEquals("均价42000元/㎡", text(a, R.id.text_price));
		assertEquals("在售", text(a, R.id.text_sellstatus));
		assertEquals("2024-09-28", text(a, R.id.text_opentime));
		assertEquals("2026-06-30", text(a, R.id.text_stay_time));
		// The first child of feature_container is the row that holds the three feature tags.
		assertEquals(3, ((ViewGroup) child(a, R.id.feature_container, 0)).getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_discounthouse).getVisibility());
		assertEquals("看房团报名", text(a, R.id.text_lookhouse));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_appoint).getVisibility());
		assertEquals("澜岸3号楼加推", text(a, R.id.tv_trend_title));
		assertEquals("地址:苏州工业园区星海街与苏州大道交汇处", text(a, R.id.text_address2));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.layout_listView_conselor)).getChildCount());
		// Two counsellors fit on one page, so the page switch stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.conselor_switch).getVisibility());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.layout_house_type)).getChildCount());
		// the title row and three nearby projects
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.layout_recommended_house)).getChildCount());
		assertEquals("苏州湖岸置业有限公司", text(a, R.id.text_developers));
		// Polled rather than read once because the screen may write the history entry after the
		// name is shown.
		waitFor(() -> {
			for (House h : HouseHistoryDBService.getDBService(a).getHouseList("suzhou")) {
				if ("1001".equals(h.getPid())) {
					return true;
				}
			}
			return false;
		});

		// The toggle flips the extra parameter section, so two clicks must return it to GONE.
		a.findViewById(R.id.iv_more_params).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_more_params).getVisibility());
		a.findViewById(R.id.iv_more_params).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layout_more_params).getVisibility());

		// The header's right button shares through a chooser; the wrapped intent's text must end
		// with this project's id query.
		Intent share = clickAndNext(a, ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right());
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=1001"));
		Intent dial = clickAndNext(a, a.findViewById(R.id.bt_tel));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0512-62880001", dial.getDataString());
		assertEquals(LoanCalActivity.class.getName(), clickAndNext(a, a.findViewById(R.id.tv_cal)).getComponent().getClassName());
		Intent map = clickAndNext(a, a.findViewById(R.id.layout_map));
		assertEquals(HouseLocationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1001", ((House) map.getSerializableExtra("house")).getPid());
		// Tapping floor plan row 1 passes its index as "position", while the "more" link below
		// always opens at position 0.
		Intent plan = clickAndNext(a, child(a, R.id.layout_house_type, 1));
		assertEquals(HouseTypeActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals(1, plan.getIntExtra("position", -1));
		assertEquals(0, clickAndNext(a, a.findViewById(R.id.text_more_housetype)).getIntExtra("position", -1));
		Intent news = clickAndNext(a, a.findViewById(R.id.layout_first_trend));
		assertEquals(TrendActvity.class.getName(), news.getComponent().getClassName());
		assertEquals("1001", news.getStringExtra("id"));
		assertEquals("1001", clickAndNext(a, a.findViewById(R.id.text_more_trends)).getStringExtra("id"));
		// Each counsellor row carries its openid as "intent_fopenid"; the first row here is
		// 200001.
		Intent counsellor = clickAndNext(a, child(a, R.id.layout_listView_conselor, 0));
		assertEquals(ConselorDetailActivity.class.getName(), counsellor.getComponent().getClassName());
		assertEquals("200001", counsellor.getStringExtra("intent_fopenid"));
		// Row 0 of the recommended list is the title row, so index 1 is the first nearby project.
		Intent near = clickAndNext(a, child(a, R.id.layout_recommended_house, 1));
		assertEquals(HouseDetailActvity.class.getName(), near.getComponent().getClassName());
		assertNotNull(near.getStringExtra("id"));
		Intent appoint = clickAndNext(a, a.findViewById(R.id.bt_appoint));
		assertEquals(AppointLookEditActivity.class.getName(), appoint.getComponent().getClassName());
		assertEquals("1001", ((House) appoint.getSerializableExtra("house")).getPid());
	}

	@Test
	public void projectWithoutPriceDatesPlansOrViewings() throws Exception {
		HouseDetailActvity a = openDetail("1008");
		assertEquals("待定", text(a, R.id.text_price));
		assertEquals(View.GONE, a.findViewById(R.id.text_opentime).getVisibility());
		assertEquals("待定", text(a, R.id.text_license));
		assertEquals(View.GONE, a.findViewById(R.id.layout_discounthouse).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_lookhouse).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bt_appoint).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_trends).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_entire_house_type).getVisibility());
		// With no phone number the call button starts nothing, so clickAndNext returns null and
		// only the toast shows.
		assertNull(clickAndNext(a, a.findViewById(R.id.bt_tel)));
		assertEquals("对不起,您所拨打的号码是空号,请联系房呀客服!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void counsellorsThreeAtATime() throws Exception {
		// 1009 has four counsellors: 200004, 200001, 200002, 200003
		HouseDetailActvity a = openDetail("1009");
		// Pages hold three rows. Each switch click moves the start of the window forward by three,
		// wrapping over the four ids: start 0 gives 200004 200001 200002, start 3 gives 200003
		// 200004 200001, and start 6 mod 4 = 2 gives 200002 200003 200004.
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.layout_listView_conselor);
		assertEquals("200004 200001 200002", openids(a, rows));
		View sw = a.findViewById(R.id.conselor_switch);
		assertEquals(View.VISIBLE, sw.getVisibility());
		sw.performClick();
		assertEquals("200003 200004 200001", openids(a, rows));
		sw.performClick();
		assertEquals("200002 200003 200004", openids(a, rows));
	}

	/**
	 * Reads each visible row's openid by clicking it and taking the started intent's extra;
	 * clickAndNext pops every intent, so no stray starts are left for later checks.
	 */
	private static String openids(HouseDetailActvity a, ViewGroup rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			sb.append(i > 0 ? " " : "").append(clickAndNext(a, rows.getChildAt(i)).getStringExtra("intent_fopenid"));
		}
		return sb.toString();
	}

	@Test
	public void failedLoadShowsTheMessageAndCloses() throws Exception {
		// The load fails, so openDetail returns as soon as the activity is finishing, with the
		// server's message shown as a toast.
		HouseDetailActvity a = openDetail("9999");
		assertTrue(a.isFinishing());
		assertEquals("楼盘不存在", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds an eleven-digit number from the microsecond clock modulo 10^8, zero-padded to eight
	 * digits, so separate runs usually use different numbers; e.g. nanoTime 123456789012345 gives
	 * 123456789012 µs, mod 10^8 = 56789012, so "13756789012".
	 */
	static String freshPhone() {
		return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	@Test
	public void viewingSignUpChecksThePhone() throws Exception {
		HouseDetailActvity a = openDetail("1002");
		a.findViewById(R.id.layout_lookhouse).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText mobile = (EditText) d.findViewById(R.id.et_mobile);
		View ok = d.findViewById(R.id.dialog_button_ok);
		// A lone space is rejected as a missing number, not as a malformed one.
		mobile.setText(" ");
		ok.performClick();
		assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
		// A seven-digit number gets the invalid-phone message and the dialog stays open.
		mobile.setText("1380000");
		ok.performClick();
		assertEquals(a.getString(R.string.msg_phone_invalidate), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Submission is asynchronous, so the test polls until the dialog is dismissed before
		// reading the success toast.
		mobile.setText(freshPhone());
		ok.performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("报名成功，置业顾问将尽快与您联系", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupBuyAsksForLoginAndTheLoginReloads() throws Exception {
		final HouseDetailActvity a = openDetail("1003");
		FyApplication app = (FyApplication) a.getApplication();
		// Logged out, the group-buy row opens LoginActivity; that same intent builds the login
		// screen below, so it gets whatever extras the detail screen sent.
		Intent login = clickAndNext(a, a.findViewById(R.id.layout_discounthouse));
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Registers through the API directly: request a code for the fresh number, then read that
		// code back from the test server.
		String phone = freshPhone();
		app.getApi().getVerifyCode(phone);
		RegisterInfo info = new RegisterInfo();
		info.setPhone(phone);
		info.setPassword("123456");
		info.setCode(TestServers.start().getCode(phone));
		assertEquals(1, app.getApi().register(info).getResult());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.username)).setText(phone);
		((EditText) l.findViewById(R.id.password)).setText("123456");
		((TextView) a.findViewById(R.id.tv_name)).setText("");
		// tv_name was cleared just above so that waitFor can only pass once the post-login reload
		// fills it again.
		l.findViewById(R.id.login).performClick();
		waitFor(() -> text(a, R.id.tv_name).length() > 0);
		assertEquals(phone, app.getUser_2().getMobile());
		// the reload replaces the rows instead of adding them again
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_listView_conselor)).getChildCount());
		// Counts match the first load, so the reload replaced its rows instead of appending
		// copies.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.layout_house_type)).getChildCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.layout_recommended_house)).getChildCount());

		// Logged in, group buy shows a toast with a custom view, so the test polls for a toast
		// that has a view and reads the message from its first child.
		a.findViewById(R.id.layout_discounthouse).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		assertEquals("申请拼团成功", ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText());

		// once booked, the appointment button only tells so
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
		// Books a viewing through the API 86400000 ms (24 hours) ahead, formatted to the minute.
		assertEquals(1, app.getApi().appointSeeHouse("1003", "张三", "1", time).getResult());
		((TextView) a.findViewById(R.id.tv_name)).setText("");
		// Clearing tv_name first lets waitFor detect the reload this broadcast triggers.
		a.sendBroadcast(new Intent("com.selnorio.client.action.refresh_house_detail"));
		waitFor(() -> text(a, R.id.tv_name).length() > 0);
		// Once booked, the appointment button starts nothing and only shows a toast.
		assertNull(clickAndNext(a, a.findViewById(R.id.bt_appoint)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已约看此楼盘"));
	}
}
