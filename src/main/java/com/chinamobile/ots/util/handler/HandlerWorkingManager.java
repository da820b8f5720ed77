package com.chinamobile.ots.util.handler;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;

/**
 * Runs its work on a Looper thread of its own, so that Handlers made by the work live on that
 * thread until quite().
 */
public class HandlerWorkingManager {
    private final OnHandlerWorking working;
    private final HandlerThread thread = new HandlerThread("HandlerWorkingManager");
    private final Handler handler;

    public HandlerWorkingManager(OnHandlerWorking working) {
        this.working = working;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Runs the work after delayMs (at once when not above 0) without waiting for it. */
    public void work(long delayMs, Object[] args) {
        work(delayMs, false, args);
    }

    /** Runs the work after delayMs; with waitForEnd, returns only once it has run. */
    public void work(long delayMs, boolean waitForEnd, final Object[] args) {
        final CountDownLatch done = new CountDownLatch(1);
        handler.postDelayed(() -> {
            try {
                working.handlerWorking(args);
            } finally {
                done.countDown();
            }
        }, Math.max(0, delayMs));
        if (waitForEnd) {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Drops the work not yet run and ends the thread. */
    public void quite() {
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }
}
