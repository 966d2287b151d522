// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * A JSON object over Android's org.json, with checked JSONException, and a constructor that
 * turns a bean into JSON.
 */
public class JSONObject {

	final org.json.JSONObject json;

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject(String text) throws JSONException {
		if (text == null) {
			throw new JSONException("JSON text is null");
		}
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * The bean's non-null fields (its own and inherited, except static and transient ones) by
	 * name; nested beans become objects, lists and arrays become arrays.
	 */
	public JSONObject(Object bean) {
		json = beanToJSON(bean);
	}

	public boolean has(String name) {
		return json.has(name);
	}

	public String getString(String name) throws JSONException {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String name) throws JSONException {
		try {
			return json.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * The value under name: a JSONObject, a JSONArray, a String, a Number or a Boolean, or null
	 * when it is missing or JSON null.
	 */
	public Object opt(String name) {
		return wrap(json.opt(name));
	}

	@Override
	public String toString() {
		return json.toString();
	}

	static Object wrap(Object value) {
		if (value == null || value == org.json.JSONObject.NULL) {
			return null;
		}
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	private static org.json.JSONObject beanToJSON(Object bean) {
		org.json.JSONObject out = new org.json.JSONObject();
		if (bean instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) bean).entrySet()) {
				Object v = toJSONValue(e.getValue());
				if (v != null) {
					put(out, String.valueOf(e.getKey()), v);
				}
			}
			return out;
		}
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || out.has(f.getName())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = toJSONValue(f.get(bean));
					if (v != null) {
						put(out, f.getName(), v);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return out;
	}

	private static void put(org.json.JSONObject out, String name, Object value) {
		try {
			out.put(name, value);
		} catch (org.json.JSONException e) {
			// Only a NaN or infinite number is refused; it is left out.
		}
	}

	static Object toJSONValue(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		if (v instanceof Character || v instanceof Enum) {
			return v.toString();
		}
		if (v instanceof JSONObject) {
			return ((JSONObject) v).json;
		}
		if (v instanceof JSONArray) {
			return ((JSONArray) v).json;
		}
		if (v instanceof Collection) {
			org.json.JSONArray a = new org.json.JSONArray();
			for (Object o : (Collection<?>) v) {
				Object e = toJSONValue(o);
				a.put(e == null ? org.json.JSONObject.NULL : e);
			}
			return a;
		}
		if (v.getClass().isArray()) {
			org.json.JSONArray a = new org.json.JSONArray();
			for (int i = 0; i < Array.getLength(v); i++) {
				Object e = toJSONValue(Array.get(v, i));
				a.put(e == null ? org.json.JSONObject.NULL : e);
			}
			return a;
		}
		return beanToJSON(v);
	}
}
