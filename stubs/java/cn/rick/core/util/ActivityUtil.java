// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.rick.core.application.BaseApplicationWithMapService;

/**
 * Toasts and small choice dialogs.
 */
public class ActivityUtil {

	public interface ItemDialogOnChooseListener {
		void onChoose(DialogInterface dialog, int which);
	}

	public interface PhotoDialogOnChooseListener {
		void choosePhoto(DialogInterface dialog);

		void chooseAlbum(DialogInterface dialog);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether an activity of the given class is open (created and not finished) in this app.
	 */
	public static boolean isAppOnForeground(Context context, String className) {
		Context app = context.getApplicationContext();
		return app instanceof BaseApplicationWithMapService
				&& ((BaseApplicationWithMapService<?>) app).hasOpenActivity(className);
	}

	/** A list dialog; a tap on an item reports its index and closes the dialog. */
	public static void showSingleChooseDialog(Activity activity, String[] items, final ItemDialogOnChooseListener listener) {
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onChoose(dialog, which);
			}
		}).show();
	}

	/** Take a photo or pick one from the album. */
	public static void showPhotoChooseDialog(Activity activity, final PhotoDialogOnChooseListener listener) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					listener.choosePhoto(dialog);
				} else {
					listener.chooseAlbum(dialog);
				}
			}
		}).setNegativeButton("取消", null).show();
	}
}
