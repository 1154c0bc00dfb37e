package com.driver.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.driver.database.BaseDaoTable;
import com.driver.database.DaoManager;
import com.driver.model.BookCabModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Single instance per process, registered with DaoManager when the class is first loaded; each row
 * keeps the latest copy of one of the driver's bookings as JSON, one row per booking id, in the
 * order the bookings were first stored.
 */
public class BookingTable extends BaseDaoTable {

    private final DaoManager databaseManager;
    private static final String NAME = "booking_table";
    private static final String[] PROJECTION = {
            Fields._ID,
            Fields.BOOKING_ID,
            Fields.DATA
    };
    /**
     * Declared before the static block so the instance exists when the block registers it.
     */
    private static final BookingTable instance = new BookingTable(DaoManager.getInstance());

    private BookingTable(final DaoManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    static {
        // register table
        DaoManager.getInstance().addTable(instance);
    }

    public static BookingTable getInstance() {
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
        executeSql(db, generateCreateSql());
    }

    /**
     * Called when the database version number changes.
     */
    @Override
    public void migrate(final SQLiteDatabase db, final int toVersion) {
    }

    @Override
    public SQLiteDatabase getDatabase(boolean readable) {
        return readable ? databaseManager.getReadableDatabase() : databaseManager.getWritableDatabase();
    }

    /**
     * Stores the booking, overwriting the row of the same booking id when there is one, so the
     * row keeps its place among the stored bookings.
     */
    public void addOrUpdateBooking(BookCabModel bookCabModel) {
        if (bookCabModel == null) {
            return;
        }
        final ContentValues cv = new ContentValues();
        cv.put(Fields.BOOKING_ID, bookCabModel.getBooking_id());
        cv.put(Fields.DATA, new Gson().toJson(bookCabModel));
        // The id is bound as text. The INTEGER affinity of the column turns it back into a number
        // for the comparison.
        String[] args = {String.valueOf(bookCabModel.getBooking_id())};
        // The row is updated first and inserted only when nothing matched. That is what keeps one
        // row per booking id, since the schema does not enforce it.
        int updated = getDatabase(false).update(NAME, cv, Fields.BOOKING_ID + " = ?", args);
        if (updated == 0) {
            getDatabase(false).insert(NAME, null, cv);
        }
    }

    public void deleteBooking(long booking_id) {
        getDatabase(false).delete(NAME, Fields.BOOKING_ID + " = ?", new String[]{String.valueOf(booking_id)});
    }

    public void deleteAllBookings() {
        // Same as clear: the rows go, the table stays.
        clear();
    }

    /**
     * The first stored booking the driver is still working on: accepted, arrived, loading,
     * started or unloading. Null when there is none.
     */
    public BookCabModel getRunningBooking() {
        // With several running bookings, the one stored first wins.
        for (BookCabModel model : getBookings()) {
            if (model.isBookingAccepted() || model.isBookingArrived() || model.isBookingLoading()
                    || model.isBookingStarted() || model.isBookingUnLoading()) {
                return model;
            }
        }
        return null;
    }

    /**
     * The first stored booking whose trip is completed (status 5), kept until its receipt has
     * been shown. Null when there is none.
     */
    public BookCabModel getCompletedBooking() {
        for (BookCabModel model : getBookings()) {
            // status 5: trip completed
            if (model.getStatus() == 5) {
                return model;
            }
        }
        return null;
    }

    /**
     * All stored bookings in row order.
     */
    private List<BookCabModel> getBookings() {
        List<BookCabModel> bookings = new ArrayList<>();
        // Ordered by _ID, which is insertion order. Every call reads and parses the whole table.
        final Cursor cursor = getDatabase(true).query(NAME, PROJECTION, null, null, null, null, Fields._ID);
        try {
            while (cursor.moveToNext()) {
                bookings.add(parseCursor(cursor));
            }
        } finally {
            // Closed even when parsing a row throws.
            cursor.close();
        }
        return bookings;
    }

    private BookCabModel parseCursor(final Cursor cursor) {
        return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(Fields.DATA)), BookCabModel.class);
    }

    private String generateCreateSql() {
        return "CREATE TABLE " + NAME + " (" +
                Fields._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Fields.BOOKING_ID + " INTEGER NOT NULL," +
                Fields.DATA + " TEXT NOT NULL);";
    }

    /**
     * _ID comes from BaseColumns.
     */
    public static final class Fields implements BaseColumns {
        public static final String BOOKING_ID = "booking_id";
        public static final String DATA = "data";
    }
}
