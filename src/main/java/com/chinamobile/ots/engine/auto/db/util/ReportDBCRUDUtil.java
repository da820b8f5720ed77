/*
 * Holds one process-wide ReportDBCRUD behind a static instance and forwards inserts, queries and
 * updates to it. init must run before getInstance returns anything. close drops the instance, so a
 * later init opens a fresh one.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.dao.ReportDBCRUD;

import java.util.List;

/**
 * The one report database of the process; none until init.
 */
public class ReportDBCRUDUtil {
    private static ReportDBCRUDUtil instance;

    private final ReportDBCRUD crud;

    private ReportDBCRUDUtil(ReportDBCRUD crud) {
        this.crud = crud;
    }

    /** Opens the database: dir "" is the library's own folder, else a folder below the storage root. */
    public static synchronized void init(Context context, String dir) {
        // Only the first init takes effect. Later calls, even with a different dir, keep the open
        // database until close is called.
        if (instance == null) {
            instance = new ReportDBCRUDUtil(new ReportDBCRUD(context, dir));
        }
    }

    /** The database, or null before init and after close. */
    public static synchronized ReportDBCRUDUtil getInstance() {
        return instance;
    }

    public <T> T insert(T tbean, boolean selective) {
        return crud.insert(tbean, selective);
    }

    public <T> List<T> queryByCondition(T tbean, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return crud.queryByCondition(tbean, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int updateByPrimaryKey(Object tbean, boolean selective) {
        return crud.updateByPrimaryKey(tbean, selective);
    }

    public void close() {
        // Locks on the class, which is the same lock the static synchronized methods hold. This
        // way init and getInstance wait until the close has finished and the field is cleared.
        synchronized (ReportDBCRUDUtil.class) {
            crud.close();
            // Clearing the field lets a later init build a new ReportDBCRUD.
            instance = null;
        }
    }
}
