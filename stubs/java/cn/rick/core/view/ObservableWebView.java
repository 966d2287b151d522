/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * The app's web view; callers use only WebView's own members.
 */
package cn.rick.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
