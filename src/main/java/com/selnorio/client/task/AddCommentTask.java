/*
 * Sends a like or comment for one item id to the API on the background side of FYAsyncTask, then
 * reports the outcome on the UI side with a toast. A result code of 1 counts as success and is
 * passed to the callback; any other code only shows the server's message, and a null result shows
 * a failure text chosen by type.
 */
package com.selnorio.client.task;

import android.content.Context;
import android.widget.Toast;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.util.CommonCallbackListener;

public class AddCommentTask extends FYAsyncTask<CommonResultInfo>{
	
	/**
	 * Sent to the API and used to pick the like-specific failure text when no result comes back.
	 */
	public static final int TYPE_LIKE = 0;
	
	public static final int TYPE_COMMENT = 1;
	
	
	
	
	private String tid;
	
	private String content;
	
	private int type;
	
	private CommonCallbackListener callback;
	
	
	
	
	public AddCommentTask(Context context, int loadResid, String tid, int type, String content, 
			CommonCallbackListener callback) {
		super(context, loadResid);
		this.tid = tid;
		this.content = content;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		FyApplication newAppl = (FyApplication) mApplication;
		CommonResultInfo result = newAppl.getApi().addComment(tid, type, content);
		return result;
	}
	
	@Override
	public void onAfterDoInBackgroup(CommonResultInfo r) {
		if(r!= null){
			if(r.getResult() ==1){
				Toast.makeText(context, r.getMsg(), Toast.LENGTH_SHORT).show();
				// The callback is used here without a null check, so callers must always supply
				// one.
				callback.callback(r);
			}else{
				Toast.makeText(context, r.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}else{
			// Any type other than TYPE_LIKE, including TYPE_COMMENT, gets the comment failure
			// text.
			if(type == TYPE_LIKE){
				Toast.makeText(context, R.string.text_add_like_failure, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, R.string.text_add_comment_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	

}
