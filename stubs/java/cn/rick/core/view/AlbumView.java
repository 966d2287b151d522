/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A swipeable album of pictures (its adapter is a BaseAlbumAdapter): a tap toggles full
 * screen, a swipe reports the new picture.
 */
package cn.rick.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AlbumView extends ViewPager {

	public interface AlumViewListener {
		void onFullScreen(boolean fullScreen, int position);

		void onChange(int position);
	}

	private AlumViewListener listener;
	private boolean fullScreen;
	private final GestureDetector tapDetector;

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				fullScreen = !fullScreen;
				if (listener != null) {
					listener.onFullScreen(fullScreen, getCurrentItem());
				}
				return true;
			}
		});
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onChange(position);
				}
			}
		});
	}

	public void setCurrentPosition(int position) {
		setCurrentItem(position, false);
	}

	public void setAlbumViewListener(AlumViewListener listener) {
		this.listener = listener;
	}

	/** Sets the state a tap toggles from; the caller shows or hides its own bars. */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
