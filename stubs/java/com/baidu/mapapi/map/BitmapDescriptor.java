// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// a marker icon, either a bitmap or a drawable resource (resolved by the MapView that shows it).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	void applyTo(ImageView view) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resourceId);
		}
	}
}
