package com.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.driver.ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide owner of the app database. Tables register with addTable when their classes load;
 * loadDao, called from MyApplication.onCreate, opens the database of the running application and
 * creates the registered tables on first use.
 */
public class DaoManager {

    private static final String DATABASE_NAME = "driver_app.db";
    /**
     * Raising this makes onUpgrade call migrate on every table for each step up to the new value.
     */
    private static final int DATABASE_VERSION = 1;

    private static DaoManager instance;

    private final List<BaseDaoTable> tables = new ArrayList<>();
    private DatabaseHelper databaseHelper;

    private DaoManager() {
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public synchronized void addTable(BaseDaoTable table) {
        // The same table object is registered only once, however often it is added.
        if (!tables.contains(table)) {
            tables.add(table);
        }
    }

    /**
     * Opens the database for the current application, creating the registered tables on first
     * use. A helper bound to an earlier application object is closed first.
     */
    public synchronized void loadDao() {
        if (databaseHelper != null) {
            // Only one helper is kept open.
            databaseHelper.close();
        }
        databaseHelper = new DatabaseHelper(MyApplication.getInstance());
        // Opening the database now runs onCreate during loadDao. On a new database, only the
        // tables registered by this point get created.
        databaseHelper.getWritableDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // Valid only after loadDao has set the helper.
        return databaseHelper.getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    private synchronized List<BaseDaoTable> getTables() {
        // A copy, so create and migrate loop over a fixed list while addTable may run on another
        // thread.
        return new ArrayList<>(tables);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (BaseDaoTable table : getTables()) {
                table.create(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table is taken through every version step in turn.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                for (BaseDaoTable table : getTables()) {
                    table.migrate(db, version);
                }
            }
        }
    }
}
