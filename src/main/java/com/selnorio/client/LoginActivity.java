/*
 * Runs the username/password login screen and performs login in one of two modes. In credentials
 * mode it calls the API; in registration mode it reuses a LoginResultInfo that arrives in a
 * registration-success broadcast, with no network call. On success LoginTask stores the user,
 * sends customer and house-detail refresh broadcasts, resets the IM account and starts IM sync. It
 * then leaves either by broadcasting MenuActivity.ACTION_LOGIN with the requested tab (when
 * launched with from "main") or by setting RESULT_OK. The focus listener and text watcher share
 * isFocus to decide when the clear buttons may appear.
 */
package com.selnorio.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.ui.im.task.ImSyncManager;
import com.selnorio.client.ui.user.RegisterActivity;
import com.selnorio.client.ui.user.ResetPwdActivity;
import com.selnorio.client.ui.view.CustomProgressDialog;

public class LoginActivity extends BaseCommonActivity implements View.OnClickListener {
	public static final String INTENT_FROM = "from";
	private EditText nameEditText;
	private EditText passwordEditText;
	private TextView forgetPwdButton;
	private TextView registerButton;
	private ImageView nameClearButton;
	private ImageView pwdClearButton;
	private FyApplication mApp;
	private String from;
	private String tab;
	private boolean isFocus = false;
	private View bt_back;

	/**
	 * The receiver registered here is unregistered in onDestroy, so the two calls must stay
	 * paired.
	 */
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		// 注册注册成功的广播
		registerReceiver(reg_success_rec, new IntentFilter("com.selnorio.client.action.reg_success"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reg_success_rec);
	}

