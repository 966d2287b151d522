/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * An image view the caller pans and zooms. The bitmap first fits the view (base matrix, scale
 * mBaseZoom); the caller's zoom and pan sit on top of it (getScale() is that zoom, 1 = fitted,
 * kept in mMinZoom..mMaxZoom by the caller).
 */
package cn.rick.core.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	/** The bitmap on show. */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	public float mMinZoom = 1f;
	public float mMaxZoom = 4f;
	public float mBaseZoom = 1f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows bitmap fitted to the view; resetSupp also drops the zoom and pan. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (resetSupp) {
			suppMatrix.reset();
		}
		setupBase();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupBase();
	}

	private void setupBase() {
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		baseMatrix.reset();
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			mBaseZoom = scale;
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
		}
		setImageMatrix(getImageViewMatrix());
	}

	/** The matrix the bitmap is drawn with: fit, then the caller's zoom and pan. */
	public Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Zooms to scale around (centerX, centerY) as given. */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/** Zooms to scale, kept within mMinZoom..mMaxZoom, around (centerX, centerY). */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(Math.max(mMinZoom, Math.min(mMaxZoom, scale)), centerX, centerY);
	}

	/** Zooms to scale around the middle of the view, then recentres. */
	public void zoomTo(float scale) {
		zoomToNoCenterValue(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** Brings (x, y) to the middle of the view and zooms to scale there. */
	public void zoomToPoint(float scale, float x, float y) {
		panBy(getWidth() / 2f - x, getHeight() / 2f - y);
		zoomTo(scale);
	}

	/** Centres the picture on each asked axis where it is smaller than the view, else closes gaps at its edges. */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.bitmap;
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0) {
			panBy(dx, dy);
		}
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
