/*
 * Holds one OrmLite open helper for the app's database and a lazily filled cache of database-class
 * instances, one per class. init must run before getHelper or any DAO use.
 */
package com.dorritro.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.log.MLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's database and hands out one instance of each database class.
 */
public class DbManager {

    private static final String DB_NAME = "playerx.db";
    private static final int DB_VERSION = 1;

    private static DbHelper sHelper;
    private static final Map<Class<?>, AbstractBaseDb> mDbs = new HashMap<Class<?>, AbstractBaseDb>();

    public static synchronized void init(Context context) {
        // Replaces the helper and empties the instance cache, so instances made before a second
        // init are no longer handed out.
        sHelper = new DbHelper(context);
        mDbs.clear();
    }

    public static synchronized AbstractBaseDb getDb(Class<? extends AbstractBaseDb> dbClass) {
        AbstractBaseDb db = mDbs.get(dbClass);
        if (db == null) {
            try {
                // Needs a public no-argument constructor. On failure the error is logged, null is
                // returned and nothing is cached, so the next call tries again.
                db = dbClass.newInstance();
                mDbs.put(dbClass, db);
            } catch (Exception e) {
                MLog.error("DbManager", "create %s failed: %s", dbClass, e);
            }
        }
        return db;
    }

    public static OrmLiteSqliteOpenHelper getHelper() {
        // Null until init has run.
        return sHelper;
    }

    private static class DbHelper extends OrmLiteSqliteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // OrmLite calls onCreate only when the database file is first created. A failure
                // here is only logged, which leaves the app without the table.
                TableUtils.createTableIfNotExists(connectionSource, VideoInfo.class);
            } catch (SQLException e) {
                MLog.error("DbManager", "create tables failed: %s", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }
}
