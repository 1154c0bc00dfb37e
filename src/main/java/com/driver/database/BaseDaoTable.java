package com.driver.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the app database. Subclasses are singletons that register themselves with
 * DaoManager when their class loads; DaoManager then calls create on a new database and migrate
 * for every version step of an upgrade.
 */
public abstract class BaseDaoTable {

    public abstract void create(SQLiteDatabase db);

    public abstract void migrate(SQLiteDatabase db, int toVersion);

    public abstract SQLiteDatabase getDatabase(boolean readable);

    protected abstract String getTableName();

    protected abstract String[] getProjection();

    /**
     * Deletes every row of the table.
     */
    public void clear() {
        // A null where clause deletes every row. The table itself stays.
        getDatabase(false).delete(getTableName(), null, null);
    }

    public void executeSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /**
     * Runs a query that takes no values on the readable database; the caller closes the cursor.
     */
    public Cursor listFromQuery(String sql) {
        // No selection arguments are passed, so the SQL must not contain "?" placeholders.
        return getDatabase(true).rawQuery(sql, null);
    }
}
