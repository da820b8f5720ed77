/*
 * Keeps one process-wide ToastUtil that holds the application context and the toast last shown.
 * showToast can be called from any thread, because every request is posted to the main looper and
 * the toast is replaced there. clear drops the singleton, so the next getInstance builds a new
 * one.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One reusable toast, shown on the main thread from any thread.
 */
public class ToastUtil {
    private static ToastUtil instance;

    private final Context context;
    /**
     * The handler is bound to the main looper whatever thread constructs the instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    private ToastUtil(Context context) {
        // The application context is kept rather than the caller's, so the singleton holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    /** Shows the text for Toast.LENGTH_SHORT or LENGTH_LONG, in place of the one showing. */
    public void showToast(final String text, final int duration) {
        mainHandler.post(() -> {
            // Cancelling the previous toast first makes rapid calls replace each other instead of
            // queueing up one after another.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, text, duration);
            toast.show();
        });
    }

    /** Cancels the toast and lets go of the context. */
    public static synchronized void clear() {
        if (instance != null && instance.toast != null) {
            instance.toast.cancel();
        }
        instance = null;
    }
}
