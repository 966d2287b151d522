// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// a view with no drawn map. Its BaiduMap's markers are tappable child views (lowest z-index first,
// below every other child) placed by projecting their position from the map status; the info
// window and views added with MapViewLayoutParams are placed the same way. Other children sit at
// the top left.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MapView extends ViewGroup {

	private final BaiduMap map = new BaiduMap(this);
	private View infoWindowView;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is rendered, so the lifecycle calls have nothing to start, stop or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void showMarker(Marker marker) {
		MarkerView view = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MarkerView && ((MarkerView) child).marker == marker) {
				view = (MarkerView) child;
				removeViewAt(i);
				break;
			}
		}
		if (view == null) {
			view = new MarkerView(getContext(), marker);
		}
		marker.icon.applyTo(view);
		int index = 0;
		while (index < getChildCount() && getChildAt(index) instanceof MarkerView
				&& ((MarkerView) getChildAt(index)).marker.zIndex <= marker.zIndex) {
			index++;
		}
		addView(view, index);
	}

	void hideMarker(Marker marker) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MarkerView && ((MarkerView) child).marker == marker) {
				removeViewAt(i);
				return;
			}
		}
	}

	void showInfoWindow(InfoWindow infoWindow) {
		if (infoWindowView != null) {
			removeView(infoWindowView);
		}
		infoWindowView = infoWindow.view;
		addView(infoWindowView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child instanceof MarkerView) {
				Marker m = ((MarkerView) child).marker;
				Point p = projection.toScreenLocation(m.position);
				x = p.x - Math.round(m.anchorX * w);
				y = p.y - Math.round(m.anchorY * h);
			} else if (child == infoWindowView) {
				InfoWindow iw = map.getInfoWindow();
				Point p = projection.toScreenLocation(iw.position);
				x = p.x - w / 2;
				y = p.y - h + iw.yOffset;
			} else if (child.getLayoutParams() instanceof MapViewLayoutParams) {
				MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
				Point p = lp.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode
						? projection.toScreenLocation(lp.position) : lp.point;
				x = p.x - (lp.alignX == MapViewLayoutParams.ALIGN_LEFT ? 0
						: lp.alignX == MapViewLayoutParams.ALIGN_RIGHT ? w : w / 2);
				y = p.y - (lp.alignY == MapViewLayoutParams.ALIGN_TOP ? 0
						: lp.alignY == MapViewLayoutParams.ALIGN_CENTER_VERTICAL ? h / 2 : h);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	private static class MarkerView extends ImageView {

		final Marker marker;

		MarkerView(Context context, final Marker marker) {
			super(context);
			this.marker = marker;
			setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					marker.map.onMarkerTapped(marker);
				}
			});
		}
	}
}
