// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.json;

/**
 * A JSON array over Android's org.json, with checked JSONException.
 */
public class JSONArray {

	final org.json.JSONArray json;

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray(String text) throws JSONException {
		if (text == null) {
			throw new JSONException("JSON text is null");
		}
		try {
			json = new org.json.JSONArray(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int index) throws JSONException {
		try {
			return json.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * The value at index: a JSONObject, a JSONArray, a String, a Number or a Boolean, or null.
	 */
	public Object opt(int index) {
		return JSONObject.wrap(json.opt(index));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
