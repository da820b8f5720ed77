/*
 * Keeps one notification's title, text and icon in a singleton and rebuilds and reposts it under a
 * fixed id on every change, so each post replaces the last one instead of adding another. The
 * public methods are synchronized, so one thread's field changes and its post are never
 * interleaved with another's.
 */
package com.chinamobile.ots.saga.util;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The library's one status-bar notification of a test run, posted to the application's
 * notification channel "ots" from any thread.
 */
public class OTSSystemNotificationUtil {
    private static final String CHANNEL_ID = "ots";
    private static final int NOTIFICATION_ID = 0x07500;
    private static final OTSSystemNotificationUtil instance = new OTSSystemNotificationUtil();

    private String title = "";
    private String text = "";
    private int smallIcon;

    public static OTSSystemNotificationUtil getInstance() {
        return instance;
    }

    /** Posts (or changes) the notification. */
    public synchronized void updateNotification(String title, String text, int smallIconRes) {
        this.title = title;
        this.text = text;
        this.smallIcon = smallIconRes;
        post(null);
    }

    /** Changes the notification's ticker, and its text, which is all that newer Android shows. */
    public synchronized void updateNotificationTicker(String ticker) {
        this.text = ticker;
        // The title and icon stay as last given to updateNotification.
        post(ticker);
    }

    private void post(String ticker) {
        // The context comes from the running application, so callers never have to pass one.
        Context context = ActivityThread.currentApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every post. Android keeps an existing channel with the same id
        // and only updates its name, here to the current title.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID).setContentTitle(title)
                .setContentText(text).setSmallIcon(smallIcon).setTicker(ticker);
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // notifications not allowed
        }
    }
}
