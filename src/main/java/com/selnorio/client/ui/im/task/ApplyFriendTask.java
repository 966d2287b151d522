/*
 * Sends a friend request through the application's API and reports the outcome as a toast. The
 * task is given a loading text. onDoInBackgroup calls applyFriend with the target openid and the
 * description. onAfterDoInBackgroup shows the server message, or a load error when the result is
 * null, then notifies the listener.
 */
package com.selnorio.client.ui.im.task;

import android.content.Context;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.task.FYAsyncTask;

public class ApplyFriendTask extends FYAsyncTask<CommonResultInfo>{
	private String fopenid;
	private String interest_desc;
	OnTaskCompleteListener listener;
	
	public ApplyFriendTask(Context context, String fopenid ,String interest_desc,OnTaskCompleteListener listener) {
		super(context, R.string.text_loading);
		this.fopenid  = fopenid;
		this.interest_desc = interest_desc;
		this.listener = listener;
	}


	@Override
	public void onAfterDoInBackgroup(CommonResultInfo info) {
		if(info !=null ){
			ActivityUtil.showToast(context, info.getMsg());
		}else{
			ActivityUtil.showToast(context, R.string.msg_load_error);
		}
		// The listener is called whether or not a result came back, so callers can update their
		// screen in both cases.
		if(listener !=null){
			listener.onComplete();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		
		// Casts the application to FyApplication to reach its API object, so the app must run with
		// that application class.
		return ((FyApplication)mApplication).getApi().applyFriend(fopenid,interest_desc);
	}

	public interface OnTaskCompleteListener{
		public void onComplete();
	}
}
