/*
 * Loads a user row and queries that user's records from data_points. find returns an immutable
 * User, or null. getAllDataPoints builds a parameterised SQL query from the wanted types, optional
 * date bounds, order and paging, and wraps each result row in a DataPoint. The two shorter
 * overloads ask for every date, newest first, with no paging.
 */
package hk.teldato.samico.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import hk.teldato.samico.database.DatabaseHelper;
import hk.teldato.samico.model.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User {
    private final long id;
    private final String name;

    private User(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The user with this id, or the first user when id is negative; null when there is none. */
    public static User find(long id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(Model.applicationContext).getReadableDatabase();
        // A negative id picks the user with the lowest _id; e.g. find(-1) on a table holding ids 3
        // and 5 returns user 3.
        Cursor c = id < 0 ? db.rawQuery("SELECT _id, name FROM users ORDER BY _id LIMIT 1", null)
                : db.rawQuery("SELECT _id, name FROM users WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            // moveToFirst is false on an empty result, which yields null.
            return c.moveToFirst() ? new User(c.getLong(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    public String getName() {
        return name;
    }

    public List<DataPoint> getAllDataPoints(List<Integer> types) {
        return getAllDataPoints(types, false);
    }

    public List<DataPoint> getAllDataPoints(List<Integer> types, boolean ascending) {
        return getAllDataPoints(types, null, null, ascending, 0, 0);
    }

    /** The records whose type is in types, by date; null dates are unbounded and a limit of 0 or less is none. */
    public List<DataPoint> getAllDataPoints(List<Integer> types, Date from, Date to, boolean ascending, int offset, int limit) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(id));
        List<String> marks = new ArrayList<String>();
        // One placeholder per type keeps every value bound as an argument; e.g. types [0, 1] give
        // "type IN (?,?)" with arguments user id, "0", "1".
        for (Integer type : types) {
            marks.add("?");
            args.add(String.valueOf(type));
        }
        String sql = "SELECT * FROM data_points WHERE user_id = ? AND type IN (" + TextUtils.join(",", marks) + ")";
        if (from != null) {
            sql += " AND date_create >= ?";
            // Arguments are appended in the same order as their placeholders: user id, types,
            // from, to, then limit and offset.
            args.add(String.valueOf(from.getTime()));
        }
        if (to != null) {
            sql += " AND date_create <= ?";
            args.add(String.valueOf(to.getTime()));
        }
        // _id breaks ties between records with the same date, so paging sees a stable order.
        sql += " ORDER BY date_create " + (ascending ? "ASC" : "DESC") + ", _id " + (ascending ? "ASC" : "DESC");
        sql += " LIMIT ? OFFSET ?";
        // SQLite treats a negative LIMIT as no limit, so limit 0 returns every row; limit 1 with
        // offset 0 returns just the newest record, or the oldest when ascending.
        args.add(String.valueOf(limit > 0 ? limit : -1));
        args.add(String.valueOf(offset));
        Cursor c = DatabaseHelper.getInstance(Model.applicationContext).getReadableDatabase()
                .rawQuery(sql, args.toArray(new String[args.size()]));
        List<DataPoint> list = new ArrayList<DataPoint>();
        try {
            while (c.moveToNext()) {
                list.add(new DataPoint(c));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
