// Replacement of the maker's helper library cn.rick.core, written from its callers in this app:
// helpers around the (stand-in) Baidu MapView.
package cn.rick.core.util.map.baidu;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

public class BaiduMapUtils {

	// The map's image service is not rebuilt: the app's API server answers with a placeholder picture.
	private static final String STATIC_IMAGE_URL = System.getProperty("selnorio.api.url",
			"http://api.realty.example/user.php").replaceFirst("/[^/]*$", "/staticimage");

	/** Address of a picture of the map around the point, with a marker on it. */
	public static String createStaticImageUrl(Context context, double lat, double lng, int zoom, int width,
			int height) {
		StringBuilder url = new StringBuilder(STATIC_IMAGE_URL);
		url.append("?center=").append(lng).append(',').append(lat);
		url.append("&zoom=").append(zoom);
		if (width > 0 && height > 0) {
			url.append("&width=").append(width).append("&height=").append(height);
		}
		url.append("&markers=").append(lng).append(',').append(lat);
		return url.toString();
	}

	/** Hides the map's zoom buttons. */
	public static void removeZoomControls(MapView mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
			}
		}
	}

	/** The geographic point at the top left corner of the map view. */
	public static LatLng getTopLeftGeoPoint(MapView mapView) {
		return mapView.getMap().getProjection().fromScreenLocation(new Point(0, 0));
	}

	/** The geographic point at the bottom right corner of the map view. */
	public static LatLng getBottomRightGeoPoint(MapView mapView) {
		return mapView.getMap().getProjection()
				.fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
	}
}
