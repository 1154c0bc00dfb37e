/*
 * Stores GPS route points for bookings in a SQLite table, one row per point with latitude,
 * longitude and a toll id. A single instance is created when the class loads and registers itself
 * with DaoManager, which supplies the readable or writable database through getDatabase. Points
 * are appended without deduplication, so a booking builds up many rows over time. Reading queries
 * all points for one booking through the base class and maps each row to a model with the
 * per-column getters, while deleteRoute and deleteAllRoute remove one booking's points or the
 * whole table.
 */
package com.driver.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.driver.database.BaseDaoTable;
import com.driver.database.DaoLogger;
import com.driver.database.DaoManager;
import com.driver.model.TravelRouteModel;

import java.util.ArrayList;
import java.util.List;

public class TravelRouteTable extends BaseDaoTable {

    public static final String TAG = "TravelRouteTable";
    /**
     * Source of the database handles used by every read and write through getDatabase.
     */
    private final DaoManager databaseManager;
    private static final String NAME = "travel_route_table";
    private static final String[] PROJECTION = {
            Fields._ID,
            Fields.BOOKING_ID,
            Fields.LATITUDE,
            Fields.LOGITUDE,
            Fields.TOLL_ID
    };
    /**
     * Assigned before the static block below runs because Java runs static initializers in textual
     * order; that ordering ensures a non-null instance is registered.
     */
    private static final TravelRouteTable instance = new TravelRouteTable(DaoManager.getInstance());
    private TravelRouteTable(final DaoManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    static {
        // register table
        DaoManager.getInstance().addTable(instance);
    }

    public static TravelRouteTable getInstance() {
        return instance;
    }

    @Override
    protected String getTableName() {
        return NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Called when the table is created.
     */
    @Override
    public void create(final SQLiteDatabase db) {
        DaoLogger.printLog("TravelRouteTable create table");
        executeSql(db, generateCreateSql());
    }

    /**
     * Called when the database version number changes.
     */
    @Override
    public void migrate(final SQLiteDatabase db, final int toVersion) {
        DaoLogger.printLog("TravelRouteTable migrate toVersion=" + toVersion);
    }

    @Override
    public SQLiteDatabase getDatabase(boolean readable) {
        return readable ? databaseManager.getReadableDatabase() : databaseManager.getWritableDatabase();
    }

    /**
     * Each getter looks up the column index by name, so it needs a cursor whose query includes
     * that column, such as the full-row query in getTravelRoute.
     */
    public int getBookingId(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.BOOKING_ID));
    }
    public double getLogitude(final Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex(Fields.LOGITUDE));
    }
    public double getLatitude(final Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex(Fields.LATITUDE));
    }
    public int getTollId(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.TOLL_ID));
    }
    /**
     * Add a single route point.
     */
    public void addToTravelRoutes(TravelRouteModel travelRouteModel) {
        // Unlike the booking request table, nothing is deleted first, so every call adds another
        // point for the booking.
        final ContentValues cv = new ContentValues();
        cv.put(Fields.BOOKING_ID, travelRouteModel.booking_id);
        cv.put(Fields.LATITUDE, travelRouteModel.latitude);
        cv.put(Fields.LOGITUDE, travelRouteModel.longitude);
        cv.put(Fields.TOLL_ID, travelRouteModel.toll_id);
        getDatabase(false).insert(NAME, null, cv);
        DaoLogger.printLog(TAG, "addToTravelRoutes booking_id=" + travelRouteModel.booking_id);
    }

    /**
     * Removes every point for the booking; for example, booking 7 with 50 stored points loses all
     * 50 in one call.
     */
    public void deleteRoute(long booking_id) {
        getDatabase(false).delete(NAME, "booking_id = ?", new String[]{String.valueOf(booking_id)});
        DaoLogger.printLog(TAG, " deleteRoute booking_id=" + booking_id);
    }
    /**
     * Fetch all route points stored for a booking
     */
    public List<TravelRouteModel> getTravelRoute(long booking_id) {
        // The booking id is a long and is concatenated directly into the SQL as a numeric literal.
        final Cursor cursor = listFromQuery("SELECT * FROM " + NAME + " WHERE " + Fields.BOOKING_ID + "=" + booking_id);
        if (cursor == null) {
            // Callers must handle null here, which differs from the empty list returned when the
            // booking has no points.
            return null;
        }
        List<TravelRouteModel> travelRouteModelList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // parseCursor never returns null, so every row becomes an entry, in the order the
                // query returns them.
                travelRouteModelList.add(parseCursor(cursor));
            }
        }
        cursor.close();
        return travelRouteModelList;
    }

    /**
     * Parse a cursor into a TravelRouteModel object
     */
    public TravelRouteModel parseCursor(final Cursor cursor) {
        // The _ID column is not copied into the model; only booking id, coordinates and toll id
        // are carried over.
        TravelRouteModel travelRouteModel = new TravelRouteModel();
        travelRouteModel.booking_id = getBookingId(cursor);
        travelRouteModel.latitude = getLatitude(cursor);
        travelRouteModel.longitude = getLogitude(cursor);
        travelRouteModel.toll_id = getTollId(cursor);
        return travelRouteModel;
    }

    /**
     * Clears every booking's route through the base-class clear, not just one booking's.
     */
    public void deleteAllRoute() {
        clear();
    }

    private String generateCreateSql() {
        // Coordinates are declared DOUBLE NOT NULL, so inserting a point with a missing coordinate
        // or toll id fails.
        return "CREATE TABLE " + NAME + " (" +
                Fields._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Fields.BOOKING_ID + " INTEGER NOT NULL," +
                Fields.LATITUDE + " DOUBLE NOT NULL," +
                Fields.LOGITUDE + " DOUBLE NOT NULL," +
                Fields.TOLL_ID + " INTEGER NOT NULL);";
    }

    public static final class Fields implements BaseColumns {
        public static final String BOOKING_ID = "booking_id";
        public static final String LATITUDE = "latitude";
        /**
         * This constant is the column name itself, used in the schema, the projection and the
         * getters, so changing it changes the name that create uses for the table.
         */
        public static final String LOGITUDE = "logitude";
        public static final String TOLL_ID = "toll_id";
    }
}
