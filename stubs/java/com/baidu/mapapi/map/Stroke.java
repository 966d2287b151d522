// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi.map;

public final class Stroke {

	public final int strokeWidth;
	public final int color;

	public Stroke(int width, int color) {
		this.strokeWidth = width;
		this.color = color;
	}
}
