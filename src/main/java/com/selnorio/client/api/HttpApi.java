/*
 * Builds and sends the client's requests to one remote endpoint and turns the replies into model
 * objects. Every request is a list of name/value pairs whose "method" pair names the server
 * operation; the remaining pairs carry that operation's arguments. Before sending, most methods
 * call addCommonParams, which appends the city, app and device fields, the signed-in user's
 * identity and, when the located city matches the chosen city, the coordinates. Replies come back
 * through the inherited getWithObject, getWithString or postWithObject and are then copied into
 * beans or lists. The city list and the search dictionary are also kept in the application's cache
 * database and reused for up to a day.
 */
package com.selnorio.client.api;

import android.os.Bundle;
import android.text.TextUtils;

import cn.rick.app.analyse.HouseAnalyse;
import cn.rick.core.bean.VersionInfo;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.HttpAPIAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.store.CacheDBService;
import cn.rick.core.util.store.SharedPreferencesUtil;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.constant.AppArrays;
import com.selnorio.client.model.Ad;
import com.selnorio.client.model.AppointLookDetailInfo;
import com.selnorio.client.model.AppointLookHomeInfo;
import com.selnorio.client.model.CityInfo;
import com.selnorio.client.model.Client;
import com.selnorio.client.model.ClientResultInfo;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HouseResult;
import com.selnorio.client.model.IntelligenceHouseInfo;
import com.selnorio.client.model.IntelligentSolutionInfo;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.MapMetroLineHouses;
import com.selnorio.client.model.ReflectCommonResultInfo;
import com.selnorio.client.model.RegionMap;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.model.TeamModel;
import com.selnorio.client.model.TrendInfo;
import com.selnorio.client.ui.im.model.SyncModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each public method is one remote operation. The "method" value picks the operation, because all
 * of them post to the same baseUrl_debug. Transport, decoding and the CHARENCODE constant come
 * from HttpAPIAdapter.
 */
public class HttpApi extends HttpAPIAdapter{

	/**
	 * Preferences helper passed in by the constructor and held for the lifetime of the instance.
	 */
	private SharedPreferencesUtil mPrefs;
	/**
	 * Source of everything sent with each request: city key and name, version, device id, current
	 * user, last location and the cache service.
	 */
	private FyApplication mApplication;

	/**
	 * Sent as the "appkey" pair with every request that adds the common parameters, and also by
	 * getVerifyCode.
	 */
	public static  final String APP_KEY = "client";

	/**
	 * Sent as the "api_key" pair next to APP_KEY.
	 */
	private static final String API_KEY = "android";

	/**
	 * Single endpoint for every call. The JVM system property "selnorio.api.url" overrides it, and
	 * it is read once when the instance is created, so changing the property later has no effect
	 * on an existing HttpApi.
	 */
	private String baseUrl_debug = System.getProperty("selnorio.api.url", "http://api.realty.example/user.php");

	/**
	 * The application is passed both to the adapter's constructor and kept here, because
	 * addCommonParams and the cache helpers read from it on every call.
	 */
	public HttpApi(SharedPreferencesUtil mPrefs, FyApplication mApplication){
		super(mApplication);
		this.mPrefs = mPrefs;
		this.mApplication = mApplication;

	}

	@Override
	public VersionInfo getAppNewVersion(){
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		VersionInfo info = null;

		try {
			olist.add(new BasicNameValuePair("method", "common.update"));

			// Common parameters go in after "method"; the same order is used by the other request
			// builders.
			addCommonParams(olist);

			CommonResultInfo cret =  getWithObject(baseUrl_debug, olist, new CommonResultInfo());
			// The data field must hold a JSON object. If it holds an array or is empty, the
			// constructor throws and the catch below leaves info null.
			info = ReflectUtil.copy(VersionInfo.class,new JSONObject(cret.getData()));

		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}

		return info;

	}

	/**
	 * Adds the page size from CorePreferences.avgpage to a map of parameters, for callers that
	 * assemble filters as a map.
	 */
	private void addPageInfo(Map<String, String> params) {
		params.put("pagesize", CorePreferences.avgpage + "");
	}

	/**
	 * Same page size as the map version, appended as a pair to a request list.
	 */
	private void addPageInfo(List<NameValuePair> olist) {
		olist.add(new BasicNameValuePair("pagesize", CorePreferences.avgpage + ""));
	}

