/*
 * Fetches the ad list in the background. When the list is non-empty it shows the pager layout,
 * replaces the adapter contents and calls onSuccess; a null or empty list calls onFail.
 */
package com.selnorio.client.task;

import android.content.Context;
import android.view.View;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.task.CommonAsyncTask;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Ad;
import com.selnorio.client.ui.house.adapter.AdAdapter;

import java.util.List;

public class GetAdTask extends CommonAsyncTask<List<Ad>> {

	private AdAdapter adAdapter;
	private View viewpager_layout;
	private CallBack callBack;

	public GetAdTask(Context context, int isIndexAd, AdAdapter adAdapter, View viewpager_layout, CallBack callBack) {
		super(context);

		this.viewpager_layout = viewpager_layout;
		this.adAdapter = adAdapter;
		this.callBack = callBack;
	}

	@Override
	public List<Ad> onDoInBackgroup() {
		List<Ad> result = null;
		try {
			FyApplication appl = (FyApplication) mApplication;
			result = appl.getApi().getAdList();
		} catch (Exception e) {
			// Exceptions are logged and become a null result, so onFail covers network and parse
			// errors alike.
			CorePreferences.ERROR(e);
		}
		return result;
	}

	@Override
	public void onAfterDoInBackgroup(List<Ad> ads) {
		if (ads != null && ads.size() > 0) {
			viewpager_layout.setVisibility(View.VISIBLE);
			// Clearing first keeps ads from an earlier load out of the pager.
			adAdapter.clear();
			adAdapter.addAll(ads);
			adAdapter.notifyDataSetChanged();
			// onSuccess receives null here rather than a particular ad.
			callBack.onSuccess(null);
		} else {
			callBack.onFail();
		}
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		public void onSuccess(Ad ad);

		public void onFail();
	}

}
