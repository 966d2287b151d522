// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.rick.core.bean.VersionInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.PackageUtil;

/**
 * Asks the server for the newest version (getApi().getAppNewVersion()) and, when it is newer
 * than the installed one, offers it in a dialog whose OK opens the download URL. A quiet check
 * says nothing when there is no update or the check fails.
 */
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {

	private final boolean quiet;

	public UpgradeTask(Context context, boolean quiet) {
		super(context);
		this.quiet = quiet;
	}

	@Override
	public VersionInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		return mApplication.getApi().getAppNewVersion();
	}

	@Override
	public void onAfterDoInBackgroup(final VersionInfo info) {
		if (info == null) {
			if (!quiet) {
				ActivityUtil.showToast(context, "检查更新失败，请稍后重试");
			}
			return;
		}
		if (!isNewer(info.getVersion(), PackageUtil.getVersion(context)) || info.getUrl() == null) {
			if (!quiet) {
				ActivityUtil.showToast(context, "当前已是最新版本");
			}
			return;
		}
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		String desc = info.getDesc() == null ? "" : "\n" + info.getDesc();
		new AlertDialog.Builder(context).setTitle("发现新版本 " + info.getVersion()).setMessage("是否下载新版本？" + desc)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	@Override
	protected void onNetworkUnavailable() {
		if (!quiet) {
			super.onNetworkUnavailable();
		}
	}

	@Override
	protected void onHttpRequestError() {
		if (!quiet) {
			super.onHttpRequestError();
		}
	}

	@Override
	protected void onParseError() {
		if (!quiet) {
			super.onParseError();
		}
	}

	/** Compares dotted version names number by number ("1.10" is newer than "1.9"). */
	private static boolean isNewer(String remote, String local) {
		if (remote == null) {
			return false;
		}
		String[] r = remote.trim().split("\\.");
		String[] l = local.trim().split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			int a = i < r.length ? number(r[i]) : 0;
			int b = i < l.length ? number(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static int number(String part) {
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
