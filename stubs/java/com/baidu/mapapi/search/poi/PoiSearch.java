// Plain stand-in for the Baidu map SDK's POI search (com.baidu.mapapi), written from its callers in
// this app: searches the POI list in pois.json (a class path resource next to this class; each entry
// is [name, address, latitude, longitude, categories]) instead of Baidu's cloud.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private static JSONArray data;

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: its listener hears no more results. */
	public void destroy() {
		listener = null;
	}

	/**
	 * POIs whose name or categories contain the keyword, within the radius of the location,
	 * nearest first; the listener gets them on the main thread, or RESULT_NOT_FOUND when none match.
	 */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		// The SDK searches in the background, but here all of the work, reading pois.json
		// included, runs on the calling thread before the call returns; only the callback is
		// posted.
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		try {
			JSONArray pois = load();
			for (int i = 0; i < pois.length(); i++) {
				JSONArray p = pois.getJSONArray(i);
				if (!p.getString(0).contains(option.keyword) && !p.getString(4).contains(option.keyword)) {
					continue;
				}
				PoiInfo info = new PoiInfo();
				info.name = p.getString(0);
				info.address = p.getString(1);
				info.location = new LatLng(p.getDouble(2), p.getDouble(3));
				if (distance(option.location, info.location) <= option.radius) {
					found.add(info);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad pois.json", e);
		}
		Collections.sort(found, new Comparator<PoiInfo>() {

			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(option.location, a.location), distance(option.location, b.location));
			}
		});
		List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(0, Math.min(option.pageCapacity, found.size())));
		final PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, page);
		final OnGetPoiSearchResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (l != null && listener == l) {
					l.onGetPoiResult(result);
				}
			}
		});
		// This is always true, even when nothing matches, whereas the SDK returns false when the
		// request cannot be sent.
		return true;
	}

	private static synchronized JSONArray load() throws JSONException {
		if (data == null) {
			InputStream in = PoiSearch.class.getResourceAsStream("pois.json");
			if (in == null) {
				throw new IllegalStateException("pois.json is not on the class path");
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				data = new JSONArray(out.toString("UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException("cannot read pois.json", e);
			}
		}
		return data;
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
	}
}