	// 注册成功接收器
	private BroadcastReceiver reg_success_rec = new BroadcastReceiver() {

		// A registration result in the broadcast skips the network: LoginTask returns it unchanged
		// from onDoInBackgroup. A broadcast without the extra is ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginResultInfo regLoginResultInfo = (LoginResultInfo) intent
					.getSerializableExtra("reg_login_result_info");
			if (regLoginResultInfo != null) {
				new LoginTask(context, regLoginResultInfo).execute();
			}
		}
	};

	@Override
	protected void initView() {
		bt_back = findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		nameClearButton = (ImageView) findViewById(R.id.name_clear);
		pwdClearButton = (ImageView) findViewById(R.id.pwd_clear);
		forgetPwdButton = (TextView) findViewById(R.id.forget_password);
		registerButton = (TextView) findViewById(R.id.register);
		nameEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		nameClearButton.setOnClickListener(this);
		pwdClearButton.setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		nameEditText.setOnFocusChangeListener(focusChangeListener);
		passwordEditText.setOnFocusChangeListener(focusChangeListener);
		forgetPwdButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	/**
	 * from and tab stay null when the launching intent lacks them, and then a successful login
	 * ends with setResult instead of the tab broadcast.
	 */
	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		if (getIntent() != null) {
			from = getIntent().getStringExtra(INTENT_FROM);
			tab = getIntent().getStringExtra(MenuActivity.INTENT_TAB);
		}
	}

	/**
	 * Runs on every resume, so each resume with auto-login enabled starts a new LoginTask using
	 * the stored credentials.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(mApp.getUsername())) {
			nameEditText.setText(mApp.getUsername());
			passwordEditText.setText(mApp.getPassword());
		}

		if (mApp.canAutoLogin()) {
			login(mApp.getUsername(), mApp.getPassword());
		}
	}

	/**
	 * Both values must be non-empty, otherwise only a toast is shown. For example, "alice" with ""
	 * starts no task.
	 */
	private void login(String userName, String password) {
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			new LoginTask(this, userName, password).execute();
		} else {
			ActivityUtil.showToast(this, R.string.msg_login_input_null);
		}
	}

	/**
	 * Exactly one mode is set per instance: regLoginResultInfo for registration mode, or userName
	 * and password for credentials mode.
	 */
	class LoginTask extends CommonAsyncTask<LoginResultInfo> {
		CustomProgressDialog dialog;
		// 如果是注册过来的，那就需要直接拿到用户名对象
		private LoginResultInfo regLoginResultInfo;
		// 如普通登陆，则需要用户的用户名和密码
		private String userName;
		private String password;

		public LoginTask(Context context, LoginResultInfo regLoginResultInfo) {
			super(context);
			dialog = new CustomProgressDialog(context, R.style.dialog);
			loadingresid = R.string.msg_login_loading;

			initLoadDialog(loadingresid);
			this.regLoginResultInfo = regLoginResultInfo;
		}

		public LoginTask(Context context, String userName, String password) {
			super(context);
			dialog = new CustomProgressDialog(context, R.style.dialog);
			loadingresid = R.string.msg_login_loading;

			initLoadDialog(loadingresid);
			this.userName = userName;
			this.password = password;
		}

		/**
		 * In registration mode the task holds no typed credentials, so the fields are filled on
		 * the UI thread from the values the application already stored.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (regLoginResultInfo != null) {
				// 注册过来的，填入已保存的用户名和密码
				nameEditText.setText(mApp.getUsername());
				passwordEditText.setText(mApp.getPassword());
			}
		}

		private void initLoadDialog(int resid) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}
			// The progress dialog is attached only for a non-zero string resource id.
			if (resid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

		/**
		 * A null result means the request produced nothing and shows the network-error toast. A
		 * result code of 1 means success, and any other code shows the server's message.
		 */
		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			if (r != null) {
				if (1 == r.getResult()) {
					mApp.setUser(r.getData());

					// Credentials are saved only in credentials mode, because registration mode
					// leaves userName and password null.
					if (regLoginResultInfo == null) mApp.setUserPass(userName, password);
					showToast("登录成功！");

					// 刷新客户
					Intent refreshintent = new Intent("com.selnorio.client.action.refresh_customer");
					context.sendBroadcast(refreshintent);
					// 刷新房源详情
					Intent refreshintent1 = new Intent("com.selnorio.client.action.refresh_house_detail");
					context.sendBroadcast(refreshintent1);

					// 每次登陆都重置IM账号，再开始同步
					mApp.resetIMAccount();
					// The open id string selects the ImSyncManager instance; a non-numeric id
					// makes Long.parseLong throw NumberFormatException.
					long opneid = Long.parseLong(mApp.getUser_2().getOpenid());
					ImSyncManager.getInstance(opneid).startSyncTask(thisInstance);

					// MenuActivity's TabTouchListener launches this screen with from "main" plus a
					// tab tag. The ACTION_LOGIN broadcast makes MenuActivity switch to the tab the
					// user tapped.
					if (!TextUtils.isEmpty(from) && from.equals("main")) {
						Intent intent = new Intent(MenuActivity.ACTION_LOGIN);
						intent.putExtra(MenuActivity.INTENT_TAB, tab);
						sendBroadcast(intent);
						finish();
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					ActivityUtil.showToast(LoginActivity.this, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(LoginActivity.this, R.string.net_error);
			}
		}

		/**
		 * Passes false as the API's third argument, while SplashActivity's auto-login passes true.
		 */
		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return regLoginResultInfo != null ? regLoginResultInfo : mApp.getApi().login(userName, password,
					false);
		}
	}

	/**
	 * The first focus change sets isFocus, which turns on the text watcher. A clear button is
	 * visible only while its field has focus and holds text.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			isFocus = true;
			switch (v.getId()) {
			case R.id.username:
				if (hasFocus && !TextUtils.isEmpty(nameEditText.getText().toString())) {
					nameClearButton.setVisibility(View.VISIBLE);
				} else {
					nameClearButton.setVisibility(View.GONE);
				}
				break;
			case R.id.password:
				if (hasFocus && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
					pwdClearButton.setVisibility(View.VISIBLE);
				} else {
					pwdClearButton.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Until a field has gained focus, isFocus is false, so the setText calls in onResume and
		// onPreExecute never reveal a clear button. Only the focused field's button is toggled.
		@Override
		public void afterTextChanged(Editable s) {
			if (isFocus) {
				if (nameEditText.isFocused()) {
					if (TextUtils.isEmpty(nameEditText.getText().toString())) {
						nameClearButton.setVisibility(View.GONE);
					} else {
						nameClearButton.setVisibility(View.VISIBLE);
					}
				} else if (passwordEditText.isFocused()) {
					if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
						pwdClearButton.setVisibility(View.GONE);
					} else {
						pwdClearButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * The login button reads the fields' current text at click time and passes it through the
	 * empty check in login.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_clear:
			nameEditText.setText("");
			break;
		case R.id.pwd_clear:
			passwordEditText.setText("");
			break;
		case R.id.login: {
			String userName = nameEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			login(userName, password);
			break;
		}
		case R.id.register: {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.forget_password: {
			Intent intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
