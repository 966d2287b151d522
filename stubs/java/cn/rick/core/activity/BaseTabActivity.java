// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import cn.rick.core.anim.AnimBean;
import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.util.ActivityUtil;

/**
 * Base of a tab host screen (TabActivity): onCreate runs preparedCreate, initView and initData
 * in that order; addTab adds a tab with its own indicator view and content activity.
 */
@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends TabActivity {

	protected BaseApplicationWithMapService<?> mApplication;
	protected Activity thisInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplicationWithMapService<?>) getApplication();
		thisInstance = this;
		// Re-created after the process was killed: the start screen takes over. The hooks still
		// run, so that what onDestroy undoes has been done.
		mApplication.restartIfNeeded(this, savedInstanceState);
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	/** Sets the content view (a TabHost layout) and adds the tabs. */
	protected abstract void preparedCreate(Bundle savedInstanceState);

	protected void initView() {
	}

	protected void initData() {
	}

	/**
	 * The screens' receivers hear the app's own broadcasts (and the system's). From Android 13 on
	 * they are registered as not exported, which Android 14 demands of an app targeting SDK 34.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}

	/** Adds a tab whose indicator is the given view and whose content is the intent's activity. */
	public void addTab(String tag, View indicator, Intent content) {
		getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(indicator).setContent(content));
		// TabHost puts the indicator into its TabWidget. A host that does not (Robolectric's
		// TabActivity shadow keeps its own detached TabHost) gets it moved there, so that
		// getTabWidget().getChildAt(i) is the i-th tab's indicator as on a device.
		TabWidget widget = getTabWidget();
		if (widget != null && indicator.getParent() != widget) {
			if (indicator.getParent() instanceof ViewGroup) {
				((ViewGroup) indicator.getParent()).removeView(indicator);
			}
			widget.addView(indicator);
		}
	}

	public void showToast(int resId) {
		ActivityUtil.showToast(this, resId);
	}

	public void showToast(String msg) {
		ActivityUtil.showToast(this, msg);
	}

	/** The animation played when this screen finishes; null for the system's. */
	public AnimBean getFinishAnim() {
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		AnimBean anim = getFinishAnim();
		if (anim != null) {
			overridePendingTransition(anim.getEnterAnim(), anim.getExitAnim());
		}
	}
}
