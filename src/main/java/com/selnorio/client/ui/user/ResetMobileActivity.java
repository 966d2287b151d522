/*
 * Changes the account's phone number using the new number, an SMS verification code and the
 * account password. getVerifyCode validates the number and starts GetVerifyCodeTask with a
 * 60-second countdown on the code button. resetMobile checks the three fields and runs
 * ResetMobileTask. On success the task stores the returned user and saves the new phone with the
 * entered password as the stored credentials. It then restarts the push service if enabled,
 * broadcasts refresh_user and finishes.
 */
package com.selnorio.client.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RegexUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.apn.PushServiceUtil;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.task.GetVerifyCodeTask;
import com.selnorio.client.tools.InputUtil;
import com.selnorio.client.tools.VerifyCodeCount;

/**
 * 修改手机号码
 */
public class ResetMobileActivity extends BaseCommonActivity implements OnClickListener{
	private HeadNavigateView head_view;
	private FyApplication mApp;
	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private EditText passwordEditText;
	private Button getVerifyCodeButton;
	private VerifyCodeCount verifyCodeCount;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_mobile);
		mApp = (FyApplication)mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEditText = (EditText)findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText)findViewById(R.id.verify_code);
		passwordEditText = (EditText)findViewById(R.id.password);
		getVerifyCodeButton = (Button)findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		InputUtil.passwordInputCheck(passwordEditText);
	}

	@Override
	protected void initData() {
		mApp.getUser_2();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; clicks from any other view fall to the empty default.
		switch (v.getId()) {
		case R.id.submit:
			resetMobile();
			break;
		case R.id.get_verifycode:
			getVerifyCode();
			break;
		default:
			break;
		}
	}
	
	private void resetMobile(){
		// The fields are read without trimming, so spaces count toward the 6-16 length and are
		// sent as typed. Only emptiness is checked for phone and code here.
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的原密码");
			return;
		}
		// The password must be 6 to 16 characters: 5 characters is rejected, and both 6 and 16 are
		// accepted.
		if (password.length()<6  || password.length()>16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
			return;
		}
		
		// Arguments go in the constructor's order of phone, password, code, which is not the order
		// the fields are read in.
		new ResetMobileTask(this, phone, password, code).execute();
	}
	
	private void getVerifyCode(){
		String mobile = phoneEditText.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
			return;
		}
		if(!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
			return;
		}
		
		// 60000 ms in total with 1000 ms ticks, so the button's countdown spans 60 ticks; a new
		// counter replaces any earlier one.
		verifyCodeCount = new VerifyCodeCount(60000, 1000, getVerifyCodeButton);
		
		new GetVerifyCodeTask(this, mobile, verifyCodeCount).execute();
	}
	
	class ResetMobileTask extends FYAsyncTask<LoginResultInfo> {
		private String phone;
		private String password;
		private String code;
		public ResetMobileTask(Context context, String phone, String password, String code) {
			super(context, R.string.msg_reset_loading);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			if (result!=null) {
				if (result.getResult() == 1) {
					showToast("更新成功");
					mApp.setUser(result.getData());
					// The new phone and the entered password replace the stored credentials, so
					// later use of them sees the changed number.
					mApp.setUserPass(phone,password);
					if(mApp.isEnablePushNotification()) {
						//更换手机号后，重新启动推送服务
						mApp.removePullServiceManager();
						PushServiceUtil putil = new PushServiceUtil();
						putil.startPNService(context,(FyApplication) context.getApplicationContext());
					}
					Intent intent = new Intent("com.selnorio.client.action.refresh_user");
					sendBroadcast(intent);
					finish();
				}else {
					ActivityUtil.showToast(context, result.getMsg());
				}
			}else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// The three values go to the API in phone, password, code order, as given to the
			// constructor; the return value is what onAfterDoInBackgroup receives.
			return mApp.getApi().updateUserMobile(phone, password, code);
		}
	}
}
