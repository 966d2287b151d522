// Plain stand-in for the Baidu map SDK's overlay utility (com.baidu.mapapi.overlayutil), written
// from its callers in this app: puts a subclass's overlay options on a map as one group.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	/** Replaces this manager's overlays on the map with the current options. */
	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions o : options) {
				mOverlayList.add(mBaiduMap.addOverlay(o));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay o : mOverlayList) {
			o.remove();
		}
		mOverlayList.clear();
	}
}
