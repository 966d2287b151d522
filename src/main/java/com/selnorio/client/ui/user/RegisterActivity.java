/*
 * Registers a new account with a phone number, an SMS verification code and a password.
 * getVerifyCode checks the phone and starts GetVerifyCodeTask with a fresh 60-second
 * VerifyCodeCount bound to the code button. submit validates the form into a RegisterInfo and runs
 * RegisterTask. On success the task stores the returned user and the phone/password pair in the
 * application, restarts the push service when push notifications are enabled, broadcasts
 * reg_success carrying the whole result, and closes the screen. The agreement link opens
 * CommonWebActivity with sharing and toolbar turned off.
 */
package com.selnorio.client.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RegexUtil;

import com.selnorio.client.R;
import com.selnorio.client.apn.PushServiceUtil;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.task.GetVerifyCodeTask;
import com.selnorio.client.tools.InputUtil;
import com.selnorio.client.tools.VerifyCodeCount;
import com.selnorio.client.ui.web.CommonWebActivity;

/**
 * 手机注册
 */
public class RegisterActivity extends BaseCommonActivity implements OnClickListener {
    /**
     * Extra key under which the reg_success broadcast carries the LoginResultInfo; a receiver must
     * read the result back with this same key.
     */
    public static final String REG_LOGIN_RESULT_INFO = "reg_login_result_info";
	private View bt_back, layout_register;
	private FyApplication mApp;
	private EditText phoneEditText;
	private EditText codeEditText;
	private EditText passwordEditText,confirmPwdEditText;
	private Button getVerifyCodeButton;
	private CheckBox checkbox_xieyi;
	private TextView tv_xieyi;
	/**
	 * A new counter is created on every code request and replaces the previous reference.
	 */
	private VerifyCodeCount verifyCodeCount;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		mApp = (FyApplication)mApplication;
	}

	@Override
	protected void initView() {
		bt_back = findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_register = findViewById(R.id.layout_register);
		phoneEditText = (EditText)findViewById(R.id.phone);
		codeEditText = (EditText)findViewById(R.id.verify_code);
		passwordEditText = (EditText)findViewById(R.id.password);
		confirmPwdEditText = (EditText)findViewById(R.id.confirm_password);
		getVerifyCodeButton = (Button)findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// Only the first password field gets the input check; the confirmation field is compared
		// against it later in submit.
		InputUtil.passwordInputCheck(passwordEditText);
		checkbox_xieyi = (CheckBox) findViewById(R.id.checkbox_xieyi);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_xieyi.getPaint().setAntiAlias(true);
		tv_xieyi.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// One listener serves three views, told apart by id; a click from any other view does
		// nothing.
		if(v.getId() == R.id.submit){
			submit();
		}else if(v.getId() == R.id.get_verifycode){
			getVerifyCode();
		}else if(v.getId() == R.id.tv_xieyi) { // 用户使用协议
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "用户使用协议");
			intent.putExtra(CommonWebActivity.INTENT_URL, "http://api.portal.example/index.php?m=touch&c=xieyi&a=pub");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
		}
	}
	
	private void submit(){
		// info is filled as each check passes; on any early return it is discarded, so
		// RegisterTask only ever receives a fully filled object.
		RegisterInfo info = new RegisterInfo();

		String mobile = phoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		
		// Checks run in order (phone, format, code, password, confirmation, agreement); the first
		// failure shows its toast and stops.
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, "请输入手机号码");
			return;
		}
		if(!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
			return;
		}
		info.setPhone(mobile);
		if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请输入验证码");
			return;
		}else{
			info.setCode(code);
		}
		if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请输入密码");
			return;
		}
		// Length is measured after trimming: "12345" (5) is rejected, a 16-character password is
		// accepted, and 17 is rejected.
		if (password.length()<6  || password.length()>16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
			return;
		}else{
			info.setPassword(password);
		}
		// The confirmation is trimmed too, so "abc123 " matches "abc123".
		if (!password.equals(confirmPwdEditText.getText().toString().trim())) {
			ActivityUtil.showToast(this, "两次输入的密码不一致");
			return;
		}
		
		//阅读并同意协议
		if(!checkbox_xieyi.isChecked()) {
			showToast("只有同意《用户使用协议》才能注册哦！");
			return;
		}
		
        new RegisterTask(this, info).execute();
	}

	private void getVerifyCode(){
		// The phone is read as typed, without trimming, before the empty and format checks.
		String mobile = phoneEditText.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
			return;
		}
		if(!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
			return;
		}
		
		// 60000 ms in total with a tick every 1000 ms, so the counter driving the button runs for
		// 60 ticks.
		verifyCodeCount = new VerifyCodeCount(60000, 1000, getVerifyCodeButton);
		
		new GetVerifyCodeTask(this, mobile, verifyCodeCount).execute();
	}
	
	class RegisterTask extends FYAsyncTask<LoginResultInfo>{

        private RegisterInfo info;

		public RegisterTask(Context context, RegisterInfo info) {
			super(context, R.string.msg_register_loading);
            this.info = info;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			if (result!=null) {
				if (result.getResult() == 1) {
					mApp.setUser(result.getData());
                    // Stores the trimmed phone and password that were sent, taken from info rather
                    // than read again from the inputs.
                    mApp.setUserPass(info.getPhone(), info.getPassword());
					if(mApp.isEnablePushNotification()) {
						//注册登录后，重新启动推送服务
						mApp.removePullServiceManager();
						// A new PushServiceUtil is created for each restart and given the
						// application context cast to FyApplication.
						PushServiceUtil putil = new PushServiceUtil();
						putil.startPNService(context,(FyApplication) context.getApplicationContext());
					}
                    Intent intent = new Intent("com.selnorio.client.action.reg_success");
                    // putExtra accepts the result object directly, so LoginResultInfo must be
                    // Serializable or Parcelable for this call to compile.
                    intent.putExtra(REG_LOGIN_RESULT_INFO, result);
                    sendBroadcast(intent);
                    ActivityUtil.showToast(context, "注册成功！");
                    finish();
                }
				else {
                    ActivityUtil.showToast(context, result.getMsg());
                }
			}else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// info already holds the phone, code and password set in submit; the returned value is
			// the result handled in onAfterDoInBackgroup.
			return mApp.getApi().register(info);
		}
	}
}
