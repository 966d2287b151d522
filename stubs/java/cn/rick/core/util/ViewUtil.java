// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * View sizes.
 */
public class ViewUtil {

	/** dp to pixels, rounded. */
	public static int dip2pix(DisplayMetrics metrics, float dp) {
		return (int) (dp * metrics.density + 0.5f);
	}

	/** Measures a view that is not laid out yet, so getMeasuredWidth/Height can be read. */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}
}
