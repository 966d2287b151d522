/*
 * Drives the viewings screens under Robolectric against the live test servers: each test registers
 * a fresh account through the API, seeds bookings either through the API or through the booking
 * form, and then checks what the tab, the viewing list and the form show and which activity each
 * tap starts. Helpers fill the form the way a user would, opening the calendar as a separate
 * activity and then the hour popup, while expire edits the server's stored viewing by reflection
 * to put one in the past. Server replies arrive on other threads, so checks after a network call
 * go through waitFor.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.ui.appoint.AppointLookEditActivity;
import com.selnorio.client.ui.view.CalendarActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Viewings tab, its list and booking a viewing, against the API server. */
@RunWith(RobolectricTestRunner.class)
public class ViewingsTest {

	/**
	 * Runs once before the class's tests; later start() calls, as in freshUser and expire, return
	 * this same server.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * Compares with the latest toast only, so an earlier toast with the same text that is still
	 * the latest also satisfies it.
	 */
	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static FyApplication app() {
		return (FyApplication) RuntimeEnvironment.getApplication();
	}

	/** Registers a new account through the API and logs the app in as it. */
	static FyApplication freshUser() throws Exception {
		FyApplication app = app();
		// Builds an 11-digit number from the microsecond clock, e.g. nanoTime/1000 ending in
		// 56789012 gives 13756789012, so each call registers a different phone in practice.
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
		app.getApi().getVerifyCode(phone);
		RegisterInfo info = new RegisterInfo();
		info.setPhone(phone);
		info.setPassword("123456");
		// Takes the code the server issued for this phone directly from the test server.
		info.setCode(TestServers.start().getCode(phone));
		LoginResultInfo r = app.getApi().register(info);
		// The server's message becomes the failure text; only result 1 is accepted as success.
		assertEquals(r.getMsg(), 1, r.getResult());
		app.setUser(r.getData());
		return app;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call yields the next unseen
	 * start (null when none), and tests call it once per expected start, in order.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Date offset days from today in yyyy-MM-dd, the form the calendar and the server use in these
	 * tests.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static void book(String pid) throws Exception {
		// Books pid for tomorrow at 10:00 through the API, skipping the form, and fails unless the
		// result is 1.
		assertEquals(1, app().getApi().appointSeeHouse(pid, "测试", "1", day(1) + " 10:00").getResult());
	}

	/** Lets time pass on the server for the user's viewing of pid: it is now in the past. */
	@SuppressWarnings("unchecked")
	static void expire(String openid, String pid) throws Exception {
		// Reaches by reflection into the ApiServer's private api object, then its users map keyed
		// by openid and that user's viewings list, holding the api object's lock during the edit.
		Object api = field(TestServers.start(), "api");
		synchronized (api) {
			Object user = ((Map<String, Object>) field(api, "users")).get(openid);
			for (com.google.gson.JsonObject v : (List<com.google.gson.JsonObject>) field(user, "viewings")) {
				if (v.get("pid").getAsString().equals(pid)) {
					// Moves every matching viewing to yesterday 10:00, which the list screen then
					// counts as expired.
					v.addProperty("reserve_time", day(-1) + " 10:00");
				}
			}
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the exact runtime class, not its superclasses, and throws
		// NoSuchFieldException if the name is absent; setAccessible lets private fields be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	@Config(qualifiers = "w220dp-xhdpi")
	public void viewingsTabShowsEmptyViewThenCounsellorOnCityChange() throws Exception {
		freshUser();
		// setup() takes the activity through create, start and resume; the count text fills in
		// only after the server answers, hence the wait.
		AppointLookHomeActivity a = Robolectric.buildActivity(AppointLookHomeActivity.class).setup().get();
		waitFor(() -> text(a, R.id.tv_appoint_num).equals("约看房源共0个"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_data).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_conselor_server).getVisibility());

		book("1002");
		// The test relies on this broadcast to make the open tab reload; without a reload the
		// count would stay at 0 and the wait below would time out.
		a.sendBroadcast(new Intent("com.selnorio.client.action.CHANGE_CITY"));
		waitFor(() -> text(a, R.id.tv_appoint_num).equals("约看房源共1个"));
		assertEquals(View.GONE, a.findViewById(R.id.layout_no_data).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_conselor_server).getVisibility());
		assertEquals("王静", text(a, R.id.tv_name));
		// all three tags fit beside the chat button on this narrow high-density screen
		assertEquals(3, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.view_tag_list)).getChildAt(0)).getChildCount());
		a.findViewById(R.id.btn_chat).performClick();
		// The chat button must start a dial intent, not a chat screen.
		assertEquals(Intent.ACTION_DIAL, next(a).getAction());
		a.findViewById(R.id.layout_appoints).performClick();
		assertEquals(AppointLookDetailListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void viewingListSplitsValidAndExpired() throws Exception {
		FyApplication app = freshUser();
		book("1005");
		book("1009");
		// Done before the list screen opens, so its first load already sees one future and one
		// past viewing.
		expire(app.getUser_2().getOpenid(), "1009");
		AppointLookDetailListActivity a = Robolectric.buildActivity(AppointLookDetailListActivity.class).setup().get();
		// Waits on the prefix only, then asserts the full text so a wrong count fails with a clear
		// message.
		waitFor(() -> text(a, R.id.tv_appoint_num).startsWith("已预约"));
		assertEquals("已预约楼盘1个；失效1个", text(a, R.id.tv_appoint_num));

		ListView valid = (ListView) a.findViewById(R.id.listView_valid);
		ListView invalid = (ListView) a.findViewById(R.id.listView_invalid);
		// No row view is passed; the click listener receives position 0, the single valid viewing.
		valid.performItemClick(null, 0, 0);
		assertEquals("1005", next(a).getStringExtra("id"));
		// Builds row 0 straight from the adapter so the test does not depend on the ListView
		// having laid out its children.
		View row = invalid.getAdapter().getView(0, null, invalid);
		row.findViewById(R.id.layout_re_appoint_look).performClick();
		Intent again = next(a);
		assertEquals(AppointLookEditActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1009", ((House) again.getSerializableExtra("house")).getPid());
	}

	static AppointLookEditActivity bookingScreen(String pid, String name) {
		House house = new House();
		house.setPid(pid);
		house.setName(name);
		// Only pid and name are set on the House; the screen gets it as a serializable extra.
		Intent intent = new Intent(app(), AppointLookEditActivity.class).putExtra(AppointLookEditActivity.INTENT_HOUSE_KEY, house);
		return Robolectric.buildActivity(AppointLookEditActivity.class, intent).setup().get();
	}

	/** Opens the calendar as the screen does, taps the day offset days from today there and hands its answer back. */
	static void pickDate(AppointLookEditActivity a, int offset) throws Exception {
		// The click's started intent is consumed right away, so the calendar is built from exactly
		// that intent and gets its extras.
		a.findViewById(R.id.tv_choose_date).performClick();
		Intent open = next(a);
		CalendarActivity c = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
		// Lets posted work run first, so a calendar that closes itself on start is caught here.
		ShadowLooper.idleMainLooper();
		assertFalse("the calendar closed by itself", c.isFinishing());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, offset);
		// The day is found by its accessibility description, formatted in the default locale, and
		// by its virtual id, which tap takes to be the day of the month.
		assertTrue("no such day shown", tap(c.findViewById(R.id.calendar_view), DateFormat.format("dd MMMM yyyy", day), day.get(Calendar.DAY_OF_MONTH)));
		assertTrue(c.isFinishing());
		assertEquals(day(offset), shadowOf(c).getResultIntent().getStringExtra("date"));
		// receiveResult looks up the request code used when open was started and calls the
		// screen's onActivityResult with the calendar's result.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(c).getResultIntent());
	}

	/** Taps, in the month view that describes it so, the day of the month: a touch at the middle of its cell. */
	static boolean tap(View v, CharSequence description, int dayOfMonth) {
		// Depth-first over the view tree: a view whose accessibility provider has a virtual node
		// with id dayOfMonth and the expected description gets the tap; otherwise the children are
		// tried in order and the first hit ends the search.
		AccessibilityNodeProvider days = v.getAccessibilityNodeProvider();
		AccessibilityNodeInfo cell = days == null ? null : days.createAccessibilityNodeInfo(dayOfMonth);
		// String.valueOf turns a missing description into "null", which never equals a formatted
		// date.
		if (cell != null && description.toString().equals(String.valueOf(cell.getContentDescription()))) {
			Rect r = new Rect();
			// The bounds are relative to v and the events go to v itself, so the rectangle's
			// centre is the cell's centre in v's frame.
			cell.getBoundsInParent(r);
			long t = android.os.SystemClock.uptimeMillis();
			// Down and up at the same time and point make a tap, not a long press or a drag.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), description, dayOfMonth)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the time popup and taps the hour. */
	static void pickTime(AppointLookEditActivity a, int hour) {
		a.findViewById(R.id.tv_choose_time).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.lvGroup);
		// Twelve hours starting at 8:00, so the position is hour minus 8: hour 9 is position 1,
		// and only 8 to 19 exist.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("8:00", list.getAdapter().getItem(0));
		list.performItemClick(null, hour - 8, 0);
		// Runs what the click posted, so the time text and any toast are in place when the caller
		// checks them.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bookingAViewingShowsTheCounsellorThenMySchedule() throws Exception {
		freshUser();
		AppointLookEditActivity a = bookingScreen("1006", "平江府");
		assertEquals("平江府", text(a, R.id.tv_house_name));
		a.findViewById(R.id.tv_choose_date).performClick();
		// This consumes the calendar intent, so pickDate inside book reads the one its own click
		// starts.
		Intent open = next(a);
		assertEquals(day(0), open.getStringExtra("start_date"));
		assertEquals(day(60), open.getStringExtra("end_date"));
		book(a, 3, 9);
		assertEquals(day(3), text(a, R.id.tv_choose_date));
		assertEquals("9:00", text(a, R.id.tv_choose_time));
		// After a successful booking the name field is hidden and the counsellor's name is shown.
		assertFalse(a.findViewById(R.id.et_name).isShown());
		assertEquals("张蕾", text(a, R.id.tv_name));

		// a second project the same day at 11:00: the list puts it after the 9:00 one
		book(bookingScreen("1005", "石湖雅苑"), 3, 11);
		List<House> valid = app().getApi().getAppointLookDetail().getData(new com.selnorio.client.model.AppointLookDetailInfo()).getValid();
		// Stored times keep the form's unpadded hour, so the earlier booking reads 9:00 rather
		// than 09:00.
		assertEquals(day(3) + " 9:00", valid.get(0).getReserve_time());
		assertEquals(day(3) + " 11:00", valid.get(1).getReserve_time());
		AppointLookDetailListActivity list = Robolectric.buildActivity(AppointLookDetailListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView_valid);
		// The adapter is set only once the list loads, so both its presence and the count are
		// awaited.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Rows are clicked by position; row 0 must open the 9:00 project 1006 and row 1 the
			// 11:00 project 1005.
			rows.performItemClick(null, i, i);
			assertEquals(i == 0 ? "1006" : "1005", next(list).getStringExtra("id"));
		}

		// After booking, the same button leads to the schedule: it starts MenuActivity on tab 1
		// and closes the form.
		a.findViewById(R.id.bt_submit).performClick();
		Intent tab = next(a);
		assertEquals(MenuActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("1", tab.getStringExtra("tab"));
		assertTrue(a.isFinishing());
	}

	/** Fills the form with the day offset days from today and the hour, and books. */
	static void book(AppointLookEditActivity a, int offset, int hour) throws Exception {
		pickDate(a, offset);
		pickTime(a, hour);
		((EditText) a.findViewById(R.id.et_name)).setText("李四");
		a.findViewById(R.id.radio_female).performClick();
		a.findViewById(R.id.bt_submit).performClick();
		// The label change marks the server's acceptance, which arrives on another thread.
		waitFor(() -> text(a, R.id.bt_submit).equals("我的约看日程"));
	}

	@Test
	public void bookingRefusesMissingFieldsPastHoursAndASecondBooking() throws Exception {
		// With no user, submitting must send to LoginActivity before any field check.
		app().setUser(null);
		AppointLookEditActivity a = bookingScreen("1003", "狮山名邸");
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

		freshUser();
		// Booked through the API first, so the form's own submit at the end is refused by the
		// server as a second booking.
		book("1003");
		View submit = a.findViewById(R.id.bt_submit);
		submit.performClick();
		// Client checks run in a fixed order, name, then sex, then date, then time, each stopping
		// the submit with its own toast.
		assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_name)).setText("王五");
		submit.performClick();
		assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.radio_male).performClick();
		submit.performClick();
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
		pickTime(a, 10);
		// An hour picked before any date is refused and the time stays empty.
		assertEquals("请先选择预约日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.tv_choose_time));

		// today: an hour not later than the current one is refused
		pickDate(a, 0);
		// The expected outcome depends on the hour the test runs: at 14:xx, 8 is refused with a
		// toast and 19 is shown as 19:00 with no toast; from 19:00 on both are refused.
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int hour : new int[] { 8, 19 }) {
			// Cleared so that null below means this pick showed no toast.
			ShadowToast.reset();
			pickTime(a, hour);
			boolean refused = hour <= now;
			assertEquals(refused ? "" : hour + ":00", text(a, R.id.tv_choose_time));
			assertEquals(refused ? "请选择晚于当前点的时间" : null, ShadowToast.getTextOfLatestToast());
		}
		// a new date clears the time
		pickDate(a, 1);
		// Picking tomorrow clears the earlier time, so submit now stops at the time check.
		assertEquals("", text(a, R.id.tv_choose_time));
		submit.performClick();
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
		pickTime(a, 8);
		assertEquals("8:00", text(a, R.id.tv_choose_time));

		// the project is booked already: the server refuses and the form stays
		submit.performClick();
		// The refusal comes from the server on another thread, hence waiting for the toast; the
		// form must then stay open and usable.
		waitToast("您已约看此楼盘，请保持电话畅通");
		assertTrue(a.findViewById(R.id.et_name).isShown());
		assertTrue(submit.isEnabled());
	}
}
