// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.http;

import android.content.Context;

import cn.rick.core.bean.VersionInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.DeviceUtil;
import cn.rick.core.util.store.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the app's API client: GET with name/value pairs and multipart POST over
 * HttpURLConnection, and filling of result beans from the reply envelope
 * {"result":1|0,"msg":"...","data":...}.
 */
public abstract class HttpAPIAdapter {

	/** Connect and read timeout of a request, in milliseconds, unless one is given. */
	public static final int DEFAULT_TIMEOUT = 20000;

	/** Character encoding of parameters and replies. */
	protected String CHARENCODE = "UTF-8";

	protected Context context;

	public HttpAPIAdapter(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setEncode(String encode) {
		CHARENCODE = encode;
	}

	/** The newest published version of the app, or null when it cannot be had. */
	public abstract VersionInfo getAppNewVersion();

	/** GETs url with the pairs as its query and returns the reply text. */
	public String getWithString(String url, List<NameValuePair> params) throws NetworkUnavailableException, HtppApiException {
		return request(withQuery(url, params), null, DEFAULT_TIMEOUT);
	}

	/** GETs url with the pairs and fills result from the reply envelope. */
	public <T> T getWithObject(String url, List<NameValuePair> params, T result) throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return getWithObject(url, params, result, DEFAULT_TIMEOUT);
	}

	/** As getWithObject, with the connect and read timeout in milliseconds. */
	public <T> T getWithObject(String url, List<NameValuePair> params, T result, int timeout) throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return fill(request(withQuery(url, params), null, timeout), result);
	}

	/** POSTs the multipart entity to url and fills result from the reply envelope. */
	public <T> T postWithObject(String url, MultipartEntity entity, T result) throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		return fill(request(url, entity, DEFAULT_TIMEOUT), result);
	}

	/**
	 * The JSON array text as a list of beans of proto's class; an empty list for null or ""
	 * (a reply without data).
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getListWithString(String json, T proto) throws HttpParseException {
		List<T> list = new ArrayList<T>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add((T) ReflectUtil.copy(proto.getClass(), array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new HttpParseException("not a JSON array of objects: " + json, e);
		} catch (ReflectException e) {
			throw new HttpParseException("cannot read " + proto.getClass().getName() + " from: " + json, e);
		}
		return list;
	}

	public List<NameValuePair> mapParams2ListParams(Map<String, String> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	private String withQuery(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params, CHARENCODE);
	}

	/**
	 * Fills result's fields from the envelope's keys; data stays JSON text for a String field and
	 * is read into a bean (or a list of beans) for a field of that type.
	 */
	private <T> T fill(String reply, T result) throws HttpParseException {
		try {
			ReflectUtil.fill(result, new JSONObject(reply));
			return result;
		} catch (JSONException e) {
			throw new HttpParseException("not a JSON object: " + reply, e);
		} catch (ReflectException e) {
			throw new HttpParseException("cannot read " + result.getClass().getName() + " from: " + reply, e);
		}
	}

	private String request(String url, MultipartEntity entity, int timeout) throws NetworkUnavailableException, HtppApiException {
		if (!DeviceUtil.isNetConnect(context)) {
			throw new NetworkUnavailableException("no network connection");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			if (entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HtppApiException("HTTP " + code + " from " + url);
			}
			return new String(IOUtil.toByteArray(conn.getInputStream()), CHARENCODE);
		} catch (IOException e) {
			throw new HtppApiException("request failed: " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
