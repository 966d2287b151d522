// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents for other apps: phone, camera, gallery, crop and viewer.
 */
public class IntentUtil {

	/** Opens the dialer with the number filled in. */
	public static Intent getCallIntent(String tel) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
	}

	/** Takes a photo into the given file. */
	public static Intent getCameraIntent(File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return intent;
	}

	/** Picks an image; the result's data is its Uri. */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/** Crops src to a square of width x height pixels written to output. */
	public static Intent startPhotoZoom(Uri src, Uri output, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}

	/** Opens url in whichever app handles it (browser, downloader, viewer). */
	public static Intent getUriIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
