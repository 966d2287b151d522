/*
 * Robolectric tests that drive the account screens against an ApiServer started once for the class
 * by TestServers.start. They check both what the screens show and what the app stores on
 * FyApplication. Each test makes its own phone number or account, so no test depends on another's
 * server state, and verification codes are read back with server.getCode. Background work is
 * awaited with waitFor on a condition, and the countdown is advanced with
 * ShadowLooper.idleMainLooper. The tests fall into whole flows, refusals and error paths, and
 * shared helpers.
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;

import com.selnorio.client.api.HttpApi;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.ui.user.RegisterActivity;
import com.selnorio.client.ui.user.ResetMobileActivity;
import com.selnorio.client.ui.user.ResetPwdActivity;
import com.selnorio.client.ui.web.CommonWebActivity;
import com.selnorio.server.ApiServer;

/** Log in, register, verification code, forgotten or changed password, changed mobile number. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Source of random phone suffixes; with 10^8 possible suffixes a repeat within one run is
	 * unlikely.
	 */
	private static final Random RANDOM = new Random();
	private static ApiServer server;
	private FyApplication app;

	@BeforeClass
	public static void servers() throws Exception {
		server = TestServers.start();
	}

	@Before
	public void setUp() {
		// Login state is read and set through FyApplication's accessors, so the tests need the
		// application as that type.
		app = (FyApplication) RuntimeEnvironment.getApplication();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loginFromMenuSavesLoginAndSwitchesTab() throws Exception {
		// The account is made through the API, so that only the login screen itself is under test.
		String phone = newAccount("abc123");
		// INTENT_FROM "main" and INTENT_TAB "3" are expected to reach the ACTION_LOGIN broadcast,
		// which the last assertion checks.
		Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginActivity.INTENT_FROM, "main")
				.putExtra(MenuActivity.INTENT_TAB, "3");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		EditText name = a.findViewById(R.id.username);
		View nameClear = a.findViewById(R.id.name_clear);
		// Focus comes first: the test expects the clear button to show for a focused, non-empty
		// field and to hide again once the field is cleared.
		name.requestFocus();
		name.setText("123");
		assertEquals(View.VISIBLE, nameClear.getVisibility());
		nameClear.performClick();
		assertEquals("", name.getText().toString());
		assertEquals(View.GONE, nameClear.getVisibility());

		name.setText(phone);
		((EditText) a.findViewById(R.id.password)).setText("abc123");
		a.findViewById(R.id.login).performClick();
		// Login runs in the background; the test waits for the screen to finish.
		waitFor(a::isFinishing);

		assertEquals(phone, app.getUser_2().getMobile());
		assertEquals(phone, app.getUsername());
		assertEquals("abc123", app.getPassword());
		// After login, the IM pull account is expected to use the user's openid as its username.
		assertEquals(app.getUser_2().getOpenid(), IMManager.getIMManager().getPullAccount().getUsername());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Login must send two broadcasts: the house detail refresh and ACTION_LOGIN carrying the
		// tab.
		assertNotNull(find(sent, "com.selnorio.client.action.refresh_house_detail"));
		assertEquals("3", find(sent, MenuActivity.ACTION_LOGIN).getStringExtra(MenuActivity.INTENT_TAB));
	}

	@Test
	public void verifyCodeCountsDownAndGivesTheButtonBack() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button button = a.findViewById(R.id.get_verifycode);
		String phone = freshPhone();
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		button.performClick();
		// The button turning disabled is what shows that the code request was made.
		waitFor(() -> !button.isEnabled());
		assertNotNull(server.getCode(phone));
		// The countdown starts at 60 seconds; 30 seconds of main-looper time brings it to 30, and
		// another 30 gives the button back with the reset text.
		assertEquals("60秒", button.getText().toString());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("30秒", button.getText().toString());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(button.isEnabled());
		assertEquals(a.getString(R.string.text_reset_verifycode), button.getText().toString());
	}

	@Test
	public void registerLogsInThroughLoginScreenAndKeepsLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Register must start RegisterActivity; the test builds that screen from the very intent
		// login sent, so any extras come along.
		login.findViewById(R.id.register).performClick();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login, RegisterActivity.class)).setup()
				.get();
		String phone = freshPhone();
		fillRegister(a, phone, requestCode(a, R.id.phone, phone), "reg123");
		((CheckBox) a.findViewById(R.id.checkbox_xieyi)).setChecked(true);
		a.findViewById(R.id.submit).performClick();
		// A finished registration must also finish the login screen with RESULT_OK and the new
		// phone in its name field.
		waitFor(login::isFinishing);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(phone, ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals(phone, app.getUser_2().getMobile());
		// A pull service manager must exist once registration has logged the user in.
		assertNotNull(app.getPullServiceManager());
		// the login saved by the registration survives the login screen's completion
		assertEquals(phone, app.getUsername());
		assertEquals("reg123", app.getPassword());
	}

	@Test
	public void forgottenPasswordChecksCodeThenSetsNewPassword() throws Exception {
		String phone = newAccount("old123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Forgotten password is a two-step screen: the code is checked first, and only then does
		// the new password form appear.
		login.findViewById(R.id.forget_password).performClick();
		ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class, nextStarted(login, ResetPwdActivity.class)).setup()
				.get();
		((EditText) a.findViewById(R.id.verify_code)).setText(requestCode(a, R.id.phone_num, phone));
		a.findViewById(R.id.vcode_submit).performClick();
		View step2 = a.findViewById(R.id.submit);
		// The second step's submit only becomes shown once the server has accepted the code.
		waitFor(step2::isShown);
		((EditText) a.findViewById(R.id.password)).setText("new123");
		((EditText) a.findViewById(R.id.confirm_password)).setText("new123");
		step2.performClick();
		waitFor(a::isFinishing);

		assertEquals(phone, app.getUsername());
		assertEquals("new123", app.getPassword());
		// Asks the server directly, so the test proves the new password is the one it now accepts;
		// result 1 is success.
		assertEquals(1, api().login(phone, "new123", false).getResult());
	}

	@Test
	public void changedMobileUpdatesUserAndSavedLogin() throws Exception {
		// Logs in through the helper so that ResetMobileActivity starts with a user present.
		logIn(newAccount("mob123"), "mob123");
		ResetMobileActivity a = Robolectric.buildActivity(ResetMobileActivity.class).setup().get();
		String phone = freshPhone();
		((EditText) a.findViewById(R.id.verify_code)).setText(requestCode(a, R.id.phone_num, phone));
		((EditText) a.findViewById(R.id.password)).setText("mob123");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);

		// The user and the saved username both take the new number, while the saved password stays
		// the same.
		assertEquals(phone, app.getUser_2().getMobile());
		assertEquals(phone, app.getUsername());
		assertEquals("mob123", app.getPassword());
		assertEquals(1, api().login(phone, "mob123", false).getResult());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void loginRefusesEmptyFieldsShowsServerMessageAndReturnsOk() throws Exception {
		String phone = newAccount("abc123");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = a.findViewById(R.id.username);
		EditText password = a.findViewById(R.id.password);
		name.setText(phone);
		// With no password, the login is refused on the device with a toast and no request is
		// sent.
		a.findViewById(R.id.login).performClick();
		assertEquals(a.getString(R.string.msg_login_input_null), ShadowToast.getTextOfLatestToast());

		password.setText("wrong1");
		a.findViewById(R.id.login).performClick();
		// A wrong password shows the server's message as a toast, keeps the screen open and stores
		// no user.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(app.getUser_2());

		password.setText("abc123");
		a.findViewById(R.id.login).performClick();
		waitFor(a::isFinishing);
		// The successful login returns RESULT_OK to whoever started the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void verifyCodeRefusesBadNumbersAndGivesTheButtonBackOnFailure() throws Exception {
		ResetMobileActivity a = Robolectric.buildActivity(ResetMobileActivity.class).setup().get();
		EditText phone = a.findViewById(R.id.phone_num);
		Button button = a.findViewById(R.id.get_verifycode);
		// An empty number is refused before any request.
		button.performClick();
		assertEquals(a.getString(R.string.msg_phone_empty), ShadowToast.getTextOfLatestToast());
		// the server would take this number; the app must not send it
		phone.setText("12345678901");
		button.performClick();
		assertEquals(a.getString(R.string.msg_phone_invalidate), ShadowToast.getTextOfLatestToast());
		// requests run one after another: once a later one is answered, a sent one would be too
		requestCode(a, R.id.phone_num, freshPhone());
		assertNull(server.getCode("12345678901"));

		// Runs out the countdown from the last request so that the button is enabled again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String offline = freshPhone();
		phone.setText(offline);
		button.setText("x"); // marks the button, so that giving it back shows
		button.performClick();
		// Offline, the request fails and the button gets its reset text back; the marked text
		// makes that change visible, and nothing reaches the server.
		waitFor(() -> a.getString(R.string.text_reset_verifycode).equals(button.getText().toString()));
		assertTrue(button.isEnabled());
		assertNull(server.getCode(offline));
	}

	@Test
	public void registerRefusesShortOrMistypedPasswordMissingAgreementAndWrongCode() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = freshPhone();
		String code = requestCode(a, R.id.phone, phone);
		// A five-character password breaks the 6 to 16 character rule.
		fillRegister(a, phone, code, "12345");
		((CheckBox) a.findViewById(R.id.checkbox_xieyi)).setChecked(true);
		a.findViewById(R.id.submit).performClick();
		assertEquals("密码长度不符（6-16个字符）", ShadowToast.getTextOfLatestToast());

		fillRegister(a, phone, code, "123456");
		((EditText) a.findViewById(R.id.confirm_password)).setText("123465");
		a.findViewById(R.id.submit).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		fillRegister(a, phone, code, "123456");
		((CheckBox) a.findViewById(R.id.checkbox_xieyi)).setChecked(false);
		a.findViewById(R.id.submit).performClick();
		assertEquals("只有同意《用户使用协议》才能注册哦！", ShadowToast.getTextOfLatestToast());

		((CheckBox) a.findViewById(R.id.checkbox_xieyi)).setChecked(true);
		// A code sure to differ from the real one: 000000, or 111111 when the real code happens to
		// be 000000.
		fillRegister(a, phone, code.equals("000000") ? "111111" : "000000", "123456");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(app.getUser_2());

		// The agreement link must open CommonWebActivity on a URL containing c=xieyi.
		a.findViewById(R.id.tv_xieyi).performClick();
		Intent web = nextStarted(a, CommonWebActivity.class);
		assertTrue(web.getStringExtra(CommonWebActivity.INTENT_URL).contains("c=xieyi"));
	}

	@Test
	public void passwordStepOneRefusesWrongCodeAndProfileFixesPhone() throws Exception {
		String phone = newAccount("pro123");
		logIn(phone, "pro123");
		// INTENT_TYPE 1 puts the screen in change-password mode for a logged-in user, with the
		// phone prefilled and locked and the title text_change_password.
		Intent intent = new Intent(app, ResetPwdActivity.class).putExtra(ResetPwdActivity.INTENT_TYPE, 1);
		ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
		EditText phoneField = a.findViewById(R.id.phone_num);
		assertEquals(phone, phoneField.getText().toString());
		assertFalse(phoneField.isEnabled());
		assertEquals(a.getString(R.string.text_change_password),
				((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString());

		String code = requestCode(a, R.id.phone_num, phone);
		((EditText) a.findViewById(R.id.verify_code)).setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.vcode_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the second step hidden.
		assertFalse(a.findViewById(R.id.submit).isShown());
	}

	// ------------------------------------------------------------------ helpers

	private static String freshPhone() {
		// "176" followed by eight zero-padded random digits, eleven digits in all; nextInt
		// returning 42 gives 17600000042.
		return String.format("176%08d", RANDOM.nextInt(100000000));
	}

	private HttpApi api() {
		// The app's API object is used as HttpApi to call the server directly, bypassing the
		// screens.
		return (HttpApi) app.getApi();
	}

	/** Registers a fresh account on the server through the app's API client. */
	private String newAccount(String password) throws Exception {
		String phone = freshPhone();
		// A code is requested first so that the server issues one, which the registration must
		// then carry.
		assertEquals(1, api().getVerifyCode(phone).getResult());
		RegisterInfo info = new RegisterInfo();
		info.setPhone(phone);
		info.setCode(server.getCode(phone));
		info.setPassword(password);
		assertEquals(1, api().register(info).getResult());
		return phone;
	}

	private void logIn(String phone, String password) throws Exception {
		// Logs in through the API and stores the user and credentials straight on FyApplication,
		// skipping LoginActivity.
		LoginResultInfo r = api().login(phone, password, false);
		app.setUser(r.getData());
		app.setUserPass(phone, password);
	}

	/** Types the phone into the screen's field, taps "get code" and returns the code the server sent. */
	private String requestCode(Activity a, int phoneId, String phone) throws Exception {
		((EditText) a.findViewById(phoneId)).setText(phone);
		Button button = a.findViewById(R.id.get_verifycode);
		button.performClick();
		// Waits until the request has gone out before asking the server for the code it sent.
		waitFor(() -> !button.isEnabled());
		return server.getCode(phone);
	}

	/**
	 * Fills in the same password twice; tests that need a mismatch overwrite the confirmation
	 * afterwards.
	 */
	private static void fillRegister(Activity a, String phone, String code, String password) {
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.verify_code)).setText(code);
		((EditText) a.findViewById(R.id.password)).setText(password);
		((EditText) a.findViewById(R.id.confirm_password)).setText(password);
	}

	private static Intent nextStarted(Activity from, Class<?> target) {
		// Each call takes the next started intent from the shadow's queue, so calls must follow
		// the order in which screens were started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Intent find(List<Intent> intents, String action) {
		// The first intent with the action wins; a missing broadcast gives null, which fails the
		// caller's assertion.
		for (Intent i : intents) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

}
