/*
 * Lets the user change one profile field, either real name or nickname, chosen by the "editType"
 * string extra of the starting intent. preparedCreate reads that extra. initView shows only the
 * matching input section and title, and initData pre-fills both inputs from the application's
 * user. submit validates only the active field before starting UpdateUserInfoTask. When the task
 * gets result code 1, it stores the returned user in the application, broadcasts a refresh_user
 * action and closes the screen; otherwise it toasts the server message or a load error.
 */
package com.selnorio.client.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.InputUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 修改姓名/昵称页面
 */
public class EditUserActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private FyApplication mApp;
	private View realnameTips, layout_truename, layout_nickname;
	private EditText truenameEditText, et_nickname;
	/**
	 * editType=="realname"：真实姓名 editType=="nickname"：昵称
	 */
	public String editType = "realname";
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_user);
		mApp = (FyApplication)mApplication;
		editType = getIntent().getStringExtra("editType");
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
		realnameTips = findViewById(R.id.realnameTips);
		layout_truename = findViewById(R.id.layout_truename);
		layout_nickname = findViewById(R.id.layout_nickname);
		truenameEditText = (EditText)findViewById(R.id.truename);
		et_nickname = (EditText)findViewById(R.id.et_nickname);
		// Both inputs get the same limit of 10 here, but submit enforces its own ranges: 2-8
		// characters for real name and 2-10 for nickname.
		InputUtil.nameInputCheck(truenameEditText,10);
		InputUtil.nameInputCheck(et_nickname,10);
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// The visibility switch depends on editType having been read in preparedCreate; any value
		// other than the two listed leaves the layout's own default visibility and title.
		if("realname".equals(editType)){
			realnameTips.setVisibility(View.VISIBLE);
			layout_truename.setVisibility(View.VISIBLE);
			layout_nickname.setVisibility(View.GONE);
			head_view.getTv_center().setText("修改姓名");
		}else if("nickname".equals(editType)){
			realnameTips.setVisibility(View.GONE);
			layout_nickname.setVisibility(View.VISIBLE);
			layout_truename.setVisibility(View.GONE);
			head_view.getTv_center().setText("修改昵称");
		}
	}
	
	@Override
	protected void initData() {
		User user = mApp.getUser_2();
		// The real name is copied only when non-empty, while the nickname is set unconditionally;
		// both inputs are filled even though only one is visible.
		if(!StringUtils.isEmpty(user.getRealname())){
			truenameEditText.setText(user.getRealname());
		}
		et_nickname.setText(user.getNickname());
	}
	
	private void submit(){
		// Both fields are trimmed but only the one matching editType is checked; for example, a
		// 9-character real name fails with the 2-8 toast, while a 9-character nickname passes the
		// 2-10 check.
		String realname = truenameEditText.getText().toString().trim();
		String nickname = et_nickname.getText().toString().trim();
		if("realname".equals(editType)){
			if (TextUtils.isEmpty(realname)) {
				ActivityUtil.showToast(this, "请输入真实姓名");
				return;
			}
			if (realname.length()<2  || realname.length()>8) {
				ActivityUtil.showToast(this, "姓名长度2-8个字符");
				return;
			}
		}else if("nickname".equals(editType)){
			if (TextUtils.isEmpty(nickname)) {
				ActivityUtil.showToast(this, "请输入昵称");
				return;
			}
			if (nickname.length()<2  || nickname.length()>10) {
				ActivityUtil.showToast(this, "昵称长度2-10个字符");
				return;
			}
		}
		new UpdateUserInfoTask(this).execute();
	}
	
	class UpdateUserInfoTask extends FYAsyncTask<LoginResultInfo>{
		public UpdateUserInfoTask(Context context) {
			super(context, R.string.text_loading_apply);
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			// A null result means the request produced nothing usable, so a generic load error is
			// shown; a non-null result with a code other than 1 shows the server's own message.
			if (result!=null) {
				if (result.getResult() == 1) {
                    showToast("更新成功");
                    mApp.setUser(result.getData());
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
			// The text is read and trimmed again from the input rather than taken from submit;
			// exactly one of the first two arguments is non-null, and any editType other than
			// "realname" sends the nickname.
			if("realname".equals(editType)){
				return mApp.getApi().updateUserInfo(null, truenameEditText.getText().toString().trim(), null);
			}else{
				return mApp.getApi().updateUserInfo(et_nickname.getText().toString().trim(), null, null);
			}
		}
	}
}
