/*
 * Singleton that registers and unregisters NetworkStateReceiver on the running application's
 * context, so the registration is not tied to any activity. Each register is paired with an
 * unregister.
 */
package com.chinamobile.ots.saga.util;

import android.app.ActivityThread;
import android.content.Context;

import com.chinamobile.ots.util.netstatelistener.NetworkStateReceiver;

/**
 * Registers the library's network-state receiver with the application, and removes it.
 */
public class ServerStateListener {
    private static final ServerStateListener instance = new ServerStateListener();

    public static ServerStateListener getInstance() {
        return instance;
    }

    /**
     * The application is looked up on each call rather than stored.
     */
    private static Context application() {
        return ActivityThread.currentApplication();
    }

    public void registerServerStateReceiver() {
        NetworkStateReceiver.registerNetworkStateReceiver(application());
    }

    /** Does nothing when the receiver is not registered. */
    public void unRegisterServerStateReceiver() {
        NetworkStateReceiver.unRegisterNetworkStateReceiver(application());
    }
}
