/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * Reads a view's own layout attributes by name: the library has no R class, so each attribute's
 * id is taken from the AttributeSet the app's layout passes in.
 */
package cn.rick.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class ViewAttrs {

	private ViewAttrs() {
	}

	/** The attribute named name (app namespace, not android:) resolved with styles and references, or null. */
	private static TypedArray find(Context context, AttributeSet attrs, String name) {
		if (attrs == null) {
			return null;
		}
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			int id = attrs.getAttributeNameResource(i);
			if (id != 0 && (id >>> 24) != 0x01 && name.equals(attrs.getAttributeName(i))) {
				return context.obtainStyledAttributes(attrs, new int[] { id });
			}
		}
		return null;
	}

	public static CharSequence getText(Context context, AttributeSet attrs, String name) {
		TypedArray a = find(context, attrs, name);
		if (a == null) {
			return null;
		}
		CharSequence text = a.getText(0);
		a.recycle();
		return text;
	}

	public static Drawable getDrawable(Context context, AttributeSet attrs, String name) {
		TypedArray a = find(context, attrs, name);
		if (a == null) {
			return null;
		}
		Drawable d = a.getDrawable(0);
		a.recycle();
		return d;
	}

	public static int getColor(Context context, AttributeSet attrs, String name, int def) {
		TypedArray a = find(context, attrs, name);
		if (a == null) {
			return def;
		}
		int color = a.getColor(0, def);
		a.recycle();
		return color;
	}

	public static float getDimension(Context context, AttributeSet attrs, String name, float def) {
		TypedArray a = find(context, attrs, name);
		if (a == null) {
			return def;
		}
		float value = a.getDimension(0, def);
		a.recycle();
		return value;
	}

	public static int getInt(Context context, AttributeSet attrs, String name, int def) {
		TypedArray a = find(context, attrs, name);
		if (a == null) {
			return def;
		}
		int value = a.getInt(0, def);
		a.recycle();
		return value;
	}

	public static boolean getBoolean(Context context, AttributeSet attrs, String name, boolean def) {
		TypedArray a = find(context, attrs, name);
		if (a == null) {
			return def;
		}
		boolean value = a.getBoolean(0, def);
		a.recycle();
		return value;
	}
}
