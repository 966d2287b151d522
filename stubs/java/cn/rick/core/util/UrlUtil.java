// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.webkit.MimeTypeMap;

/**
 * URL checks.
 */
public class UrlUtil {

	/**
	 * Whether the URL names a file for another app (its extension maps to a MIME type that is
	 * not text, e.g. .apk, .pdf, .mp4), rather than a web page.
	 */
	public static boolean isMIMEType(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (ext == null || ext.length() == 0) {
			return false;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return mime != null && !mime.startsWith("text/") && !mime.equals("application/xhtml+xml");
	}
}
