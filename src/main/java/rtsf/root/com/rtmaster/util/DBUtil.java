/*
 * A SQLite helper over the rtmaster.db file, whose schema is the one LOGIN_INFO table of text
 * columns. findAll, insert and delete each open the database, do one operation and close it again,
 * so they can be called in any order but each call pays for the open. Rows move in and out as
 * JSONObjects keyed by column name.
 */
package rtsf.root.com.rtmaster.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store. LOGIN_INFO holds the one row of the logged-in user.
 */
public class DBUtil extends SQLiteOpenHelper {

    private static final String DB_NAME = "rtmaster.db";

    public DBUtil(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE LOGIN_INFO (token TEXT, id TEXT, user_type TEXT, username TEXT, "
                + "mobile TEXT, avatar_url TEXT, work_number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version increase drops the table, so the stored login is lost and must be written
        // again.
        db.execSQL("DROP TABLE IF EXISTS LOGIN_INFO");
        onCreate(db);
    }

    /**
     * Every row of table as a JSONObject of its non-null columns, in insertion order.
     */
    public JSONArray findAll(String table) throws JSONException {
        JSONArray rows = new JSONArray();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by rowid returns rows in the order they were inserted.
        Cursor cursor = db.query(table, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Null columns are left out, so a missing key means the column was null.
                    if (!cursor.isNull(i)) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return rows;
    }

    /**
     * Stores the keys of row as the columns of one new row.
     */
    public void insert(String table, JSONObject row) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value is stored as its string form; a key that is not a column of table makes
            // the insert fail.
            values.put(key, row.optString(key));
        }
        SQLiteDatabase db = getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    /**
     * Deletes every row of table.
     */
    public void delete(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }
}
