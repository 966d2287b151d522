// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// the state of one MapView (status, overlays, info window, listeners). Nothing is drawn: markers
// and the info window are child views of the MapView, polylines and circles are only kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** Read by BaiduMapUtils from background threads. */
	private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight());
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/** Moves at once; the listener hears start, change and finish as for a finished animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		OnMapStatusChangeListener l = statusChangeListener;
		if (l != null) {
			l.onMapStatusChangeStart(status);
		}
		status = update.applyTo(status);
		mapView.requestLayout();
		if (l != null) {
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			mapView.showMarker((Marker) overlay);
		}
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay) && overlay instanceof Marker) {
			mapView.hideMarker((Marker) overlay);
		}
	}

	void markerChanged(Marker marker) {
		if (overlays.contains(marker)) {
			mapView.showMarker(marker);
		}
	}

	/** Replaces the info window shown before, if any. */
	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		mapView.showInfoWindow(infoWindow);
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	void onMarkerTapped(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}
}
