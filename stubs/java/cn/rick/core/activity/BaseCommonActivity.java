// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import cn.rick.core.anim.AnimBean;
import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.util.ActivityUtil;

/**
 * Base of the app's screens: onCreate runs preparedCreate, initView and initData in that
 * order; the screen gets the application (mApplication), itself (thisInstance), the image
 * loader (mAil), toasts and a loading dialog.
 */
public abstract class BaseCommonActivity extends FragmentActivity {

	protected BaseApplicationWithMapService<?> mApplication;
	protected Activity thisInstance;
	protected AsyncImageLoader mAil;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplicationWithMapService<?>) getApplication();
		thisInstance = this;
		mAil = AsyncImageLoader.getInstance(this);
		// Re-created after the process was killed: the start screen takes over. The hooks still
		// run, so that what onDestroy undoes has been done.
		mApplication.restartIfNeeded(this, savedInstanceState);
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	/** Reads the intent and sets the content view. */
	protected abstract void preparedCreate(Bundle savedInstanceState);

	/** Finds the views and sets their listeners. */
	protected abstract void initView();

	/** Fills the views, typically by starting tasks. */
	protected abstract void initData();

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

	public void showToast(int resId) {
		ActivityUtil.showToast(this, resId);
	}

	public void showToast(String msg) {
		ActivityUtil.showToast(this, msg);
	}

	/** Shows a modal progress dialog with the given text (replacing one already shown). */
	public void showLoadingDialog(int resId) {
		dismissLoadingDialog();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(resId));
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	public AsyncImageLoader getImageLoader() {
		return mAil;
	}

	/**
	 * Shows defaultRes in the view, then the image at url once loaded (see
	 * AsyncImageLoader.loadImage). The last argument, the display mode of the maker's library,
	 * changes nothing here.
	 */
	public void setImage(ImageView view, String url, int defaultRes, int mode) {
		mAil.loadImage(view, url, defaultRes);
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

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		super.onDestroy();
	}
}
