/*
 * Collects free-text feedback and sends it to the server through FeedbackTask. All view setup
 * happens in preparedCreate, while initView and initData are empty. The button handler refuses an
 * empty input and otherwise hands the raw text to the task. The task closes the screen when the
 * result code is 1 and toasts the server message for any non-null result.
 */
package com.selnorio.client.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.view.CustomProgressDialog;

public class FeedbackActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private EditText ed_content;
	private Button btn_shensu;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_shensu = (Button)findViewById(R.id.btn_shensu);

		btn_shensu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the exact empty string is refused; whitespace-only text passes and is sent
				// without trimming.
				if (ed_content.getText().toString().equals("")) {

					Toast.makeText(FeedbackActivity.this, "请填写返回内容", Toast.LENGTH_SHORT)
					.show();
				} else {
					new FeedbackTask(FeedbackActivity.this, ed_content.getText().toString()).execute();
				}

			}
		});
		// The click listener reads ed_content only when tapped, so assigning it after the listener
		// is registered still gives the listener a set field.
		ed_content = (EditText)findViewById(R.id.et_content);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	class  FeedbackTask extends CommonAsyncTask<CommonResultInfo> {

		private CustomProgressDialog dialog;

		private String remark;

		/**
		 * Sets the loading text id and keeps the feedback text before initLoadDialog decides
		 * whether to attach the progress dialog.
		 */
		public FeedbackTask(Context context, String mark) {
			super(context);
			dialog = new CustomProgressDialog(this.context, R.style.dialog);
			this.loadingresid = R.string.text_loading_apply;
			this.context = context;
			this.remark = mark;
			initLoadDialog(loadingresid);
		}

		/**
		 * The finishing check resets loadingresid, but the branch below tests the resid argument,
		 * so any non-zero id passed in attaches the dialog.
		 */
		private void initLoadDialog(int resid) {
			if (this.context instanceof Activity) {
				Activity activity = (Activity)this.context;
				if (activity.isFinishing()) {
					this.loadingresid = 0;
				}
			}
			if (resid != 0) {
				this.dialog.setResId(resid);
				this.setLoadingDialog(this.dialog);
			}
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
    		// On result 1 the activity finishes and the server message is still toasted
    		// afterwards; any other code only toasts the message, and a null result shows the
    		// net_error string.
    		if(result != null){
    			if(result.getResult() == 1){
    				finish();    				
    			}
    			showToast(result.getMsg());
    		} else {
    			showToast(R.string.net_error);
    		}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()  throws NetworkUnavailableException, HtppApiException, HttpParseException {

			return ((FyApplication)mApplication).getApi().feedback(remark);
		} 

	}
}
