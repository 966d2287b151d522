/*
 * Requests a verification code for a mobile number and drives the supplied countdown. A result
 * code of 1 starts it; any other code, a null result or an error hook calls its onFinish.
 */
package com.selnorio.client.task;

import android.content.Context;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.tools.VerifyCodeCount;

public class GetVerifyCodeTask extends FYAsyncTask<CommonResultInfo> {
	
	
	
	private String mobile;
	private VerifyCodeCount codeCount;

	
	

	public GetVerifyCodeTask(Context context, String mobile, VerifyCodeCount codeCount) {
		// Always shows the loading dialog with the fixed message resource.
		super(context, R.string.msg_get_validate_loading);
		this.mobile = mobile;
		this.codeCount = codeCount;
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		CommonResultInfo result = ((FyApplication) mApplication).getApi().getVerifyCode(mobile);
		return result;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo r) {
		 if(r!= null)
         {
             if(r.getResult() ==1)
             {
                 ActivityUtil.showToast(context, r.getMsg());
                 codeCount.start();
             }else
             {
                 ActivityUtil.showToast(context, r.getMsg());
                 // onFinish is called directly, without waiting for the countdown, so the counter
                 // ends at once on failure.
                 codeCount.onFinish();
             }
         }else{
             ActivityUtil.showToast(context, R.string.msg_load_error);
             codeCount.onFinish();
         }
	}
	
	@Override
	protected void onHttpRequestError() {
		// The base handling runs first, then the countdown ends, so each error path leaves the
		// counter finished like the failure branches above.
		super.onHttpRequestError();
		codeCount.onFinish();
	}
	
	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		codeCount.onFinish();
	}
	
	@Override
	protected void onParseError() {
		super.onParseError();
		codeCount.onFinish();
	}

}
