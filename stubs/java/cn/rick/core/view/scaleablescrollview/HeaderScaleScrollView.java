/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A ScrollView whose downward pull at its top is handed to its HeaderScaleController.
 */
package cn.rick.core.view.scaleablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HeaderScaleScrollView extends ScrollView {

	private HeaderScaleController controller;
	private float startY = -1;

	public HeaderScaleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setHeaderScaleController(HeaderScaleController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (controller != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					if (startY < 0) {
						startY = ev.getY();
					}
					int distance = (int) ((ev.getY() - startY) / 2);
					if (distance > 0 || controller.isPulled()) {
						controller.pull(distance);
						return true;
					}
				} else {
					startY = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				controller.release();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
