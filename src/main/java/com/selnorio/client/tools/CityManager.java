/*
 * Holds a process-wide table of cities and answers lookups by backend key, Chinese name and pinyin
 * fullname. initializeInstance must run once with a Context before getInstance, which otherwise
 * throws. City data arrives either through setCityData or through loadLocalCityData.
 * loadLocalCityData prefers the application API's cached JSON and falls back to the bundled
 * city.txt asset, then maps each array element onto a CityInfo by reflection. setCityData rebuilds
 * three maps and a list together, so all lookups read the same snapshot. ensureCityDataLoaded
 * loads lazily while the key map is empty.
 */
package com.selnorio.client.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.CityInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 用于获取城市信息
 * 
 */
public class CityManager {

	private Context mContext;

	/**
	 * Three indexes over the same CityInfo objects; a duplicate key, name or fullname keeps only
	 * the last city put, while mCityList keeps every entry.
	 */
	private HashMap<String, CityInfo> mMapByKey;
	private HashMap<String, CityInfo> mMapByName;
	private HashMap<String, CityInfo> mMapByFullname;
	private List<CityInfo> mCityList;

	private static CityManager sInstance = null;

	// 本地城市名称
	private HashSet<String> mLocalCityNames;

	/**
	 * Throws rather than creating lazily because construction needs a Context, which only
	 * initializeInstance supplies.
	 */
	public static synchronized CityManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("City manager instance not initialized.");
		}
		return sInstance;
	}

	/**
	 * Later calls are ignored, so the first Context passed is kept for the life of the process.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CityManager(context);
		}
	}

	private CityManager(Context context) {
		mContext = context;
		mMapByKey = new HashMap<String, CityInfo>();
		mMapByName = new HashMap<String, CityInfo>();
		mMapByFullname = new HashMap<String, CityInfo>();
		mCityList = new ArrayList<CityInfo>();

		mLocalCityNames = new HashSet<String>();
		// The only local name registered; isLocalCityName matches it exactly, with no trimming.
		mLocalCityNames.add("苏州");

	}

	/**
	 * 是否为本地城市
	 * @param cityName
	 * @return
	 */
	public boolean isLocalCityName(String cityName) {
		return mLocalCityNames.contains(cityName) ? true : false;
	}

	public void loadLocalCityData() {
		try {
			JSONArray jsonCityArray = new JSONArray(loadLocalCityJSON());
			List<CityInfo> cityList = new ArrayList<CityInfo>();
			for (int i = 0; i < jsonCityArray.length(); i++) {
				CityInfo cityInfo = ReflectUtil.copy(CityInfo.class,
						jsonCityArray.getJSONObject(i));
				cityList.add(cityInfo);
			}
			// Only reached when every element parsed. Any failure logs and leaves the previous
			// data untouched, so if nothing had been loaded, ensureCityDataLoaded retries on its
			// next call.
			setCityData(cityList);
		} catch (IOException | JSONException | ReflectException e) {
			CorePreferences.ERROR("Failed to load local city data.");
		}
	}

	private String loadLocalCityJSON() throws IOException {
		String json = "";
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			FyApplication application = (FyApplication) mContext
					.getApplicationContext();

			// A null or empty cache string makes the asset the source; otherwise the cached JSON
			// is returned as is.
			json = application.getApi().getVirtualCityCache();
			if (TextUtils.isEmpty(json)) {
				bos = new ByteArrayOutputStream();
				is = mContext.getAssets().open("city.txt");
				int len;
				byte[] b = new byte[1024];
				// Copies the asset in 1024-byte chunks until read reports end of stream with -1.
				while ((len = is.read(b)) != -1) {
					bos.write(b, 0, len);
				}
				CorePreferences.DEBUG("City data loaded from asset.");
				json = bos.toString();
			} else {
				CorePreferences.DEBUG("City data loaded from cache.");
			}

		} finally {
			// Close failures are swallowed so they cannot mask an IOException thrown while
			// reading.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}
		return json;
	}

	public void setCityData(List<CityInfo> cityList) {
		// Fresh collections are built instead of cleared, so a list obtained earlier from
		// getCityList still holds the old cities.
		mMapByKey = new HashMap<String, CityInfo>();
		mMapByName = new HashMap<String, CityInfo>();
		mMapByFullname = new HashMap<String, CityInfo>();
		mCityList = new ArrayList<CityInfo>();
		for (CityInfo city : cityList) {
			mMapByKey.put(city.getCity_key(), city);
			mMapByName.put(city.getCity_name(), city);
			mMapByFullname.put(city.getCity_py(), city);
			mCityList.add(city);
		}
	}

	public void ensureCityDataLoaded() {
		// Tests only the key map; an empty list passed to setCityData leaves it empty, so the next
		// call reloads from cache or asset.
		if (mMapByKey.size() == 0) { // City data has not been loaded.
			loadLocalCityData();
		}
	}

	public List<CityInfo> getCityList() {
		return mCityList;
	}

	/**
	 * 根据中文城市获取城市对应的拼音fullname
	 * 
	 * @param name
	 * @return
	 */
	public String getFullnameByName(String name) {
		CityInfo cityInfo = mMapByName.get(name);
		return cityInfo != null ? cityInfo.getCity_py() : null;
	}

	/**
	 * 根据城市fullname获取城市中文名称
	 * 
	 * @param fullname
	 * @return
	 */
	public String getNameByFullname(String fullname) {
		CityInfo cityInfo = mMapByFullname.get(fullname);
		return cityInfo != null ? cityInfo.getCity_name() : null;
	}

	/**
	 * 根据城市fullname获取（后台）城市key
	 * 
	 * @param fullname
	 * @return
	 */
	public String getKeyByFullname(String fullname) {
		CityInfo cityInfo = mMapByFullname.get(fullname);
		return (cityInfo != null) ? cityInfo.getCity_key() : null;
	}

	/**
	 * 根据城市fullname获取城市地理位置 [lat,lng]
	 * 
	 * @param fullname
	 * @return
	 */
	public double[] getLocationByFullname(String fullname) {
		// An unknown fullname yields {0.0, 0.0} rather than null.
		double location[] = new double[2];
		CityInfo cityInfo = mMapByFullname.get(fullname);
		if (cityInfo != null) {
			location[0] = cityInfo.getCity_lat();
			location[1] = cityInfo.getCity_lng();
		}
		return location;
	}

	/**
	 * 判断中文城市名称是否合法
	 * 
	 * @param cityName
	 * @return
	 */
	public boolean isCityNameValid(String cityName) {
		return (mMapByName.containsKey(cityName)) ? true : false;
	}

	public CityInfo getCityByKey(String cityKey) {
		return mMapByKey.get(cityKey);
	}

	public CityInfo getCityByFullname(String fullname) {
		return mMapByFullname.get(fullname);
	}

}
