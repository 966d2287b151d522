// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app:
// converts between points on the MapView and geographic points with a Web Mercator projection
// (the world is 256 * 2^zoom pixels wide, the map status's target is the view's centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		double size = worldSize(status.zoom);
		double x = worldX(point.longitude, size) - worldX(status.target.longitude, size) + width / 2.0;
		double y = worldY(point.latitude, size) - worldY(status.target.latitude, size) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize(status.zoom);
		double x = worldX(status.target.longitude, size) + point.x - width / 2.0;
		double y = worldY(status.target.latitude, size) + point.y - height / 2.0;
		double lng = x / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / size))));
		return new LatLng(lat, lng);
	}

	private static double worldSize(float zoom) {
		return 256.0 * Math.pow(2.0, zoom);
	}

	private static double worldX(double lng, double size) {
		return (lng + 180.0) / 360.0 * size;
	}

	private static double worldY(double lat, double size) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * size;
	}
}
