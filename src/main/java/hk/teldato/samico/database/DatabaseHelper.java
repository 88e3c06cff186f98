/*
 * Opens the app's SQLite file "health.db" at schema version 1 and creates its three tables on
 * first open. getInstance hands out one shared helper bound to the application context, so every
 * model class goes through the same database. data_points holds one row per record, with a column
 * for every type's values. oximeter_data rows point to their record through data_point_id.
 */
package hk.teldato.samico.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's records: users, their data points and the samples of oximeter sessions. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "health.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // A new helper is built only when none exists yet or the stored application context
        // differs from the caller's; storing the application context rather than an activity keeps
        // the helper usable across screens.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE data_points (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " type INTEGER, date_create INTEGER, weight REAL, bmi REAL, body_fat REAL, sys REAL, dia REAL,"
                + " pulse REAL, glucose REAL, glucose_type INTEGER, cholesterol REAL, temperature REAL,"
                + " bpm_avg REAL, spo2_avg REAL, pi_avg REAL, toothbrush_duration INTEGER, toothbrush_score REAL)");
        db.execSQL("CREATE TABLE oximeter_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_point_id INTEGER,"
                + " date_create INTEGER, bpm REAL, spo2 REAL, pi REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
