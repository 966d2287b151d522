// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

/**
 * A background job: onDoInBackgroup runs off the main thread, then onAfterDoInBackgroup gets
 * its result on the main thread. While it runs, the loading dialog (the one given to
 * setLoadingDialog, or a progress dialog with the text loadingresid) is shown when loadingresid
 * is not 0 and the context is an activity that is not finishing. The three request failures go
 * to onNetworkUnavailable, onHttpRequestError and onParseError, which by default toast and call
 * commonDealError. The AsyncTask's result type is Object, so subclasses may override
 * onPostExecute(Object).
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Object, Integer, Object> {

	protected Context context;
	protected BaseApplicationWithMapService<?> mApplication;
	protected int loadingresid;

	private Dialog loadingDialog;
	private Exception error;

	public CommonAsyncTask(Context context) {
		this.context = context;
		this.mApplication = (BaseApplicationWithMapService<?>) context.getApplicationContext();
	}

	public CommonAsyncTask(Context context, int loadingresid) {
		this(context);
		this.loadingresid = loadingresid;
	}

	public abstract T onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException;

	public abstract void onAfterDoInBackgroup(T result);

	/** The dialog shown while the task runs (when loadingresid is not 0). */
	public void setLoadingDialog(Dialog dialog) {
		this.loadingDialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		if (loadingresid == 0 || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(loadingresid));
			dialog.setCancelable(false);
			loadingDialog = dialog;
		}
		loadingDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			return onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			error = e;
		} catch (HtppApiException e) {
			error = e;
		} catch (HttpParseException e) {
			error = e;
		} catch (RuntimeException e) {
			// Mostly a reply without the expected data; handled as an unreadable reply.
			CorePreferences.ERROR("task failed: " + getClass().getName(), e);
			error = new HttpParseException(e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		dismissLoadingDialog();
		if (error instanceof NetworkUnavailableException) {
			CorePreferences.ERROR(error);
			onNetworkUnavailable();
		} else if (error instanceof HtppApiException) {
			CorePreferences.ERROR(error);
			onHttpRequestError();
		} else if (error instanceof HttpParseException) {
			CorePreferences.ERROR(error);
			onParseError();
		} else {
			onAfterDoInBackgroup((T) result);
		}
	}

	@Override
	protected void onCancelled() {
		dismissLoadingDialog();
	}

	protected void onNetworkUnavailable() {
		ActivityUtil.showToast(context, "网络不可用，请检查网络设置");
		commonDealError();
	}

	protected void onHttpRequestError() {
		ActivityUtil.showToast(context, "网络请求失败，请稍后重试");
		commonDealError();
	}

	protected void onParseError() {
		ActivityUtil.showToast(context, "数据解析出错，请稍后重试");
		commonDealError();
	}

	/** What every failure does after its toast; nothing by default. */
	protected void commonDealError() {
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The activity's window is already gone.
			}
		}
	}
}
