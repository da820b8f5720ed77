/*
 * A background loop. Each pass reads the rows of the MOS table whose score is still WAITING and
 * collects their tag column. It passes those tags, with the listener, to
 * MosCheckHttpExecute.getMos and then sleeps. stopThread both clears the flag and interrupts the
 * thread, so the loop ends whether it is asleep or between passes.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the MOS server, at once and then every 30 s until stopped, for the scores of the uploaded
 * recordings that still wait for one.
 */
public class MosCheckManagerThread extends Thread {
    private static final long PERIOD_MS = 30 * 1000;

    private final Context context;
    private final String imei;
    private final String appID;
    private final IMosCheckLoopListener listener;
    /**
     * volatile, so the write stopThread makes on another thread is seen by the loop.
     */
    private volatile boolean running = true;

    public MosCheckManagerThread(Context context, String imei, String appID, IMosCheckLoopListener listener) {
        this.context = context;
        this.imei = imei;
        this.appID = appID;
        this.listener = listener;
    }

    public void stopThread() {
        running = false;
        // The interrupt cuts a sleep short; clearing the flag alone would wait up to 30 s.
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            List<String> waiting = new ArrayList<String>();
            Cursor cursor = Mos_Database.getInstance(context).selectmosstatus(Mos_Database.WAITING);
            try {
                while (cursor.moveToNext()) {
                    // Column 1 is tag, because the query selects all columns in table order (time,
                    // tag, score, …); a column added before tag would shift this index.
                    waiting.add(cursor.getString(1));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
            // No request is made when nothing is waiting, but the pass still sleeps before the
            // next one.
            if (!waiting.isEmpty()) {
                MosCheckHttpExecute.getMos(context, imei, appID, waiting, listener);
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                // An interrupt, which stopThread sends, ends the thread at once rather than after
                // the loop check.
                return;
            }
        }
    }
}
