/*
 * Covers the me tab, the profile screen and its edit forms, and the browse history. It also holds
 * helpers that other test classes import: app(), login(), next(), click() and text(). login()
 * registers a new phone number on the API server on each call, so tests never share an account,
 * then stores the user and the credentials in the application. The history database service is
 * kept in a static field, so setUp clears it before every test, letting each test build the
 * service against its own application.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.client.api.HttpApi;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.ui.group.GroupListActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.intelligent.MyIntelligenceSolutionListActivity;
import com.selnorio.client.ui.me.HouseHistoryDBService;
import com.selnorio.client.ui.me.MeActivity;
import com.selnorio.client.ui.me.MyBrowserActivity;
import com.selnorio.client.ui.me.SettingActivity;
import com.selnorio.client.ui.tools.LoanCalActivity;
import com.selnorio.client.ui.user.EditUserActivity;
import com.selnorio.client.ui.user.ResetMobileActivity;
import com.selnorio.client.ui.user.ResetPwdActivity;
import com.selnorio.client.ui.user.UserBaseinfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The me tab, the profile and its edits, and the browse history.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@Before
	public void setUp() throws Exception {
		// the history service is a process singleton holding the first test's database
		Field f = HouseHistoryDBService.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The field is static, so set takes a null target; clearing it lets the service be created
		// again for this test.
		f.set(null, null);
	}

	static FyApplication app() {
		return (FyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds (at most 15 s). */

	/** Registers a fresh account on the API server and logs it in as the app does. */
	static User login() throws Exception {
		// Builds an 11-digit mobile number from microseconds. For example, nanoTime
		// 123456789012345 gives 123456789012, which modulo 10^8 is 56789012, so the number is
		// 13756789012; %08d keeps leading zeros, so the length is always 11.
		String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
		HttpApi api = (HttpApi) app().getApi();
		api.getVerifyCode(phone);
		RegisterInfo info = new RegisterInfo();
		info.setPhone(phone);
		info.setPassword("123456");
		// The code that getVerifyCode produced is read back from the started test servers by phone
		// number.
		info.setCode(TestServers.start().getCode(phone));
		LoginResultInfo r = api.register(info);
		// Result 1 means the registration succeeded; on failure the server's message becomes the
		// assertion text.
		assertEquals(r.getMsg(), 1, r.getResult());
		app().setUser(r.getData());
		app().setUserPass(phone, "123456");
		return r.getData();
	}

	static Intent next() {
		// Pops the next intent started anywhere in the application, or null if there is none. Each
		// call consumes one intent, so tests must read them in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the pending main-looper work so the click's handlers and posted tasks have run
		// before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsTheUserAndOpensItsEntries() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// While logged out, the tab shows the login prompt and no phone, and the three user-only
		// entries lead to login.
		assertTrue(text(me, R.id.name).startsWith("您尚未登录"));
		assertEquals(View.GONE, me.findViewById(R.id.tv_phone).getVisibility());
		for (int id : new int[] { R.id.info_layout, R.id.my_intelligence, R.id.my_group }) {
			click(me, id);
			assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		}

		User user = login();
		// The refresh broadcast makes the tab read the logged-in user again.
		me.sendBroadcast(new Intent("com.selnorio.client.action.refresh_user"));
		ShadowLooper.idleMainLooper();
		assertEquals(user.getMobile(), text(me, R.id.tv_phone));
		assertEquals(View.VISIBLE, me.findViewById(R.id.tv_phone).getVisibility());

		Class<?>[] targets = { UserBaseinfoActivity.class, MyIntelligenceSolutionListActivity.class,
				GroupListActivity.class, MyBrowserActivity.class, LoanCalActivity.class, SettingActivity.class };
		int[] ids = { R.id.info_layout, R.id.my_intelligence, R.id.my_group, R.id.my_browser_history, R.id.my_cal,
				R.id.setting };
		for (int i = 0; i < ids.length; i++) {
			click(me, ids[i]);
			Intent intent = next();
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
			// The group list is opened with from_type 1 when it is reached from this tab.
			if (ids[i] == R.id.my_group) {
				assertEquals(1, intent.getIntExtra("from_type", 0));
			}
		}
		click(me, R.id.bt_consult);
		assertEquals(Uri.parse("tel:4000000000"), next().getData());

		// opened by a logged-in user without an avatar: the default head
		MeActivity again = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertNotNull(((ImageView) again.findViewById(R.id.head)).getDrawable());
	}

	@Test
	public void profileShowsTheUserAndUpdatesGenderAndAvatar() throws Exception {
		// Storage is reported as mounted for the camera and crop files used below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		User user = login();
		UserBaseinfoActivity profile = Robolectric.buildActivity(UserBaseinfoActivity.class).setup().get();
		assertEquals(user.getNickname(), text(profile, R.id.tv_nickname));
		assertEquals(user.getMobile(), text(profile, R.id.tv_mobile));

		click(profile, R.id.layout_gender);
		Dialog gender = ShadowDialog.getLatestDialog();
		gender.findViewById(R.id.btn_female).performClick();
		waitFor(() -> "女士".equals(text(profile, R.id.tv_gender)));
		// Female is stored as gender "0".
		assertEquals("0", app().getUser_2().getGender());

		// camera: the photo goes to the crop
		click(profile, R.id.layout_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result makes the screen start a crop of the photo, using the capture's output
		// uri as input.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

		// album: the picked image is cropped, then the crop is uploaded
		click(profile, R.id.layout_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = next();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		crop = next();
		assertEquals(picked, crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No cropper runs, so the test writes a small PNG where the crop was told to save it, then
		// returns success to trigger the upload.
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload is complete once the user's avatar becomes non-empty.
		waitFor(() -> app().getUser_2().getAvatar() != null && !app().getUser_2().getAvatar().isEmpty());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		click(profile, R.id.layout_nickname);
		assertEquals("nickname", next().getStringExtra("editType"));
		click(profile, R.id.layout_realname);
		assertEquals("realname", next().getStringExtra("editType"));
		click(profile, R.id.layout_mobile);
		assertEquals(ResetMobileActivity.class.getName(), next().getComponent().getClassName());
		click(profile, R.id.layout_changepassword);
		Intent reset = next();
		assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());
		// Change-password opens the reset screen with type 1.
		assertEquals(1, reset.getIntExtra(ResetPwdActivity.INTENT_TYPE, 0));
	}

	/**
	 * Opens the edit screen in the mode named by editType, the same extra the profile rows send.
	 */
	private EditUserActivity edit(String type) {
		Intent intent = new Intent(app(), EditUserActivity.class).putExtra("editType", type);
		return Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
	}

	/**
	 * Types value and submits, expecting a refusal: the given toast appears and the screen stays
	 * open.
	 */
	private void submit(EditUserActivity a, int field, String value, String toast) {
		((EditText) a.findViewById(field)).setText(value);
		click(a, R.id.submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void editRefusesEmptyAndOutOfRangeNamesAndSavesValidOnes() throws Exception {
		login();
		EditUserActivity nick = edit("nickname");
		assertEquals(View.GONE, nick.findViewById(R.id.layout_truename).getVisibility());
		// Whitespace only counts as empty, and one character is below the minimum of 2.
		submit(nick, R.id.et_nickname, "  ", "请输入昵称");
		submit(nick, R.id.et_nickname, "a", "昵称长度2-10个字符");
		// typing stops at 10 characters
		((EditText) nick.findViewById(R.id.et_nickname)).setText("一二三四五六七八九十十一");
		// Twelve characters were typed, and the field keeps only the first ten.
		assertEquals("一二三四五六七八九十", text(nick, R.id.et_nickname));
		click(nick, R.id.submit);
		waitFor(() -> nick.isFinishing());
		assertEquals("一二三四五六七八九十", app().getUser_2().getNickname());

		EditUserActivity real = edit("realname");
		assertEquals(View.GONE, real.findViewById(R.id.layout_nickname).getVisibility());
		submit(real, R.id.truename, "", "请输入真实姓名");
		submit(real, R.id.truename, "王", "姓名长度2-8个字符");
		// Nine characters are not cut by the field but are refused at submit.
		submit(real, R.id.truename, "一二三四五六七八九", "姓名长度2-8个字符");
		((EditText) real.findViewById(R.id.truename)).setText("王小明");
		click(real, R.id.submit);
		waitFor(() -> real.isFinishing());
		assertEquals("王小明", app().getUser_2().getRealname());
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browseHistoryListsOpenedProjectsAndOpensThem() throws Exception {
		// Keeps the controller so the activity can be paused, stopped and later restarted around
		// the detail visit.
		ActivityController<MyBrowserActivity> c = Robolectric.buildActivity(MyBrowserActivity.class).setup();
		MyBrowserActivity history = c.get();
		waitFor(() -> history.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无浏览记录", text(history, R.id.tv_nodata));
		// Stops the history screen while a project is opened, as happens when the user leaves it.
		c.pause().stop();

		Intent detail = new Intent(app(), HouseDetailActvity.class).putExtra(HouseDetailActvity.INTENT_HOUSE_ID, "1001");
		HouseDetailActvity d = Robolectric.buildActivity(HouseDetailActvity.class, detail).setup().get();
		// Opening project 1001 records it in the suzhou history list; the test waits because the
		// row appears only after a while.
		waitFor(() -> HouseHistoryDBService.getDBService(app()).getHouseList("suzhou").size() == 1);
		// the project's loan calculator entry
		click(d, R.id.tv_cal);
		assertEquals(LoanCalActivity.class.getName(), next().getComponent().getClassName());

		// Returning restarts and resumes the screen, which must then list the one project and hide
		// the no-data view.
		c.restart().resume();
		ListView list = (ListView) history.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, history.findViewById(R.id.nodata_layout).getVisibility());
		shadowOf(list).performItemClick(0);
		Intent open = next();
		assertEquals(HouseDetailActvity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("id"));
	}

	/**
	 * A minimal project with only an id and a name, which is enough for history rows.
	 */
	private static House house(String pid) {
		House h = new House();
		h.setPid(pid);
		h.setName("楼盘" + pid);
		return h;
	}

	@Test
	public void historyKeepsTwentyPerCityNewestFirst() throws Exception {
		HouseHistoryDBService db = HouseHistoryDBService.getDBService(app());
		// Saves 21 projects, ids 91 to 921, with a limit of 20, so one is dropped.
		for (int i = 1; i <= 21; i++) {
			db.saveHouseLimited(house("9" + i), "suzhou", 20);
		}
		List<House> suzhou = db.getHouseList("suzhou");
		assertEquals(20, suzhou.size());
		// The other city's list is counted separately and does not push out any suzhou rows.
		for (int i = 1; i <= 2; i++) {
			db.saveHouseLimited(house("8" + i), "shanghai", 20);
		}
		assertEquals(2, db.getHouseList("shanghai").size());
		assertEquals(20, db.getHouseList("suzhou").size());

		// opening a stored project again moves it to the top, not into a new row
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) {
			Thread.sleep(20);
		}
		db.saveHouseLimited(house("95"), "suzhou", 20);
		suzhou = db.getHouseList("suzhou");
		assertEquals(20, suzhou.size());
		assertEquals("95", suzhou.get(0).getPid());
		// 921, the newest of the first batch, is still stored.
		assertNotNull(db.getHouse("921", "suzhou"));
	}
}
