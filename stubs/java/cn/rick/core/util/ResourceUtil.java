// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resource and asset loading.
 */
public class ResourceUtil {

	public static ColorStateList getColor(Context context, int colorRes) {
		return context.getResources().getColorStateList(colorRes);
	}

	/** The image at the asset path as a drawable, or null when it cannot be read. */
	public static Drawable getDrawalbeFromAsset(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
