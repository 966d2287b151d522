// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// where a child view of a MapView goes. absoluteMode puts the view at a pixel point of the
// MapView, mapMode at a geographic position (it moves with the map). The view is aligned to that
// point horizontally (left edge, centre, right edge) and vertically (top, centre, bottom); a value
// that is not one of these leaves the default, centred above the point.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

	public static final int ALIGN_LEFT = 3;
	public static final int ALIGN_RIGHT = 5;
	public static final int ALIGN_CENTER_HORIZONTAL = 4;
	public static final int ALIGN_TOP = 48;
	public static final int ALIGN_BOTTOM = 80;
	public static final int ALIGN_CENTER_VERTICAL = 16;

	public enum ELayoutMode {
		mapMode, absoluteMode
	}

	ELayoutMode layoutMode;
	Point point;
	LatLng position;
	int alignX;
	int alignY;

	private MapViewLayoutParams(Builder b) {
		super(b.width, b.height);
		layoutMode = b.layoutMode;
		point = b.point;
		position = b.position;
		alignX = b.alignX;
		alignY = b.alignY;
	}

	public static final class Builder {

		private int width = WRAP_CONTENT;
		private int height = WRAP_CONTENT;
		private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
		private Point point = new Point(0, 0);
		private LatLng position;
		private int alignX = ALIGN_CENTER_HORIZONTAL;
		private int alignY = ALIGN_BOTTOM;

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public Builder point(Point point) {
			this.point = point;
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			if (alignX == ALIGN_LEFT || alignX == ALIGN_RIGHT || alignX == ALIGN_CENTER_HORIZONTAL) {
				this.alignX = alignX;
			}
			if (alignY == ALIGN_TOP || alignY == ALIGN_BOTTOM || alignY == ALIGN_CENTER_VERTICAL) {
				this.alignY = alignY;
			}
			return this;
		}

		public MapViewLayoutParams build() {
			if (layoutMode == ELayoutMode.mapMode && position == null) {
				throw new IllegalStateException("mapMode needs a position");
			}
			return new MapViewLayoutParams(this);
		}
	}
}
