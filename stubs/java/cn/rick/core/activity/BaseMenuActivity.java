// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.activity;

import android.view.KeyEvent;

/**
 * A screen shown as a tab of a BaseTabActivity: the Back key is left to the tab host.
 */
public abstract class BaseMenuActivity extends BaseCommonActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
