/*
 * Runs a two-step password reset: the first panel takes a phone number and a verification code,
 * and the second takes the new password. getVerifyCode asks the server to send a code. checkCode
 * sends the phone and code through CheckCodeTask, and only a result of 1 swaps the first panel out
 * for the second. resetPassword checks the inputs and sends phone, password and code through
 * ResetPwdTask. On success that task stores the new credentials in the shared FyApplication and
 * closes the screen. An intent extra of 1 turns the screen into a change-password form with the
 * phone field locked.
 */
package com.selnorio.client.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RegexUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.task.GetVerifyCodeTask;
import com.selnorio.client.tools.InputUtil;
import com.selnorio.client.tools.VerifyCodeCount;

/**
 * initView has to run before initData, because initData writes into head_view and phoneEditText,
 * which initView looks up.
 */
public class ResetPwdActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private EditText phoneEditText, verifyCodeEditText, passwordEditText,
			confirmPwdEditText;

	private VerifyCodeCount verifyCodeCount;

	private Button getVerifyCodeButton;
	private FyApplication mApp;

	/**
	 * Each stub holds one step's layout; both are inflated once, and the steps are switched only
	 * by visibility.
	 */
	private ViewStub vs_reset_pwd_1, vs_reset_pwd_2;

	private HeadNavigateView head_view;

	private View view1, view2;
	
	public static final String INTENT_TYPE = "type";
	private int type;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_password);

		// mApp is the typed application object that every task below uses for the API and for user
		// state.
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		vs_reset_pwd_1 = (ViewStub) findViewById(R.id.vs_reset_pwd_1);
		vs_reset_pwd_2 = (ViewStub) findViewById(R.id.vs_reset_pwd_2);

		// A ViewStub can be inflated only once, so both steps are inflated up front and the second
		// is hidden rather than inflated later.
		view1 = vs_reset_pwd_1.inflate();
		view2 = vs_reset_pwd_2.inflate();

		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);

		phoneEditText = (EditText) view1.findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) view1.findViewById(R.id.verify_code);

		getVerifyCodeButton = (Button) view1.findViewById(R.id.get_verifycode);

		// 新密码和密码相关
		passwordEditText = (EditText) view2.findViewById(R.id.password);
		confirmPwdEditText = (EditText) view2
				.findViewById(R.id.confirm_password);

		getVerifyCodeButton.setOnClickListener(this);
		// vcode_submit and submit sit inside the inflated stubs; the activity-level lookup finds
		// them only because both stubs were inflated above.
		findViewById(R.id.vcode_submit).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		InputUtil.passwordInputCheck(passwordEditText);
		InputUtil.passwordInputCheck(confirmPwdEditText);
	}

	@Override
	protected void initData() {

		User user = mApp.getUser_2();
		if(getIntent()!=null){
			// If the extra is missing, type stays 0, which keeps the plain reset title and an
			// editable phone field.
			type = getIntent().getIntExtra(INTENT_TYPE, 0);
		}
		if(type==1){
			head_view.setTvTitleText(R.string.text_change_password);
			phoneEditText.setEnabled(false);
		}
		// When a user is stored, the phone field is prefilled with that user's mobile; in type 1
		// this locked value is the one sent to the server.
		if (user != null) {
			phoneEditText.setText(user.getMobile());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			resetPassword();
			break;
		case R.id.get_verifycode:
			getVerifyCode();
			break;
		case R.id.vcode_submit:
			checkCode();
			break;
		default:
			break;
		}
	}

	/*验证验证码*/
	private void checkCode(){
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		
		// Only emptiness is checked here; the phone format is checked just in getVerifyCode.
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else {

			new CheckCodeTask(ResetPwdActivity.this,phone,code).execute();

		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword() {
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPwd = confirmPwdEditText.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的新密码");
		} else if (password.length() < 6 || password.length() > 16) {
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		} else if (TextUtils.isEmpty(confirmPwd)) {
			ActivityUtil.showToast(this, "请确认新密码");
		} else if (!confirmPwd.equals(password)) {
			ActivityUtil.showToast(this, "两次输入的密码不一致");
		} else {

			// The code is sent again with the new password, so the server receives it on both the
			// check and the reset.
			new ResetPwdTask(ResetPwdActivity.this,phone,password,code).execute();

		}

	}

	/*验证码*/
	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		} else {
			// A new counter is built for each request and handed to the task together with the
			// button it drives.
			verifyCodeCount = new VerifyCodeCount(60000L, 1000L, getVerifyCodeButton);
			new GetVerifyCodeTask(ResetPwdActivity.this,mobile,verifyCodeCount).execute();
		}
	}

	class ResetPwdTask extends FYAsyncTask<CommonResultInfo> {
		private String phone;
		private String password;
		private String code;
		public ResetPwdTask(Context context,String phone,String password,String code) {
			super(context,R.string.msg_reset_loading);
			this.phone=phone;
			this.password=password;
			this.code=code;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// A result of 1 counts as success. The server message is shown whether the reset
				// succeeded or failed, even after finish() has been called.
				if (result.getResult()==1) {
					// The phone and new password are saved in the application so later use of the
					// stored credentials matches the reset.
					mApp.setUserPass(phone, password);
					finish();
				}
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().resetPassword(phone, password,code);
		}

	}

	class CheckCodeTask extends FYAsyncTask<CommonResultInfo> {
		private String phone,code;
		public CheckCodeTask(Context context,String phone,String code) {
			super(context,R.string.msg_reset_checking);
			this.phone=phone;
			this.code=code;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// A failed check leaves the first panel visible so the code can be corrected; its
				// message is shown only on failure.
				if (result.getResult()==1) {
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
				}else{
					ActivityUtil.showToast(context, result.getMsg());					
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().checkCode(phone,code);
		}

	}
}