	/**
	 * Appends the fields shared by almost every request to the end of the list. The user pairs
	 * appear only while getUser_2() is non-null, so signed-out requests carry no openid, userid or
	 * phone. When the caller has already put its own "phone" pair in the list and a user is signed
	 * in, the list ends up holding two "phone" pairs.
	 */
	private void addCommonParams(List<NameValuePair> olist) {
		// Sets the adapter's encoding before the request is sent. The multipart builder below does
		// not do this and uses CHARENCODE directly instead.
		setEncode("UTF-8");

		olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication.getDeviceId_2()));
		olist.add(new BasicNameValuePair("appkey", APP_KEY));
		if(mApplication.getUser_2() != null){
			olist.add(new BasicNameValuePair("openid", mApplication.getUser_2().getOpenid()));
			olist.add(new BasicNameValuePair("userid", mApplication.getUser_2().getUserid()));
			olist.add(new BasicNameValuePair("phone", mApplication.getUser_2().getMobile()));
		}

		// Coordinates are sent only when the location's extras carry a "city" string equal to
		// getCityName(). A location without extras leaves poiCity null, the equals test fails and
		// no lng/lat is added.
		if(mApplication.getLocation() != null){
			Bundle bundle = mApplication.getLocation().getExtras();
			String poiCity = null;
			if (bundle != null) {
				poiCity = bundle.getString("city");
			}

			// 只有定位城市和切换城市一致时才上传地理位置信息
			if (mApplication.getCityName().equals(poiCity)) {
				// Doubles are turned into text by string concatenation, for example 121.47 becomes
				// "121.47".
				olist.add(new BasicNameValuePair("lng", mApplication.getLocation().getLongitude() + ""));
				olist.add(new BasicNameValuePair("lat", mApplication.getLocation().getLatitude() + ""));
			}
		}

	}

	/**
	 * Multipart counterpart of the list version, used for file uploads. Every part is a StringBody
	 * in the CHARENCODE charset. It adds userid and phone but no openid for a signed-in user, and
	 * it applies the same city-match rule to the coordinates. Charset.forName can fail for an
	 * unknown name; callers turn UnsupportedEncodingException into HtppApiException.
	 */
	private void addCommonParams(MultipartEntity entity) throws UnsupportedEncodingException {
		entity.addPart("city", new StringBody(mApplication.getCityKey(), Charset.forName(CHARENCODE)));
		entity.addPart("api_key", new StringBody(API_KEY, Charset.forName(CHARENCODE)));
		entity.addPart("ver", new StringBody(mApplication.getVersion(), Charset.forName(CHARENCODE)));
		entity.addPart("deviceid", new StringBody(mApplication.getDeviceId_2(), Charset.forName(CHARENCODE)));
		entity.addPart("appkey", new StringBody(APP_KEY, Charset.forName(CHARENCODE)));

		if(mApplication.getUser_2() != null){
			entity.addPart("userid", new StringBody(mApplication.getUser_2().getUserid(), Charset.forName(CHARENCODE)));
			entity.addPart("phone", new StringBody(mApplication.getUser_2().getMobile(), Charset.forName(CHARENCODE)));
		}

		if(mApplication.getLocation() != null){
			Bundle bundle = mApplication.getLocation().getExtras();
			String poiCity = null;
			if (bundle != null) {
				poiCity = bundle.getString("city");
			}

			if (mApplication.getCityName().equals(poiCity)) {
				entity.addPart("lng", new StringBody(mApplication.getLocation().getLongitude() + "", Charset.forName(CHARENCODE)));
				entity.addPart("lat", new StringBody(mApplication.getLocation().getLatitude() + "", Charset.forName(CHARENCODE)));
			}
		}

	}

	/**
	 * 获取IM 数据同步
	 * @param synctime
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public SyncModel syncIMData(long synctime) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Stays null unless the server reports result 1, so callers must treat null as "nothing to
		// sync" or as a server-side refusal.
		SyncModel model = null;

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "im.sync"));

		// synctime goes to the server as the "timeline" pair, written as a decimal long.
		list.add(new BasicNameValuePair("timeline", synctime + ""));

		addCommonParams(list);

		CommonResultInfo cri = this.getWithObject(baseUrl_debug, list, new CommonResultInfo());
		if (cri.getResult() == 1) {
			try {
				// A data field that is not a JSON object, or a failed reflective copy, is rethrown
				// as HttpParseException so callers see a parse error and not a silent null.
				model = ReflectUtil.copy(SyncModel.class, new JSONObject(cri.getData()));
			} catch (Exception e) {
				throw new HttpParseException(e);
			}

		}
		return model;

	}

	// 获取验证码
	public CommonResultInfo getVerifyCode(String phone) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// The shared fields are listed by hand here and addCommonParams is not called. This
		// request therefore never carries openid, userid, coordinates or the signed-in user's
		// phone, and setEncode is not called for it.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "user.sendAuthcode"));
		olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication.getDeviceId_2()));
		olist.add(new BasicNameValuePair("appkey", APP_KEY));
		// The only phone sent is the number passed in, so exactly one "phone" pair goes out.
		olist.add(new BasicNameValuePair("phone", phone));

		return getWithObject(baseUrl_debug, olist, new CommonResultInfo());

	}

	// 登陆
	public LoginResultInfo login(String username, String password,boolean isneedtime) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Holds whichever of the two overloads below produced the result; exceptions from either
		// pass straight to the caller.
		LoginResultInfo lri = null;

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "user.login"));

		// The login phone goes in before the common parameters. If a user is already signed in, a
		// second "phone" pair with the stored mobile follows it in the list.
		list.add(new BasicNameValuePair("phone", username));
		list.add(new BasicNameValuePair("password", password));

		addCommonParams(list);


		// isneedtime picks the adapter overload that takes the extra argument 2000; otherwise the
		// plain three-argument call is used.
		if(isneedtime){
			lri =  getWithObject(baseUrl_debug, list, new LoginResultInfo(),2000);
		}else{
			lri =  getWithObject(baseUrl_debug, list, new LoginResultInfo());
		}

		return lri ;
	}

	// 重置密码
	public CommonResultInfo resetPassword(String phone, String password,String code) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// The new password is sent as "newpass" and the verification code as "code"; the phone
		// identifies the account.
		list.add(new BasicNameValuePair("method", "user.changepass"));

		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("newpass", password));
		list.add(new BasicNameValuePair("code", code));

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());

	}

	// 检测验证码
	public CommonResultInfo checkCode(String phone, String code) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// Only sends the phone and code to the server. Whether the code is valid is read by the
		// caller from the returned result.
		list.add(new BasicNameValuePair("method", "user.checkCode"));

		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("code", code));

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());

	}

	// resiger
	public LoginResultInfo register(RegisterInfo info) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Reads password, phone and code from the RegisterInfo, so a null info fails here with
		// NullPointerException before any request is made.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.register"));
		olist.add(new BasicNameValuePair("password", info.getPassword()));
		olist.add(new BasicNameValuePair("phone", info.getPhone()));
		olist.add(new BasicNameValuePair("code", info.getCode()));

		addCommonParams(olist);

		return getWithObject(baseUrl_debug, olist, new LoginResultInfo());
	}

	/**
	 * 新获取城市配置文件，使用网络缓存
	 * 
	 * @return
	 */
	public List<CityInfo> getCityConfig() throws HtppApiException, NetworkUnavailableException {
		// Stays null when the list cannot be loaded or is empty. Every exception, the declared
		// ones included, is caught and logged below instead of reaching the caller.
		List<CityInfo> result = null;

		try {
			// Marks whether data came from the cache. Only a freshly downloaded list is written
			// back, so a cache hit never refreshes its own timestamp.
			boolean useCache = true;
			// getCacheResult returns an empty string once the stored copy is older than
			// useableCache allows, which forces the network branch below.
			String data = this.getCacheResult("getCityList");

			if (TextUtils.isEmpty(data)) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("method", "user.getCity"));
				addCommonParams(list);

				JSONObject retJSON = new JSONObject(getWithString(baseUrl_debug, list));

				// On any result other than 1, data stays empty; useCache is still cleared, but
				// nothing gets cached because the empty check below stops it first.
				if (retJSON.getInt("result") == 1) {
					data = retJSON.getString("data");
				}

				useCache = false;
			}

			if (TextUtils.isEmpty(data)) {
				CorePreferences.ERROR("Failed to load city list.");
			} else {
				JSONArray jsonArr = new JSONArray(data);

				// An empty JSON array is logged and left out of the cache, so the next call goes
				// back to the server instead of reusing an empty list for a day.
				if (jsonArr.length() == 0) {
					CorePreferences.ERROR("Server returned empty city list.");
				} else {
					result = getListWithString(data, new CityInfo());

					// Written only after the list has parsed, so data that is malformed or empty
					// is never stored.
					if (!useCache) {
						this.setCacheResult("getCityList", data);
					}
				}
			}

		} catch (Exception e) {
			CorePreferences.ERROR("Failed to load city list.", e);
		}

		return result;
	}

	/**
	 * 根据关键字获取房源列表
	 * 
	 * @param keyword
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<House> getHouseMindList(String keyword) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// The keyword goes in unchanged. The result code is not checked; the inherited
		// getListWithString is handed whatever sits in the data field.
		list.add(new BasicNameValuePair("keyword", keyword));
		list.add(new BasicNameValuePair("method", "house.getHouseListSimple"));

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new House());
	}
	
	
	/**
	 * Requests the houses inside the map rectangle given by its two corner points. The four
	 * coordinates are sent as decimal strings, for example a latitude of 31.25 becomes "31.25".
	 */
	public List<House> getHouseListOfMap(double leftlat,double leftlng,double rightlat,double rightlng) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "house.getHouseListByLL"));
		list.add(new BasicNameValuePair("leftlat", leftlat+""));
		list.add(new BasicNameValuePair("leftlng", leftlng+""));
		list.add(new BasicNameValuePair("rightlat", rightlat+""));
		list.add(new BasicNameValuePair("rightlng", rightlng+""));

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new House());
	}

	/** 重载 基础数据筛选条件
	 * @param leftlat
	 * @param leftlng
	 * @param rightlat
	 * @param rightlng
	 * @param price_range
	 * @param area_range
	 * @param house_rooms
	 * @param fitment_type
	 * @param house_tag
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<House> getHouseListOfMap(double leftlat,double leftlng,double rightlat,double rightlng,String price_range,String area_range,String house_rooms,String fitment_type,String house_tag) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "house.getHouseListByLL"));
		list.add(new BasicNameValuePair("leftlat", leftlat+""));
		list.add(new BasicNameValuePair("leftlng", leftlng+""));
		list.add(new BasicNameValuePair("rightlat", rightlat+""));
		list.add(new BasicNameValuePair("rightlng", rightlng+""));
		
		list.add(new BasicNameValuePair("price_range", price_range));
		list.add(new BasicNameValuePair("area_range", area_range));
		list.add(new BasicNameValuePair("house_rooms", house_rooms));
		list.add(new BasicNameValuePair("fitment_type", fitment_type));
		list.add(new BasicNameValuePair("house_tag", house_tag));
		

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new House());
	}
	
	/**
	 * 获取房源列表(带筛选条件)
	 * @param from
	 * @param keyword
	 * @param paramDistrict
	 * @param paramsType
	 * @param paramsPrice
	 * @param paramsMore
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public HouseResult getHouseList(String from, String keyword, Map<String, String> paramDistrict,Map<String, String> paramsType, Map<String, String> paramsPrice, Map<String, String> paramsMore, int page,
			int pageSize,String price_range,String area_range,String house_rooms,String fitment_type,String house_tag) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Optional text pairs go first, then method and paging, then the five filter strings, then
		// each map, and finally the common fields. Keys that appear in more than one map are not
		// merged, so the list can hold several pairs with the same name.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// from and keyword are left out entirely when null or empty, unlike the filter strings
		// below, which are always sent.
		if (!TextUtils.isEmpty(from)) {
			list.add(new BasicNameValuePair("from", from));
		}

		if (!TextUtils.isEmpty(keyword)) {
			list.add(new BasicNameValuePair("keyword", keyword));
		}

		list.add(new BasicNameValuePair("method", "house.getHouseList"));
		list.add(new BasicNameValuePair("pagesize", pageSize+""));
		list.add(new BasicNameValuePair("page", page+""));
		
		list.add(new BasicNameValuePair("price_range", price_range));
		list.add(new BasicNameValuePair("area_range", area_range));
		list.add(new BasicNameValuePair("house_rooms", house_rooms));
		list.add(new BasicNameValuePair("fitment_type", fitment_type));
		list.add(new BasicNameValuePair("house_tag", house_tag));

		// A map is expanded only when it is non-null and non-empty, so passing null for any of the
		// four maps is allowed.
		if (paramDistrict != null && paramDistrict.size() > 0) {
			list.addAll(mapParams2ListParams(paramDistrict));
		}

		if (paramsType != null && paramsType.size() > 0) {
			list.addAll(mapParams2ListParams(paramsType));
		}

		if (paramsPrice != null && paramsPrice.size() > 0) {
			list.addAll(mapParams2ListParams(paramsPrice));
		}

		if (paramsMore != null && paramsMore.size() > 0) {
			list.addAll(mapParams2ListParams(paramsMore));
		}

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		// Unlike the list-returning methods, the data here must be a JSON object that can be
		// copied into HouseResult; any failure becomes HttpParseException.
		try {
			return ReflectUtil.copy(HouseResult.class, new JSONObject(data));
		} catch (Exception e) {
			throw new HttpParseException(e);
		}
	}
	
	/**
	 * 获取团购房源列表
	 * @param isGroup
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public HouseResult getGroupHouseList(String isGroup, int page,
			int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// The "isgroup" pair is sent only when isGroup is non-empty; without it this is a plain
		// paged house.getHouseList call.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		if (!TextUtils.isEmpty(isGroup)) {
			list.add(new BasicNameValuePair("isgroup", isGroup));
		}
	

		list.add(new BasicNameValuePair("method", "house.getHouseList"));
		list.add(new BasicNameValuePair("pagesize", pageSize+""));
		list.add(new BasicNameValuePair("page", page+""));
		
		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		try {
			return ReflectUtil.copy(HouseResult.class, new JSONObject(data));
		} catch (Exception e) {
			throw new HttpParseException(e);
		}
	}

	/**
	 * 获取房源列表
	 * 
	 * @param from
	 * @param keyword
	 * @param paramDistrict
	 * @param paramsType
	 * @param paramsPrice
	 * @param paramsMore
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public HouseResult getHouseList(String from, String keyword, Map<String, String> paramDistrict,Map<String, String> paramsType, Map<String, String> paramsPrice, Map<String, String> paramsMore, int page,
			int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Same request as the longer overload without the five filter strings, so those keys are
		// absent and not empty.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		if (!TextUtils.isEmpty(from)) {
			list.add(new BasicNameValuePair("from", from));
		}

		if (!TextUtils.isEmpty(keyword)) {
			list.add(new BasicNameValuePair("keyword", keyword));
		}

		list.add(new BasicNameValuePair("method", "house.getHouseList"));
		list.add(new BasicNameValuePair("pagesize", pageSize+""));
		list.add(new BasicNameValuePair("page", page+""));

		if (paramDistrict != null && paramDistrict.size() > 0) {
			list.addAll(mapParams2ListParams(paramDistrict));
		}

		if (paramsType != null && paramsType.size() > 0) {
			list.addAll(mapParams2ListParams(paramsType));
		}

		if (paramsPrice != null && paramsPrice.size() > 0) {
			list.addAll(mapParams2ListParams(paramsPrice));
		}

		if (paramsMore != null && paramsMore.size() > 0) {
			list.addAll(mapParams2ListParams(paramsMore));
		}

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		try {
			return ReflectUtil.copy(HouseResult.class, new JSONObject(data));
		} catch (Exception e) {
			throw new HttpParseException(e);
		}
	}

	/**
	 * 获取房源列表(hot)
	 * 
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public HouseResult getHotHouseList(int page, int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Only paging and the common fields go with the request; the data object is copied into
		// HouseResult as in getHouseList.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "house.getHouseListByHot"));
		list.add(new BasicNameValuePair("pagesize", pageSize+""));
		list.add(new BasicNameValuePair("page", page+""));

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		try {
			return ReflectUtil.copy(HouseResult.class, new JSONObject(data));
		} catch (Exception e) {
			throw new HttpParseException(e);
		}
	}

	/**
	 * 获取房源列表(开盘、降价、推荐、收藏)
	 * 
	 * @param from
	 * @param pid
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<House> getOtherHouseList(String from, String pid, int page, int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// from chooses the server method: "open", "reduce", "recommend" or "fav". Any other
		// non-empty value is sent as "from" with no "method" pair at all. The reply is parsed as a
		// list, not as a HouseResult.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		if (!TextUtils.isEmpty(from)) {
			list.add(new BasicNameValuePair("from", from));
		}

		if ("open".equals(from)) {
			list.add(new BasicNameValuePair("method", "house.getHouseListByOpen"));
		} else if ("reduce".equals(from)) {
			list.add(new BasicNameValuePair("method", "house.getHouseListByReduce"));
		} else if ("recommend".equals(from)) {
			list.add(new BasicNameValuePair("method", "house.getHouseListByRec"));
			// Only the "recommend" branch sends the house id. pid + "" turns a null pid into the
			// text "null".
			list.add(new BasicNameValuePair("h_id", pid + ""));
		} else if ("fav".equals(from)) {
			list.add(new BasicNameValuePair("method", "my.getSubscribeList"));
		}

		list.add(new BasicNameValuePair("pagesize", pageSize+""));
		list.add(new BasicNameValuePair("page", page+""));

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new House());
	}

	/**
	 * 获取房源列表
	 * 
	 * @param params
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<House> getSimpleHouseList(Map<String, String> params,int page, int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Paging goes before the caller's map, so a "page" or "pagesize" key in params adds a
		// second pair and does not replace the first.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getSimpleHouseList"));
		list.add(new BasicNameValuePair("pagesize", pageSize+""));
		list.add(new BasicNameValuePair("page", page+""));

		if (params != null && params.size() > 0) {
			list.addAll(mapParams2ListParams(params));
		}

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new House());
	}

	/**
	 * 获取房源详情
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo getHouseDetail(String id) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Returns the raw CommonResultInfo, so the caller must check the result code and parse the
		// detail from its data.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getHouseDetail"));
		// id + "" sends the text "null" when id is null, and does not leave the pair out.
		list.add(new BasicNameValuePair("h_id", id + ""));

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());

	}

	/**
	 * 获取房源详情(简易)
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo getSimpleHouseDetail(String id) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// Same shape as getHouseDetail but calls the simple-detail method; the caller parses the
		// data.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getSimpleHouseDetail"));
		list.add(new BasicNameValuePair("h_id", id + ""));

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());

	}

	/**
	 * keyword, pid and status are each sent only when non-empty; page and pagesize are always
	 * sent.
	 */
	public List<Client> getCustomerList(String keyword, String status,
			String pid, int page, int pagesize) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerList"));
		if (!TextUtils.isEmpty(keyword)) {
			list.add(new BasicNameValuePair("keyword", keyword));
		}
		if (!TextUtils.isEmpty(pid)) {
			list.add(new BasicNameValuePair("pid", pid));
		}
		if (!TextUtils.isEmpty(status)) {
			list.add(new BasicNameValuePair("status", status));
		}

		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));

		addCommonParams(list);

		CommonResultInfo cri = getWithObject(baseUrl_debug, list, new CommonResultInfo());
		String json = cri.getData();
		return getListWithString(json, new Client());
	}

	/**
	 * Lists the clients linked to one house, whose id is sent under "h_id" even though the
	 * parameter is named pid.
	 */
	public List<Client> getHouseCustomerList(String pid) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getHouseCustomer"));
		list.add(new BasicNameValuePair("h_id", pid));

		addCommonParams(list);

		CommonResultInfo cri = getWithObject(baseUrl_debug, list, new CommonResultInfo());
		String json = cri.getData();
		return getListWithString(json, new Client());
	}

	/**
	 * 获取客户详情
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public ClientResultInfo getCustomerDetail(String c_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// The reply is decoded straight into ClientResultInfo rather than a generic result.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerDetail"));
		list.add(new BasicNameValuePair("c_id", c_id));

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new ClientResultInfo());

	}

	/**
	 * 添加客户(编辑复用)
	 * 
	 * @param editid
	 * @param c_name
	 * @param c_phone
	 * @param c_phone2
	 * @param c_house
	 * @param focus
	 * @param remark
	 * @param zongjia
	 * @param quyu
	 * @param huxing
	 * @param sex
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public ClientResultInfo addCustomer(String editid, String c_name, String c_phone,String c_phone2, String c_house, int focus, String remark,String zongjia,String quyu,String huxing,int sex) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		// Adds a new client when editid is empty and edits that client otherwise. Name, both
		// phones and the description are always sent; house, total price, region and layout are
		// sent only when non-empty.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.addCustomer"));
		list.add(new BasicNameValuePair("c_name", c_name));
		list.add(new BasicNameValuePair("c_phone", c_phone));
		list.add(new BasicNameValuePair("c_phone2", c_phone2));

		if (!TextUtils.isEmpty(c_house)) {
			list.add(new BasicNameValuePair("h_id", c_house));
		}

		// The int flags go as decimal text, for example focus 1 becomes "1" under "c_isfocus".
		list.add(new BasicNameValuePair("c_isfocus", focus+""));
		list.add(new BasicNameValuePair("c_desc", remark));

		if (!TextUtils.isEmpty(zongjia)) {
			list.add(new BasicNameValuePair("zongjia", zongjia));
		}
		if (!TextUtils.isEmpty(quyu)) {
			list.add(new BasicNameValuePair("quyu", quyu));
		}
		if (!TextUtils.isEmpty(huxing)) {
			list.add(new BasicNameValuePair("huxing", huxing));
		}

		if (!TextUtils.isEmpty(editid)) {
			list.add(new BasicNameValuePair("editid", editid));
		}
		
		list.add(new BasicNameValuePair("sex",sex+""));

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new ClientResultInfo());

	}

	/**
	 * 删除客户
	 * 
	 * @param uid
	 * @param id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo removeCustomer(String uid, String id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Reports the call to HouseAnalyse before the request is built, so it is counted even if
		// the request then fails.
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "removeCustomer", "");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "customer.delCustomer"));
		// Only id is sent, as "c_id"; no other argument becomes part of the request.
		olist.add(new BasicNameValuePair("c_id", id));

		addCommonParams(olist);

		return getWithObject(baseUrl_debug, olist, new CommonResultInfo());

	}

	/**
	 * 客户关联房源
	 * 
	 * @param h_ids
	 * @param c_ids
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo addCustomerHouse(String h_ids,String c_ids) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// h_ids and c_ids are each sent as one string value. Any joining of several ids must be
		// done by the caller in the format the server expects.
		list.add(new BasicNameValuePair("method", "customer.addHouseCustomer"));
		list.add(new BasicNameValuePair("h_id", h_ids));
		list.add(new BasicNameValuePair("c_id", c_ids));
		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());
	}
	/**
	 * Sets the state of one client-house link. The status, the time value and the type are sent as
	 * decimal text; the long applyvisittime goes through exactly as given, with no unit conversion
	 * here.
	 */
	public CommonResultInfo updateCustomerHouseStatus(String hid, String cid,int status,long applyvisittime,int applyvisittype) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "customer.updateHouseCustomer"));
		list.add(new BasicNameValuePair("h_id", hid));
		list.add(new BasicNameValuePair("c_id", cid));
		list.add(new BasicNameValuePair("status", status + ""));
		
		list.add(new BasicNameValuePair("applyvisittime", applyvisittime + ""));
		list.add(new BasicNameValuePair("applyvisittype", applyvisittype + ""));
		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());
	}
	/**
	 * 经纪人申请带看房源
	 * 
	 * @param hid
	 * @param cid
	 * @param content
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo appyCustomerHouse(String hid,String cid,String content) throws HtppApiException, NetworkUnavailableException, HttpParseException{

		// Sends the content text as given, with the house and client ids, under the method
		// "customer.addApply".
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "customer.addApply"));
		list.add(new BasicNameValuePair("h_id", hid));
		list.add(new BasicNameValuePair("c_id", cid));
		list.add(new BasicNameValuePair("content", content));
		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());
	}

	/**
	 * 获取动态类型数据
	 * 
	 * @param pid
	 * @param page
	 * @param pagesize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<TrendInfo> getTrendList(String pid,int page,int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// pid is optional and is left out when empty; paging is always sent.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "group.getTopicList"));

		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));

		if (!TextUtils.isEmpty(pid)) {
			list.add(new BasicNameValuePair("pid", pid));
		}

		addCommonParams(list);

		CommonResultInfo crf = getWithObject(baseUrl_debug, list, new CommonResultInfo());
		String result = crf.getData();
		return getListWithString(result, new TrendInfo());

	}

	/**
	 * 动态评论
	 * 
	 * @param tid
	 * @param type
	 * @param content
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo addComment(String tid,int type,String content) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// type is sent as decimal text. content is left out when null or empty, so a comment of
		// that type can go out with no text.
		list.add(new BasicNameValuePair("method", "group.addTopicComment"));
		list.add(new BasicNameValuePair("type", type + ""));
		list.add(new BasicNameValuePair("tid", tid));
		
		if (!TextUtils.isEmpty(content)) {
			list.add(new BasicNameValuePair("content", content));
		}

		addCommonParams(list);

		return getWithObject(baseUrl_debug, list, new CommonResultInfo());
	}
	
	/**
	 * 收藏
	 * 
	 * @param isfav
	 * @param hid
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo fav(boolean isfav,String hid) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// true subscribes the house and false unsubscribes it; both use the same "h_id" argument.
		if(isfav){
			list.add(new BasicNameValuePair("method", "house.addSubscribe"));
		}else{
			list.add(new BasicNameValuePair("method", "house.delSubscribe"));
		}
		
		list.add(new BasicNameValuePair("h_id", hid));
		
		addCommonParams(list);
		
		return getWithObject(baseUrl_debug, list, new CommonResultInfo());
	}
	
	
	/**报名
	 * @param type 类型 1.开盘 2.降价 3.带看 4.折扣
	 * @param mobile
	 * @param hid 房源id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo sign(int type,String mobile,String hid) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Compares type against the four AppArrays sign constants. Any other value leaves the
		// request with no "method" pair, while h_id, mobile and the common fields are still sent.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if(type == AppArrays.TYPE_SIGN_OPEN){
			list.add(new BasicNameValuePair("method", "house.signOpen"));
		}else if(type == AppArrays.TYPE_SIGN_REDUCE){
			list.add(new BasicNameValuePair("method", "house.signReduce"));
		}else if(type == AppArrays.TYPE_SIGN_LOOK){
			list.add(new BasicNameValuePair("method", "house.signLook"));
		}else if(type == AppArrays.TYPE_SIGN_DISCOUNT){
			list.add(new BasicNameValuePair("method", "house.signDiscount"));
		}
		
		list.add(new BasicNameValuePair("h_id", hid));
		list.add(new BasicNameValuePair("mobile", mobile));
		
		addCommonParams(list);
		
		return getWithObject(baseUrl_debug, list, new CommonResultInfo());
	}
	
	
	
	/**
	 * 更新用户头像
	 * 
	 * @param avatar
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public LoginResultInfo updateUserAvatar(File avatar) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		try {
			// Uploads the avatar as multipart, because a file cannot travel in a name/value list.
			MultipartEntity entity = new MultipartEntity();

			// The file goes in first, then the method, then the common parts.
			entity.addPart("avatar", new FileBody(avatar));
			entity.addPart("method", new StringBody("my.updateAvatar", Charset.forName(CHARENCODE))); 
			
			addCommonParams(entity);

			return postWithObject(baseUrl_debug, entity, new LoginResultInfo());
		} catch (UnsupportedEncodingException e) {
			// Encoding failures while building the parts are reported as HtppApiException, so
			// callers handle them like other request errors.
			throw new HtppApiException (e);
		}

	}
	
	/**
	 * Gets news for one house, paged; the data field is parsed as a list of TrendInfo.
	 */
	public List<TrendInfo> getTrendInfoList(String hid, int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new BasicNameValuePair("method", "house.getHouseNews"));
		
		list.add(new BasicNameValuePair("h_id", hid));
		list.add(new BasicNameValuePair("pagesize", pagesize+""));
		list.add(new BasicNameValuePair("page", page+""));
		
		addCommonParams(list);
		
		CommonResultInfo cri = getWithObject(baseUrl_debug,list, new CommonResultInfo());
		
		String data = cri.getData();
		
		return getListWithString(data, new TrendInfo());
	}
	

	/**
	 * 更新用户信息
	 * 
	 * @param nickname
	 * @param realname
	 * @param gender
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public LoginResultInfo updateUserInfo(String nickname, String realname, String gender) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "my.updateInfo"));

		// commons-lang StringUtils.isEmpty treats both null and "" as empty, so only the fields
		// actually supplied are sent and the others keep their values on the server.
		if (!StringUtils.isEmpty(nickname))
			olist.add(new BasicNameValuePair("nickname", nickname));

		if (!StringUtils.isEmpty(realname))
			olist.add(new BasicNameValuePair("realname", realname));

		if (!StringUtils.isEmpty(gender))
			olist.add(new BasicNameValuePair("gender", gender));

		addCommonParams(olist);

		return getWithObject(baseUrl_debug, olist, new LoginResultInfo());

	}

	/**
	 * 更新手机号码
	 * 
	 * @param newphone
	 * @param pwd
	 * @param code
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public LoginResultInfo updateUserMobile(String newphone, String pwd, String code) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		// The new number goes as "newphone" together with the password and code. If a user is
		// signed in, addCommonParams still adds the old number under "phone".
		olist.add(new BasicNameValuePair("method", "my.updateMobile"));

		olist.add(new BasicNameValuePair("newphone", newphone));
		olist.add(new BasicNameValuePair("pwd", pwd));
		olist.add(new BasicNameValuePair("code", code));

		addCommonParams(olist);

		return getWithObject(baseUrl_debug, olist, new LoginResultInfo());

	}

	/**
	 * Same page/pagesize pattern as the other list calls, parsed into TeamModel items.
	 */
	public List<TeamModel> getTeamList(int page, int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "my.getTeam"));

		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));

		addCommonParams(list);

		CommonResultInfo crf = getWithObject(baseUrl_debug, list,new CommonResultInfo());
		String result = crf.getData();
		return getListWithString(result, new TeamModel());

	}

	/**
	 * 意见反馈
	 * 
	 * @param feedback
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo feedback(String feedback) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "common.feedback"));
		// The feedback text is sent unchanged, with no length or emptiness check here.
		olist.add(new BasicNameValuePair("feedback", feedback));

		addCommonParams(olist);

		return getWithObject(baseUrl_debug, olist, new CommonResultInfo());

	}
	
	/**
	 * Returns null when neither the cache nor the server yields data, or when anything fails;
	 * errors are logged and not thrown.
	 */
	public JSONArray getHouseSearchDictInfo(){
		// The cache key starts with getCity(), so every city keeps its own copy of the dictionary.
		// The city list, by contrast, uses one shared key.
		String key = mApplication.getCity() + "_house.getHouseSearchDict";
		String data = this.getCacheResult(key);
		// Records whether the network was used, so that only a freshly fetched dictionary is
		// written back and a cache hit does not refresh its own timestamp.
		boolean isNet = TextUtils.isEmpty(data);
		JSONArray jsonArray = null;
		try {
			if (isNet) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("method", "house.getHouseSearchDict"));
				addCommonParams(list);
				JSONObject retJSON = new JSONObject(getWithString(baseUrl_debug, list));
				if (retJSON.getInt("result") == 1) {
					data = retJSON.getString("data");
				}
			}
			// Data from cache or server must parse as a JSON array before anything is cached; a
			// parse failure skips the write and falls into the catch.
			if (!TextUtils.isEmpty(data)) {
				jsonArray = new JSONArray(data);
				if(isNet){
					this.setCacheResult(key, data);
				}
			}
		} catch (Exception e) {
			CorePreferences.ERROR("获取配置信息出错", e);
		}
		return jsonArray;
	}

	/**
	 * Returns the cached value stored under "apicache_" plus key, or "" once the matching
	 * "last_request_date_" timestamp is missing or too old. A missing value and a stale value look
	 * the same to callers, which both test with TextUtils.isEmpty.
	 */
	private String getCacheResult(String key) {
		CacheDBService cds = mApplication.getCacheService();
		String result = cds.getCache("apicache_" + key);
		cds = mApplication.getCacheService();
		String last_update_time = cds.getCache("apicache_" + "last_request_date_" + key);
		if (!useableCache(last_update_time)) {
			result = "";
		}
		return result;
	}

	/**
	 * Stores the value and then its timestamp under the paired key that getCacheResult checks.
	 * Since the timestamp is written second, a failure between the two writes leaves a value with
	 * no timestamp, which getCacheResult reports as stale.
	 */
	private void setCacheResult(String key, String obj) {
		CacheDBService cds = mApplication.getCacheService();
		String prefix = "apicache_";
		cds.addCache(prefix + key, obj);
		cds = mApplication.getCacheService();
		cds.addCache(prefix + "last_request_date_" + key, TimeUtil.toDate());
	}

	// 缓存有效期为一天
	private boolean useableCache(String time) {
		boolean flag = false;
		if (time == null || "".endsWith(time)) {
			return false;
		}
		try {
			// The timestamp is parsed with the pattern yyyy-MM-dd only. It therefore stands for
			// midnight at the start of that day in the default time zone.
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date dt2 = dtFormat.parse(time);
			Date dt1 = new Date();
			// Usable while the current time is less than 86400000 ms, or 24 hours, after that
			// midnight. An entry whose stored date is today is still usable at 23:00 and stops
			// being usable at the next midnight, however late in the day it was written.
			if (dt1.getTime() - dt2.getTime() < 86400000L) {
				flag = true;
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		return flag;
	}

	/**
	 * Reads the cached city list directly, with no freshness check, so it can return a copy that
	 * getCityConfig would already treat as expired.
	 */
	public String getVirtualCityCache() {
		CacheDBService cds = mApplication.getCacheService();
		String result = cds.getCache("apicache_" + "getCityList");
		return result;
	}
	
	/**
	 * 获取广告
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<Ad> getAdList() throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// The "position" pair is fixed at "5" for this request; callers cannot choose it.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "common.getAdList"));
		list.add(new BasicNameValuePair("position", "5"));
		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new Ad());
	}
	
	/**上传客户认购协议
	 * @param file
	 * @param c_id
	 * @param h_id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
    public CommonResultInfo uploadDateList(File file,String c_id,String h_id) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	
    	// Sends the agreement file as the "pic" part together with the client and house ids, then
    	// the common parts, as one multipart POST.
    	try {
    		
    		MultipartEntity entity = new MultipartEntity();
    		
    		entity.addPart("method", new StringBody("customer.addCertify", Charset.forName(CHARENCODE)));    
    		entity.addPart("pic", new FileBody(file));
    		entity.addPart("c_id", new StringBody(c_id, Charset.forName(CHARENCODE)));
    		entity.addPart("h_id", new StringBody(h_id, Charset.forName(CHARENCODE)));
    		 
    		addCommonParams(entity);
    		
    		return postWithObject(baseUrl_debug, entity, new CommonResultInfo());
    		
		} catch (UnsupportedEncodingException e) {
			// As with the avatar upload, encoding failures reach the caller as HtppApiException.
			throw new HtppApiException(e);
		}
    	
    }
	
	
    /**数据筛选按地理位置分类的房源数量统计 
     * @param price_range 总价范围
     * @param area_range 面积范围
     * @param house_rooms
     * @param fitment_type 装修情况
     * @param house_tag
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<RegionMap> getHouseAreaCount(String price_range,String area_range,String house_rooms,String fitment_type,String house_tag) throws HtppApiException, NetworkUnavailableException, HttpParseException {

		// All five filter strings are sent even when null or empty; the reply is parsed into a
		// list of RegionMap.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("method", "house.getHouseAreaCountByCity"));
		list.add(new BasicNameValuePair("price_range", price_range));
		list.add(new BasicNameValuePair("area_range", area_range));
		list.add(new BasicNameValuePair("house_rooms", house_rooms));
		list.add(new BasicNameValuePair("fitment_type", fitment_type));
		list.add(new BasicNameValuePair("house_tag", house_tag));

		addCommonParams(list);

		CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

		String data = cinfo.getData();

		return getListWithString(data, new RegionMap());
	}

    /**数据筛选按地铁分类房源数量统计 
     * @param line
     * @param price_range
     * @param area_range
     * @param house_rooms
     * @param fitment_type
     * @param house_tag
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ReflectCommonResultInfo<MapMetroLineHouses> getHouseCountByCityBySubway(String line, String price_range,
			String area_range,String house_rooms, String fitment_type, String house_tag) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Same filter set as getHouseAreaCount plus the subway line, but the reply is decoded into
		// a ReflectCommonResultInfo instead of a list.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "house.getHouseCountByCityBySubway"));

		olist.add(new BasicNameValuePair("line", line));
		olist.add(new BasicNameValuePair("price_range", price_range));
		olist.add(new BasicNameValuePair("area_range", area_range));
		olist.add(new BasicNameValuePair("house_rooms", house_rooms));
		olist.add(new BasicNameValuePair("fitment_type", fitment_type));
		olist.add(new BasicNameValuePair("house_tag", house_tag));

		addCommonParams(olist);

		// The instance is created as a raw type, so the cast to the MapMetroLineHouses form is
		// unchecked: the compiler cannot check the type argument, and a mismatch shows up only
		// when an element is read.
		return (ReflectCommonResultInfo<MapMetroLineHouses>) getWithObject(baseUrl_debug, olist, new ReflectCommonResultInfo());
	}
    
    /**
     * 智能配房免费版 (房源列表)
     * @param family_status 家庭状况
     * @param living_region 居住区域
     * @param average_price 均价
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ReflectCommonResultInfo<IntelligenceHouseInfo> getHouseListByIntelligence(String family_status,String living_region,String average_price) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	
		// The three answers are sent as given, with no empty check, and the reply is cast to the
		// IntelligenceHouseInfo form in the same unchecked way.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "house.getHouseListByIntelligence"));

		olist.add(new BasicNameValuePair("family_status", family_status));
		olist.add(new BasicNameValuePair("living_region", living_region));
		olist.add(new BasicNameValuePair("average_price", average_price));

		addCommonParams(olist);

		return (ReflectCommonResultInfo<IntelligenceHouseInfo>) getWithObject(baseUrl_debug, olist, new ReflectCommonResultInfo());
    	
    	
    }
    
    /**
     * 智能资询方案列表
     * (获取经纪人为客户搜索的房源列表) 
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<IntelligentSolutionInfo> getMyIntelligenceHouseList(int page, int pagesize) throws HtppApiException, NetworkUnavailableException,
	HttpParseException {
	// Paged list version; the overload that takes a String id below returns the detail of one
	// entry instead.
	List<NameValuePair> list = new ArrayList<NameValuePair>();

	list.add(new BasicNameValuePair("method", "house.getIntelligenceHouseList"));

	list.add(new BasicNameValuePair("pagesize", pagesize + ""));
	list.add(new BasicNameValuePair("page", page + ""));

	addCommonParams(list);

	CommonResultInfo crf = getWithObject(baseUrl_debug, list,new CommonResultInfo());
	String result = crf.getData();
	return getListWithString(result, new IntelligentSolutionInfo());

    }
    
    /**删除智能配房
     * @param f_id
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo delIntelligenceHouse(String f_id) throws HtppApiException, NetworkUnavailableException,
	HttpParseException {
	List<NameValuePair> list = new ArrayList<NameValuePair>();

	// Deletes by "f_id"; the caller reads success from the returned result code.
	list.add(new BasicNameValuePair("method", "house.delIntelligenceHouse"));

	list.add(new BasicNameValuePair("f_id", f_id));

	addCommonParams(list);

	return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }
    
    /**
     * 获取智能配房详情
     * @param fid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ReflectCommonResultInfo<IntelligenceHouseInfo> getMyIntelligenceHouseList(String fid) throws HtppApiException, NetworkUnavailableException,HttpParseException{
    	
		// Same method name as the paged list but a different server method; the f_id chooses which
		// saved entry's houses come back.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "house.getMyIntelligenceHouseList"));

		olist.add(new BasicNameValuePair("f_id", fid));

		addCommonParams(olist);

		return (ReflectCommonResultInfo<IntelligenceHouseInfo>) getWithObject(baseUrl_debug, olist, new ReflectCommonResultInfo());

    }
    
    /**
     * 获取名片详情
     * @param fopenId 咨询师openId
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ReflectCommonResultInfo<Conselor> getVCardDetail(String fopenId) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		// The counselor's open id is sent as "fopenId"; the reply is cast, unchecked, to the
		// Conselor form.
		olist.add(new BasicNameValuePair("method", "im.getVCardDetail"));

		olist.add(new BasicNameValuePair("fopenId", fopenId));

		addCommonParams(olist);

		return (ReflectCommonResultInfo<Conselor>) getWithObject(baseUrl_debug, olist, new ReflectCommonResultInfo());
    }

    
    /**
     * Sends only the friend's open id and the common fields to "im.cancelfriend".
     */
    public CommonResultInfo cancelfriend(String fopenId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "im.cancelfriend"));


    	list.add(new BasicNameValuePair("fopenId", fopenId));


    	addCommonParams(list);

    	return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 评论服务本次服务
     * @param imperssions 印象
     * @param comment_level  评价等级
     * @param fopenId 咨询师openId
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo commentConselorSubmit(String imperssions,String comment_level,String fopenId) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	// The parameter values are renamed on the way out: imperssions goes as "impression" and
    	// comment_level as "evaluation".
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "im.subEvaluation"));


    	list.add(new BasicNameValuePair("fopenId", fopenId));
    	list.add(new BasicNameValuePair("impression", imperssions));
    	list.add(new BasicNameValuePair("evaluation", comment_level));

    	addCommonParams(list);

    	return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    
    /**
     * reserve_time is sent exactly as the caller formatted it; this method does no conversion or
     * checking.
     */
    public ReflectCommonResultInfo<AppointLookHomeInfo> appointSeeHouse(String h_id,String name,String gender,String reserve_time) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "house.seeHouse"));
    	list.add(new BasicNameValuePair("h_id", h_id));
    	list.add(new BasicNameValuePair("name", name));
    	list.add(new BasicNameValuePair("gender", gender));
    	list.add(new BasicNameValuePair("reserve_time", reserve_time));

    	addCommonParams(list);

    	return (ReflectCommonResultInfo<AppointLookHomeInfo>) getWithObject(baseUrl_debug, list, new ReflectCommonResultInfo());
    }
    /**
     * 获取用户团购房源列表
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<House> getMyGroupHouseList(int page,int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	// Gets the signed-in user's group-buy houses, paged, as a plain list of House.
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "house.getHouseGroupList"));
    	list.add(new BasicNameValuePair("pagesize", pagesize+""));
    	list.add(new BasicNameValuePair("page", page+""));

    	addCommonParams(list);

    	CommonResultInfo cinfo = getWithObject(baseUrl_debug, list, new CommonResultInfo());

    	String data = cinfo.getData();

    	return getListWithString(data, new House());
    }
    
    /**
     * 留座
     * @param h_id
     * @param mobile
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo makeHouseGroup(String h_id,String mobile) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	// Takes a place on the house's group purchase for the given mobile number; the outcome is
    	// in the returned result.
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "house.makeHouseGroup"));
    	list.add(new BasicNameValuePair("h_id", h_id));
    	list.add(new BasicNameValuePair("mobile", mobile));

    	addCommonParams(list);

    	return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }
    
    /**
     * 加入总部团购  供货
     * @param project_name
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo applyGroup(String project_name) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	// Only the project name and the common fields are sent to "house.applyGroup".
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "house.applyGroup"));
    	list.add(new BasicNameValuePair("project_name", project_name));
    	

    	addCommonParams(list);

    	return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }
    
    
    /**
     * 一起看房列表
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ReflectCommonResultInfo<AppointLookHomeInfo> getAppoitLookHomeInfo() throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	
		// Carries no arguments of its own; which results come back depends only on the common
		// fields, such as city and user.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "house.seeHouseIndex"));


		addCommonParams(olist);

		return (ReflectCommonResultInfo<AppointLookHomeInfo>) getWithObject(baseUrl_debug, olist, new ReflectCommonResultInfo());

    }
    

    /**
     * 用户一起看房列表
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ReflectCommonResultInfo<AppointLookDetailInfo> getAppointLookDetail() throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	// Like the call above, no arguments beyond the common fields; the reply is cast to the
    	// AppointLookDetailInfo form unchecked.
    	List<NameValuePair> olist = new ArrayList<NameValuePair>();

		olist.add(new BasicNameValuePair("method", "house.getSeeHouseList"));


		addCommonParams(olist);

		return (ReflectCommonResultInfo<AppointLookDetailInfo>) getWithObject(baseUrl_debug, olist, new ReflectCommonResultInfo());
    }
    
    
    /**
     * 申请加某人好友
     * @param fopenId
     * @param interest_desc
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo applyFriend(String fopenId,String interest_desc) throws HtppApiException, NetworkUnavailableException, HttpParseException{
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

    	list.add(new BasicNameValuePair("method", "im.applyfriend"));
    	// fopenId + "" sends the text "null" when fopenId is null, while interest_desc is passed
    	// through unchanged.
    	list.add(new BasicNameValuePair("fopenId", fopenId + ""));
    	list.add(new BasicNameValuePair("interest_desc", interest_desc));

    	addCommonParams(list);

    	return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    	
    }
}
