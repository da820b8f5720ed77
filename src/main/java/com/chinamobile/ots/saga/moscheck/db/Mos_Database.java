/*
 * A SQLite helper for one table, mos, in ots_mos.db at schema version 1. Every column is TEXT, so
 * times and scores are matched as exact strings. One instance per process is built lazily under
 * the class lock. Rows are found by time, by tag or by score; the select methods return open
 * cursors that the caller must close.
 */
package com.chinamobile.ots.saga.moscheck.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The voice-quality (MOS) records: for each recording its time, tag, score, app, audio ID and
 * test mode.
 */
public class Mos_Database extends SQLiteOpenHelper {
    /** The score of a recording that is uploaded and waits for its score. */
    public static final String WAITING = "waiting";
    private static final String TABLE = "mos";
    private static Mos_Database instance;

    private Mos_Database(Context context) {
        super(context, "ots_mos.db", null, 1);
    }

    public static synchronized Mos_Database getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps alive the component that
            // first asked for it.
            instance = new Mos_Database(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes: 0 time, 1 tag, 2 score, 3 appid, 4 audioid,
        // 5 testmode; MosCheckManagerThread reads index 1. No key or uniqueness is declared, so
        // one time or tag can match several rows.
        db.execSQL("CREATE TABLE " + TABLE + " (time TEXT, tag TEXT, score TEXT, appid TEXT, audioid TEXT, testmode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The records of the time, columns in the order above. */
    public Cursor selectmostime(String time) {
        // The value is bound as a ? argument, not spliced into the SQL text.
        return getReadableDatabase().query(TABLE, null, "time=?", new String[] {time}, null, null, null);
    }

    /** Sets the score and tag of the records of the time. */
    public int updatemos(String score, String tag, String time) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("score", score);
        values.put("tag", tag);
        // Updates every row with that time and returns how many changed, 0 when none match.
        return getWritableDatabase().update(TABLE, values, "time=?", new String[] {time});
    }

    /** The records of the tag. */
    public Cursor selectmos(String tag) {
        return getReadableDatabase().query(TABLE, null, "tag=?", new String[] {tag}, null, null, null);
    }

    /** The records with the score (e.g. WAITING). */
    public Cursor selectmosstatus(String score) {
        // With WAITING it finds the recordings still without a score; the match is exact text.
        return getReadableDatabase().query(TABLE, null, "score=?", new String[] {score}, null, null, null);
    }

    /** Sets the score of the records of the tag. */
    public int updatemosstatus(String score, String tag) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("score", score);
        // Changes every row carrying the tag and returns how many changed.
        return getWritableDatabase().update(TABLE, values, "tag=?", new String[] {tag});
    }

    /** Adds the record of a recording. */
    public long insertmosstatus(String time, String tag, String score, String appid, String audioid, String testMode) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("time", time);
        values.put("tag", tag);
        values.put("score", score);
        values.put("appid", appid);
        values.put("audioid", audioid);
        values.put("testmode", testMode);
        // Returns the new row ID, or -1 when the insert fails; SQLiteDatabase.insert reports that
        // failure this way rather than throwing.
        return getWritableDatabase().insert(TABLE, null, values);
    }
}
