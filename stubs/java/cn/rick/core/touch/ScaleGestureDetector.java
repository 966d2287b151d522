/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A pinch detector whose listener's onScale also gets the pinch's focal point; the detection is
 * Android's own ScaleGestureDetector (quick scale off, so double taps stay the caller's).
 */
package cn.rick.core.touch;

import android.content.Context;
import android.view.MotionEvent;

public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector, float mx, float my);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector detector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector d) {
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
		detector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/** The change of finger span since the last onScale (1 = none). */
	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	public boolean isInProgress() {
		return detector.isInProgress();
	}
}
