/*
 * Sets up the app's local SQLite database by passing the base database service a fixed name and
 * version plus a listener that supplies table and index SQL. The listener defines two tables,
 * alarm and browse_history_house, and two indexes on alarm.
 */
package com.selnorio.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.rick.core.util.db.DataBaseOpenHelper;
import cn.rick.core.util.db.DataBaseService;

public class SelnorioDBService extends DataBaseService {

    /**
     * Database "selnorio", version 1. onVersionUpgrade does nothing, so raising the version without
     * adding steps leaves existing tables unchanged.
     */
    public SelnorioDBService(Context context) {
        super(context,
                "selnorio",
                1,//版本号
                new DataBaseOpenHelper.DataBaseOpenListener() {

                    @Override
                    public void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }

                    // One index is on addtime and one on customer_id, both ascending. Unlike the
                    // table statements these lack IF NOT EXISTS, so SQLite rejects either one if
                    // that index already exists.
                    @Override
                    public String[] getIndexSql() {
                        String indexsqlArray[] = {
                                "CREATE INDEX [IDX_ALARM_ADDTIME] ON [alarm]([addtime]  ASC)",
                                "CREATE INDEX [IDX_ALARM_C_ID] ON [alarm]([customer_id]  ASC)"
                        };

                        return indexsqlArray;
                    }

                    @Override
                    public String[] getCreateSql() {
                        // IF NOT EXISTS lets these run against a database that already has the
                        // tables without error or data loss. The declared type long contains no
                        // INT, so SQLite gives addtime NUMERIC rather than INTEGER affinity;
                        // integer values are still stored as integers.
                        String createSql[] = {"CREATE TABLE IF NOT EXISTS alarm (" + "id integer primary key autoincrement,"
                                + "addtime long,"
                                + "message text,"
                                + "customer_id text,"
                                + "customer_name text,"
                                + "status int,"
                                + "uid text)",
                                "CREATE TABLE IF NOT EXISTS browse_history_house (" +
                                        "id integer primary key autoincrement," +
                                        "addtime long," +
                                        "h_id text," +
                                        "jsonstr text," +
                                        "city text)"
                        };
                        return createSql;
                    }

                });

    }

}
