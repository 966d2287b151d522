// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the faces written "[name]" in a text into their images, read from the app's assets. */
public class SmileyParser {
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static SmileyParser instance;

	private final Context context;
	private final Map<String, String> assetPaths = new HashMap<String, String>();
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private SmileyParser(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** faceTexts.get(i) ("[smile]") is drawn from the asset at assetPaths.get(i). */
	public static synchronized void init(Context context, List<String> faceTexts, List<String> assetPaths) {
		instance = new SmileyParser(context);
		for (int i = 0; i < faceTexts.size() && i < assetPaths.size(); i++) {
			instance.assetPaths.put(faceTexts.get(i), assetPaths.get(i));
		}
	}

	public static synchronized SmileyParser getInstance(Context context) {
		if (instance == null) {
			instance = new SmileyParser(context);
		}
		return instance;
	}

	/** Faces at scale times their own size. */
	public CharSequence strToSmiley(String text, float scale) {
		return strToSmiley(text, scale, 0, 0);
	}

	/** Faces at scale times their own size, shrunk to fit maxW x maxH when these are above 0. */
	public CharSequence strToSmiley(String text, float scale, int maxW, int maxH) {
		SpannableString span = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			Bitmap bitmap = bitmap(m.group());
			if (bitmap == null) {
				continue;
			}
			BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
			float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
			float fit = 1f;
			if (maxW > 0 && w > maxW) {
				fit = maxW / w;
			}
			if (maxH > 0 && h * fit > maxH) {
				fit = maxH / h;
			}
			d.setBounds(0, 0, Math.round(w * fit), Math.round(h * fit));
			span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	private synchronized Bitmap bitmap(String face) {
		String path = assetPaths.get(face);
		if (path == null) {
			return null;
		}
		Bitmap b = bitmaps.get(face);
		if (b == null) {
			try {
				InputStream in = context.getAssets().open(path);
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				return null;
			}
			if (b != null) {
				bitmaps.put(face, b);
			}
		}
		return b;
	}
}
