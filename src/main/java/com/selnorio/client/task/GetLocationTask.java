/*
 * Acquires the device location under a loading dialog and saves it on the application. It reports
 * 1 for a fix, or 0 for no fix or an exception, wrapped in a CommonResultInfo for the optional
 * callback.
 */
package com.selnorio.client.task;

import android.content.Context;
import android.location.Location;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.lbs.MyLocation;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.util.CommonCallbackListener;

public class GetLocationTask extends FYAsyncTask<Integer> {
	
	private FyApplication newApp;
	private MyLocation mylocation;
	private CommonCallbackListener callback;

	public GetLocationTask(Context context, int loadStr, CommonCallbackListener callback) {
		super(context, loadStr);
		newApp = (FyApplication) mApplication;
		this.callback = callback;
	}
	

	@Override
	public Integer onDoInBackgroup() {
		Integer isSuccess = 0;
		try{
			mylocation = new MyLocation(context);
			Location location = mylocation.getLocationByBaiduLocApi(true,10000L,true);
			if(location != null){
				mApplication.setLocation(location);
				isSuccess = 1;
			}
		}catch(Exception e){
			CorePreferences.ERROR(e);
			// Any exception maps to 0, so callers cannot tell a failure from no fix.
			isSuccess = 0;
		}
		return isSuccess;
	}

	@Override
	public void onAfterDoInBackgroup(Integer result) {
		// Only the result code is set; the message stays as the new object leaves it.
		CommonResultInfo r = new CommonResultInfo();
		r.setResult(result);
		if(callback != null){
			callback.callback(r);
		}
	}
}
