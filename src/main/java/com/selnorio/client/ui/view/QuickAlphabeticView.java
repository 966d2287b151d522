/*
 * Vertical letter index for a list: onDraw splits the height into 27 equal cells for "#" and A to
 * Z, and onTouchEvent maps the finger's y to one of those cells. init finds the overlay TextView,
 * and setListView and setAlphaIndexer supply the list and the letter-to-position map. Each of
 * these may be missing, and the touch handling then skips that part. The overlay shows the touched
 * letter until the finger lifts or the gesture is cancelled.
 */
package com.selnorio.client.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.client.R;

import java.util.HashMap;

/**
 * The letter index beside the city list: touching a letter scrolls the list to the first city of
 * that letter and shows the letter in the screen's R.id.fast_position view while the finger is
 * down.
 */
public class QuickAlphabeticView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView overlay;
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Height to share among the letters; zero or less means the view's own height is used instead.
	 */
	private int hight;

	public QuickAlphabeticView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xff666666);
	}

	public void init(Activity activity) {
		overlay = (TextView) activity.findViewById(R.id.fast_position);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * First list position of each letter, upper or lower case.
	 */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(int hight) {
		this.hight = hight;
		// Redraws so the letters are laid out with the new cell size.
		invalidate();
	}

	private float cellHeight() {
		// e.g. hight 540 gives 20-pixel cells; with hight unset, a 270-pixel view gives 10-pixel
		// cells.
		return (hight > 0 ? hight : getHeight()) / (float) LETTERS.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellHeight();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// Each baseline sits at 0.8 of its cell so that the glyph fits inside it; with
			// 20-pixel cells, "A" (index 1) is drawn at y 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Lifting or cancelling only hides the overlay; the list does not move.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
			return true;
		}
		// Clamped so that touches above or below the view still pick "#" or "Z": e.g. y of -5
		// gives 0, and y of 600 with 20-pixel cells gives 30, which becomes 26.
		int i = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / cellHeight())));
		if (overlay != null) {
			overlay.setText(LETTERS[i]);
			overlay.setVisibility(View.VISIBLE);
		}
		// The upper-case key is tried first, then the lower-case one ("#" stays "#"). A letter
		// with no entry leaves the list where it is.
		Integer position = alphaIndexer == null ? null : alphaIndexer.containsKey(LETTERS[i]) ? alphaIndexer.get(LETTERS[i])
				: alphaIndexer.get(LETTERS[i].toLowerCase());
		if (position != null && listView != null) {
			listView.setSelection(position);
		}
		// Returning true for every event, DOWN included, keeps the following MOVE events coming to
		// this view.
		return true;
	}

}
