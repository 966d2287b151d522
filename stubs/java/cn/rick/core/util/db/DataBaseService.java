// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util.db;

import android.content.Context;
import android.database.Cursor;

/**
 * Runs queries and statements on one SQLite database.
 */
public class DataBaseService {

	/** Reads a query's rows; what it returns is what query returns. */
	public interface DBQuery {
		Object onQueryResult(Cursor cursor);
	}

	private final DataBaseOpenHelper helper;

	public DataBaseService(Context context, String dbName, int version, DataBaseOpenHelper.DataBaseOpenListener listener) {
		helper = new DataBaseOpenHelper(context.getApplicationContext(), dbName, version, listener);
	}

	/** Runs a SELECT with its ? arguments and hands the cursor (closed afterwards) to dbQuery. */
	public Object query(String sql, String[] args, DBQuery dbQuery) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			return dbQuery.onQueryResult(cursor);
		} finally {
			cursor.close();
		}
	}

	/** Runs an INSERT, UPDATE or DELETE with its ? arguments. */
	public void execute(String sql, Object[] args) {
		helper.getWritableDatabase().execSQL(sql, args == null ? new Object[0] : args);
	}
}
