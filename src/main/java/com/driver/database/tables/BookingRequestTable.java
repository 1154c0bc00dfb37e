/*
 * Keeps booking notification models in a SQLite table, storing each one as JSON text next to its
 * booking id. A single instance is built when the class loads and registers itself with
 * DaoManager, which supplies the readable or writable database through getDatabase. Adding a
 * request first deletes any row with the same booking id, so each booking keeps at most one row.
 * Reading runs a full-table query through the base class and turns each row's data column back
 * into a model with Gson, dropping rows that fail to parse.
 */
package com.driver.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.driver.database.BaseDaoTable;
import com.driver.database.DaoLogger;
import com.driver.database.DaoManager;
import com.driver.fcm.AppNotificationModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class BookingRequestTable extends BaseDaoTable {

    public static final String TAG = "BookingRequestTable";
    /**
     * Source of the database handles; every read and write goes through getDatabase, which picks
     * from this manager.
     */
    private final DaoManager databaseManager;
    private static final String NAME = "booking_request_table";
    private static final String[] PROJECTION = {
            Fields._ID,
            Fields.BOOKING_ID,
            Fields.DATA
    };
    /**
     * Static initializers run in textual order, so this field is assigned before the static block
     * below registers it; moving the block above this line would register null.
     */
    private static final BookingRequestTable instance = new BookingRequestTable(DaoManager.getInstance());
    private BookingRequestTable(final DaoManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    static {
        // register table
        DaoManager.getInstance().addTable(instance);
    }

    public static BookingRequestTable getInstance() {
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
        DaoLogger.printLog("BookingRequestTable create table");
        executeSql(db, generateCreateSql());
    }

    /**
     * Called when the database version number changes.
     */
    @Override
    public void migrate(final SQLiteDatabase db, final int toVersion) {
        DaoLogger.printLog("BookingRequestTable migrate toVersion=" + toVersion);
    }

    @Override
    public SQLiteDatabase getDatabase(boolean readable) {
        return readable ? databaseManager.getReadableDatabase() : databaseManager.getWritableDatabase();
    }

    /**
     * Store a booking request, replacing any earlier one with the same booking id.
     */
    public void addBookingRequest(AppNotificationModel model) {
        // Deleting before inserting keeps booking ids unique. For example, adding booking 42 twice
        // leaves one row holding the second model's JSON.
        deleteBookingRequest(model.getBookingId());
        final ContentValues cv = new ContentValues();
        cv.put(Fields.BOOKING_ID, model.getBookingId());
        // The whole model is serialized into the data column; the booking id is also kept in its
        // own column so delete can match it.
        cv.put(Fields.DATA, new Gson().toJson(model));
        getDatabase(false).insert(NAME, null, cv);
        DaoLogger.printLog(TAG, "addBookingRequest booking_id=" + model.getBookingId());
    }

    public void deleteBookingRequest(long booking_id) {
        getDatabase(false).delete(NAME, "booking_id = ?", new String[]{String.valueOf(booking_id)});
        DaoLogger.printLog(TAG, " deleteBookingRequest booking_id=" + booking_id);
    }

    /**
     * Fetch a list of all stored booking requests
     */
    public List<AppNotificationModel> getBooingRequests() {
        // The query has no filter, so every stored request is returned.
        final Cursor cursor = listFromQuery("SELECT * FROM " + NAME);
        if (cursor == null) {
            // Callers must handle null here, which differs from the empty list returned when the
            // table has no rows.
            return null;
        }
        List<AppNotificationModel> bookingRequests = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // parseCursor returns null for malformed JSON, so such rows are skipped instead of
                // failing the whole read.
                AppNotificationModel model=  parseCursor(cursor);
                if (model != null) {
                    bookingRequests.add(model);
                }
            }
        }
        cursor.close();
        return bookingRequests;
    }

    /**
     * Parse a cursor into an AppNotificationModel object
     */
    public AppNotificationModel parseCursor(final Cursor cursor) {
        // Stays null if Gson rejects the stored text, so callers receive null rather than an
        // exception.
        AppNotificationModel requestModel = null;
        try {
            Gson gson = new Gson();
            requestModel = gson.fromJson(getNotificationData(cursor), AppNotificationModel.class);
        } catch (JsonSyntaxException e) {
            // malformed data yields null
        }
        return requestModel;
    }

    /**
     * Delegates to the base-class clear for this table.
     */
    public void deleteAllRoute() {
        clear();
    }

    private String generateCreateSql() {
        // Booking id has no unique constraint in the schema; uniqueness comes only from the
        // delete-then-insert in addBookingRequest.
        return "CREATE TABLE " + NAME + " (" +
                Fields._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Fields.BOOKING_ID + " INTEGER NOT NULL," +
                Fields.DATA + " TEXT NOT NULL);";
    }

    public static final class Fields implements BaseColumns {
        public static final String BOOKING_ID = "booking_id";
        public static final String DATA = "data";
    }
    public String getNotificationData(Cursor cursor) {
        // The column is looked up by name on every call, so this works with any query that
        // includes the data column.
        return cursor.getString(cursor.getColumnIndex(Fields.DATA));
    }
}
