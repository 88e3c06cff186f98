/*
 * Wraps one data_points row, copied into a ContentValues when built from a cursor, and reads each
 * column through typed getters. Columns that are absent or null read as 0, so a record shows zero
 * for values its type does not use. The record's id also drives the queries that load its oximeter
 * samples and that delete it, both going through the shared DatabaseHelper.
 */
package hk.teldato.samico.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import hk.teldato.samico.database.DatabaseHelper;
import hk.teldato.samico.model.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One record of a device: type 0 weight, 1 blood pressure, 2 glucose, 3 cholesterol, 4 temperature,
 * 5 oximeter, 6 toothbrush, 7 tape. Its values are the columns of its row in data_points.
 */
public class DataPoint {
    /**
     * Holds the row's columns by name; filled once in the constructor and only read after that.
     */
    private final ContentValues values = new ContentValues();

    /**
     * Package-private, so records are made by model classes such as User, from a cursor already
     * positioned on a row; every column of that row is copied.
     */
    DataPoint(Cursor cursor) {
        DatabaseUtils.cursorRowToContentValues(cursor, values);
    }

    /**
     * A missing or null column becomes 0; e.g. a weight record's sys column reads 0.0. getAsDouble
     * also converts integer columns.
     */
    private double value(String column) {
        Double v = values.getAsDouble(column);
        return v == null ? 0 : v;
    }

    /**
     * Reads _id directly, without the zero default the other getters use; rows loaded by User
     * select every column, _id included.
     */
    public long getId() {
        return values.getAsLong("_id");
    }

    public int getType() {
        return (int) value("type");
    }

    public Date getDateCreate() {
        // date_create holds milliseconds since the epoch, the same value Date.getTime gives when
        // User binds its date bounds.
        return new Date((long) value("date_create"));
    }

    public double getWeight() {
        return value("weight");
    }

    public double getBmi() {
        return value("bmi");
    }

    public double getBodyFat() {
        return value("body_fat");
    }

    public double getSys() {
        return value("sys");
    }

    public double getDia() {
        return value("dia");
    }

    public double getPulse() {
        return value("pulse");
    }

    public double getGlucose() {
        return value("glucose");
    }

    public int getGlucoseType() {
        return (int) value("glucose_type");
    }

    public double getCholesterol() {
        return value("cholesterol");
    }

    public double getTemperature() {
        return value("temperature");
    }

    public double getBpmAvg() {
        return value("bpm_avg");
    }

    public double getSpo2Avg() {
        return value("spo2_avg");
    }

    public double getPiAvg() {
        return value("pi_avg");
    }

    public int getToothbrushDuration() {
        return (int) value("toothbrush_duration");
    }

    public double getToothbrushScore() {
        return value("toothbrush_score");
    }

    /** The samples of an oximeter session, by time. */
    public List<OximeterData> getOximeterDatas() {
        // Ties on date_create are broken by _id, so samples with equal times keep their insertion
        // order.
        Cursor c = database().rawQuery("SELECT date_create, bpm, spo2, pi FROM oximeter_data"
                + " WHERE data_point_id = ? ORDER BY date_create, _id", new String[]{String.valueOf(getId())});
        List<OximeterData> list = new ArrayList<OximeterData>();
        try {
            while (c.moveToNext()) {
                list.add(new OximeterData(new Date(c.getLong(0)), c.getDouble(1), c.getDouble(2), c.getDouble(3)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Removes the record and its samples. */
    public void delete() {
        String[] args = {String.valueOf(getId())};
        SQLiteDatabase db = database();
        // Samples are removed first and the record row second; both deletes bind the same id
        // argument.
        db.delete("oximeter_data", "data_point_id = ?", args);
        db.delete("data_points", "_id = ?", args);
    }

    /**
     * Writable because delete needs it; each call asks the shared helper, which opens the database
     * once and reuses it.
     */
    private static SQLiteDatabase database() {
        return DatabaseHelper.getInstance(Model.applicationContext).getWritableDatabase();
    }
}
