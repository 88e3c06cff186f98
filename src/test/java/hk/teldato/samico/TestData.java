/*
 * Writes test rows straight into the app's SQLite tables through its DatabaseHelper: users, typed
 * records with any named columns, and oximeter samples linked to a record. Each method returns the
 * new row id, which tests use as a foreign key or to check identities. daysAgo gives the
 * timestamps these rows are ordered and filtered by.
 */
package hk.teldato.samico;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import hk.teldato.samico.database.DatabaseHelper;

import java.util.Date;

/** Puts users, records and oximeter samples into the app's database, as the device screens do. */
public final class TestData {

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    public static long user(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db().insert("users", null, v);
    }

    /** A record of the type on the date, with column-value pairs such as "weight", 63.0. */
    public static long point(long userId, int type, Date date, Object... columnValuePairs) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("type", type);
        v.put("date_create", date.getTime());
        for (int i = 0; i < columnValuePairs.length; i += 2) {
            // Pairs are read two at a time: an odd count throws at i + 1, and a key that is not a
            // String throws a ClassCastException. Every value is stored as its string form, so
            // 63.0 goes in as "63.0".
            v.put((String) columnValuePairs[i], String.valueOf(columnValuePairs[i + 1]));
        }
        return db().insert("data_points", null, v);
    }

    public static long sample(long pointId, Date date, double bpm, double spo2, double pi) {
        ContentValues v = new ContentValues();
        v.put("data_point_id", pointId);
        v.put("date_create", date.getTime());
        v.put("bpm", bpm);
        v.put("spo2", spo2);
        v.put("pi", pi);
        return db().insert("oximeter_data", null, v);
    }

    public static Date daysAgo(int n) {
        // Exact 24-hour steps back from now, not calendar days. The 24L keeps the product a long:
        // 75 days is 6,480,000,000 ms, which would overflow an int past about 24.8 days.
        return new Date(System.currentTimeMillis() - n * 24L * 60 * 60 * 1000);
    }
}
