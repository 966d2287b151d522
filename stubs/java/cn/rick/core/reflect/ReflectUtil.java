// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.reflect;

import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills beans from JSON by field name.
 */
public class ReflectUtil {

	/**
	 * A new instance of c (through its no-argument constructor) filled from json.
	 */
	public static <T> T copy(Class<T> c, JSONObject json) throws ReflectException {
		if (json == null) {
			throw new ReflectException("no JSON object to copy into " + c.getName());
		}
		T bean = newInstance(c);
		fill(bean, json);
		return bean;
	}

	/**
	 * Sets each field of bean (its own and inherited ones, except static, final and transient
	 * ones) whose name is a key of json. String fields take the value as text (a nested object
	 * or array as its JSON text); numbers and booleans are parsed ("" and null leave the default);
	 * bean fields are copied from a nested object; List fields are filled from an array, with the
	 * element type read from the field's generic type. A value of the wrong shape for a bean or
	 * list field (e.g. "" or [] for an object) leaves the field null.
	 */
	public static void fill(Object bean, JSONObject json) throws ReflectException {
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| !json.has(f.getName())) {
					continue;
				}
				Object value = convert(json.opt(f.getName()), f.getType(), f.getGenericType(), f.getName());
				if (value == null && f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(bean, value);
				} catch (IllegalAccessException e) {
					throw new ReflectException("cannot set field " + f.getName(), e);
				}
			}
		}
	}

	private static <T> T newInstance(Class<T> c) throws ReflectException {
		try {
			Constructor<T> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new ReflectException("cannot make an instance of " + c.getName(), e);
		}
	}

	private static Object convert(Object v, Class<?> type, Type generic, String name) throws ReflectException {
		if (v == null) {
			return null;
		}
		if (type == String.class || type == CharSequence.class) {
			return v.toString();
		}
		if (type == Object.class) {
			return v;
		}
		try {
			if (type == int.class || type == Integer.class) {
				return isBlank(v) ? null : (v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(v.toString().trim()));
			}
			if (type == long.class || type == Long.class) {
				return isBlank(v) ? null : (v instanceof Number ? ((Number) v).longValue() : parseLong(v.toString().trim()));
			}
			if (type == double.class || type == Double.class) {
				return isBlank(v) ? null : (v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim()));
			}
			if (type == float.class || type == Float.class) {
				return isBlank(v) ? null : (v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(v.toString().trim()));
			}
			if (type == short.class || type == Short.class) {
				return isBlank(v) ? null : (v instanceof Number ? ((Number) v).shortValue() : (short) Double.parseDouble(v.toString().trim()));
			}
		} catch (NumberFormatException e) {
			throw new ReflectException("field " + name + ": not a number: " + v, e);
		}
		if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			}
			if (isBlank(v)) {
				return null;
			}
			String s = v.toString().trim();
			return "true".equalsIgnoreCase(s) || (!"false".equalsIgnoreCase(s) && !"0".equals(s));
		}
		if (List.class.isAssignableFrom(type)) {
			if (!(v instanceof JSONArray)) {
				return null;
			}
			Class<?> element = Object.class;
			Type elementGeneric = Object.class;
			if (generic instanceof ParameterizedType) {
				elementGeneric = ((ParameterizedType) generic).getActualTypeArguments()[0];
				if (elementGeneric instanceof Class) {
					element = (Class<?>) elementGeneric;
				} else if (elementGeneric instanceof ParameterizedType) {
					element = (Class<?>) ((ParameterizedType) elementGeneric).getRawType();
				}
			}
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.opt(i), element, elementGeneric, name));
			}
			return list;
		}
		if (type.isPrimitive() || type.isArray() || type.isInterface() || Number.class.isAssignableFrom(type)) {
			throw new ReflectException("field " + name + ": unsupported type " + type.getName());
		}
		if (!(v instanceof JSONObject)) {
			return null;
		}
		return copy(type, (JSONObject) v);
	}

	private static boolean isBlank(Object v) {
		return v.toString().trim().length() == 0;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return (long) Double.parseDouble(s);
		}
	}
}
