/*
 * Opens OtherHouseListActvity with a from value that picks which list to show and an optional pid.
 * It waits until the pull-to-refresh list has rows from the test server, then compares the rows'
 * pids in order. The followed list needs a registered user with saved favourites, made through
 * HttpApi before the screen opens.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.HouseDetailTest.freshPhone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.api.HttpApi;
import com.selnorio.client.model.House;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.OtherHouseListActvity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The open, price-cut, recommended and followed project lists, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherHouseListTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * waitFor polls until the server's answer fills the list, so open suits only lists that are
	 * expected to have rows.
	 */
	private static ListView open(String from, String pid) throws Exception {
		Intent intent = new Intent().putExtra("from", from).putExtra("pid", pid);
		Activity a = Robolectric.buildActivity(OtherHouseListActvity.class, intent).setup().get();
		final ListView rows = ((PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
		waitFor(() -> rows.getCount() > 0);
		return rows;
	}

	/**
	 * Joins the row pids with single spaces; for example, rows 1004, 1008 and 1010 give "1004 1008
	 * 1010".
	 */
	private static String pids(ListView rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			sb.append(i > 0 ? " " : "").append(((House) rows.getItemAtPosition(i)).getPid());
		}
		return sb.toString();
	}

	@Test
	public void openPriceCutAndRecommendedLists() throws Exception {
		assertEquals("1004 1008 1010", pids(open("open", null)));
		assertEquals("1005 1009", pids(open("reduce", null)));
		ListView rec = open("recommend", "1001");
		assertEquals(9, rec.getCount());
		// Tapping the first recommended row opens the detail screen with that row's pid under the
		// extra id.
		rec.performItemClick(rec.getChildAt(0), 0, 0);
		Intent detail = shadowOf((Activity) rec.getContext()).getNextStartedActivity();
		assertEquals(HouseDetailActvity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((House) rec.getItemAtPosition(0)).getPid(), detail.getStringExtra("id"));
	}

	@Test
	public void longPressUnfollowsInTheFollowedList() throws Exception {
		FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();
		HttpApi api = app.getApi();
		// A fresh phone gives a new account each run, so favourites from earlier runs never show
		// up.
		String phone = freshPhone();
		api.getVerifyCode(phone);
		RegisterInfo info = new RegisterInfo();
		info.setPhone(phone);
		info.setPassword("123456");
		// The code is read back from the test servers for the phone that getVerifyCode just used,
		// so that call must come first.
		info.setCode(TestServers.start().getCode(phone));
		app.setUser(api.register(info).getData());
		api.fav(true, "1002");
		api.fav(true, "1006");

		final ListView rows = open("fav", null);
		assertEquals("1002 1006", pids(rows));
		// A long press on the first row asks for confirmation; OK removes the project from
		// favourites and from the list.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_button_ok).performClick();
		waitFor(() -> rows.getCount() == 1);
		assertEquals("1006", pids(rows));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}
}
