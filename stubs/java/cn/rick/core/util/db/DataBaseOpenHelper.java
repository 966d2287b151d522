// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens an SQLite database whose tables and indexes come from a listener.
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

	/** What a database consists of, and how it moves from one version to the next. */
	public interface DataBaseOpenListener {

		/** The CREATE TABLE statements, run when the database is first made. */
		String[] getCreateSql();

		/** The CREATE INDEX statements, run after the tables are made. */
		String[] getIndexSql();

		void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final DataBaseOpenListener listener;

	public DataBaseOpenHelper(Context context, String name, int version, DataBaseOpenListener listener) {
		super(context, name, null, version);
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		run(db, listener.getCreateSql());
		run(db, listener.getIndexSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		listener.onVersionUpgrade(db, oldVersion, newVersion);
	}

	private static void run(SQLiteDatabase db, String[] sqls) {
		if (sqls != null) {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
		}
	}
}
