// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.db.DataBaseOpenHelper;
import cn.rick.core.util.db.DataBaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * A key/value text cache in SQLite (database "rick_core_cache"). Lists of beans are kept as
 * the JSON array of the beans' fields.
 */
public class CacheDBService {

	private final DataBaseService db;

	public CacheDBService(Context context) {
		db = new DataBaseService(context, "rick_core_cache", 1, new DataBaseOpenHelper.DataBaseOpenListener() {

			@Override
			public String[] getCreateSql() {
				return new String[] { "CREATE TABLE IF NOT EXISTS cache (ckey text primary key, cvalue text, addtime long)" };
			}

			@Override
			public String[] getIndexSql() {
				return new String[0];
			}

			@Override
			public void onVersionUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			}
		});
	}

	/** Stores value under key, replacing what was there. */
	public void addCache(String key, String value) {
		db.execute("insert or replace into cache(ckey, cvalue, addtime) values(?,?,?)",
				new Object[] { key, value, System.currentTimeMillis() });
	}

	/** The value under key, or null. */
	public String getCache(String key) {
		return (String) db.query("select cvalue from cache where ckey = ?", new String[] { key }, new DataBaseService.DBQuery() {

			@Override
			public Object onQueryResult(Cursor cursor) {
				return cursor.moveToNext() ? cursor.getString(0) : null;
			}
		});
	}

	public void deleteCache(String key) {
		db.execute("delete from cache where ckey = ?", new Object[] { key });
	}

	/** Removes every entry. */
	public void clearCache() {
		db.execute("delete from cache", null);
	}

	/** Stores the list (beans, in order) under key. */
	public void putList(String key, List<?> list) {
		StringBuilder sb = new StringBuilder("[");
		for (Object item : list) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(new JSONObject(item).toString());
		}
		addCache(key, sb.append(']').toString());
	}

	/**
	 * The list stored under key, each item made as an instance of proto's class; an empty
	 * (modifiable) list when there is none or it cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getListWithCast(T proto, String key) {
		List<T> list = new ArrayList<T>();
		String text = getCache(key);
		if (text == null || text.length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add((T) ReflectUtil.copy(proto.getClass(), array.getJSONObject(i)));
			}
		} catch (Exception e) {
			CorePreferences.ERROR("unreadable cached list " + key, e);
			list.clear();
		}
		return list;
	}

	/**
	 * Whether the list under key holds the item: isSame for a SharedPreferencesDTO, equals
	 * otherwise.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean hasListItem(String key, Object item) {
		for (Object o : getListWithCast(item, key)) {
			if (item instanceof SharedPreferencesDTO ? ((SharedPreferencesDTO) item).isSame(o) : item.equals(o)) {
				return true;
			}
		}
		return false;
	}
}
