// Stands in for xUtils 2's DbUtils (written from the app's calls: the app only opens its database).
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** The app's SQLite database, opened (and created) at the configured folder and name. */
public class DbUtils {

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(DaoConfig config) {
        File dir = new File(config.dbDir);
        dir.mkdirs();
        return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null));
    }

    public static class DaoConfig {

        private String dbDir;
        private String dbName;

        public DaoConfig(Context context) {
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }
    }
}
