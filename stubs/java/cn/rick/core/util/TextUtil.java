// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text helpers.
 */
public class TextUtil {

	/** "" for null (or the text "null"), the text itself otherwise. */
	public static String getNullText(String text) {
		return text == null || "null".equals(text) ? "" : text;
	}

	/** Puts the text on the clipboard. */
	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
