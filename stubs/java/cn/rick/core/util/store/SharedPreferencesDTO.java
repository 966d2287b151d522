// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util.store;

import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A stored bean: isSame tells whether two instances are the same item (CacheDBService's lists
 * use it), and readFromCursor fills the fields named like the cursor's columns.
 */
public abstract class SharedPreferencesDTO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract boolean isSame(T o);

	/**
	 * Sets each String, number or boolean field whose name is a column of the cursor's current
	 * row; columns without such a field are ignored.
	 */
	public void readFromCursor(Cursor cursor) {
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				int index = cursor.getColumnIndex(f.getName());
				if (index < 0 || Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				Class<?> type = f.getType();
				boolean isNull = cursor.isNull(index);
				Object value;
				if (type == String.class) {
					value = isNull ? null : cursor.getString(index);
				} else if (isNull) {
					continue;
				} else if (type == int.class || type == Integer.class) {
					value = cursor.getInt(index);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(index);
				} else if (type == double.class || type == Double.class) {
					value = cursor.getDouble(index);
				} else if (type == float.class || type == Float.class) {
					value = cursor.getFloat(index);
				} else if (type == short.class || type == Short.class) {
					value = cursor.getShort(index);
				} else if (type == boolean.class || type == Boolean.class) {
					value = cursor.getInt(index) != 0;
				} else {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(this, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
