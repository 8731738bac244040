/*
 * A SQLite store of price points, each holding a key, an encoded key and a float price. Writes go
 * through insertPricePoints in one transaction, while an atomic flag tells other threads that an
 * insert is under way. Reads look up one row by either key, or count the rows. The single instance
 * is created lazily under the class lock from the application context.
 */
package com.elviza.android.ads.tam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Value;

/**
 * The local price point table: one row per price point, found by its key or its encoded key. One
 * instance per process, from getInstance(Context).
 */
public final class TAMPricePointDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "elviza_price_points.db";
    private static final String TABLE = "price_points";
    private static final String[] COLUMNS = {"point_key", "encoded_key", "price"};
    /**
     * Assigned only inside getInstance, under its class lock, so two threads never build two
     * helpers.
     */
    private static TAMPricePointDb instance;
    /**
     * Set while insertPricePoints runs.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);

    private TAMPricePointDb(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized TAMPricePointDb getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the helper from holding on to an Activity.
            instance = new TAMPricePointDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so the same point key can be stored in
        // several rows and a conflict algorithm has nothing to act on.
        db.execSQL("CREATE TABLE " + TABLE + " (point_key TEXT, encoded_key TEXT, price REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Inserts the points in one transaction; conflictAlgorithm is one of SQLiteDatabase's
     * CONFLICT_ values (0: CONFLICT_NONE).
     */
    public void insertPricePoints(List<PricePoint> pricePoints, int conflictAlgorithm) {
        // Set before the transaction opens and cleared in finally, so the flag drops back even if
        // an insert throws.
        updating.set(true);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PricePoint pricePoint : pricePoints) {
                ContentValues values = new ContentValues();
                values.put(COLUMNS[0], pricePoint.getKey());
                values.put(COLUMNS[1], pricePoint.getEncodedKey());
                values.put(COLUMNS[2], pricePoint.getPrice());
                db.insertWithOnConflict(TABLE, null, values, conflictAlgorithm);
            }
            // Without this call, endTransaction rolls back every row of the batch; an empty list
            // commits nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updating.set(false);
        }
    }

    public boolean isUpdating() {
        return updating.get();
    }

    public long getCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * The first row whose key is key or whose encoded key is encodedKey; null if there is none.
     */
    public PricePoint getPricePointBy(String key, String encodedKey) {
        // Limit "1" without ORDER BY returns whichever match SQLite finds first; the cursor is
        // closed by try-with-resources.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "point_key = ? OR encoded_key = ?",
                new String[]{key, encodedKey}, null, null, null, "1")) {
            return cursor.moveToFirst()
                    ? new PricePoint(cursor.getString(0), cursor.getString(1), cursor.getFloat(2)) : null;
        }
    }

    @Value
    public static class PricePoint {
        String key;
        String encodedKey;
        float price;
    }
}
