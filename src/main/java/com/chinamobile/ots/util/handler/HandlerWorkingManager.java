/*
 * Starts a HandlerThread in the constructor and runs OnHandlerWorking callbacks on it, either
 * after a delay or by blocking the caller on a latch until the thread has run the work. A call
 * made on the worker thread itself runs the work directly. quite clears the queue and ends the
 * thread.
 */
package com.chinamobile.ots.util.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs its work on a Looper thread of its own, so that Handlers made by the work live on that
 * thread until quite(). Work without a delay has run when work() returns; delayed work runs
 * later.
 */
public class HandlerWorkingManager {
    private final OnHandlerWorking working;
    private final HandlerThread thread = new HandlerThread("HandlerWorkingManager");
    private final Handler handler;

    public HandlerWorkingManager(OnHandlerWorking working) {
        this.working = working;
        thread.start();
        // getLooper blocks until the thread has prepared its looper, so the handler is ready when
        // the constructor returns.
        handler = new Handler(thread.getLooper());
    }

    public void work(long delayMs, Object[] args) {
        work(delayMs, false, args);
    }

    /** Runs the work after delayMs; without a delay (0 or less) it has run when this returns. */
    public void work(long delayMs, boolean flag, final Object[] args) {
        if (delayMs > 0) {
            // Delayed work returns at once; its result is discarded, as on every path here.
            handler.postDelayed(() -> working.handlerWorking(args), delayMs);
            return;
        }
        // Posting and then waiting from the looper's own thread would wait on a message that
        // thread can never reach, so the work runs directly here.
        if (Looper.myLooper() == thread.getLooper()) {
            working.handlerWorking(args);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                working.handlerWorking(args);
            } finally {
                // Counting down in finally releases the caller even when the work throws; the
                // exception itself stays on the looper thread.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and restores the flag; the posted work may still
            // run afterwards.
            Thread.currentThread().interrupt();
        }
    }

    /** Drops the work not yet run and ends the thread. */
    public void quite() {
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
