/*
 * Routes notifications by name to registered observers through one shared instance. Each name maps
 * to a copy-on-write list, so observers can register or leave while a notify is walking the list.
 * That walk sees the list as it was when it began. An observer is added once per name, however
 * often it registers.
 */
package com.chinamobile.ots.util.observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands notifications to the observers registered under a name.
 */
public class OTSObserveDispatcher {
    private static final OTSObserveDispatcher instance = new OTSObserveDispatcher();

    private final Map<String, List<OTSBaseObserver>> observers = new ConcurrentHashMap<String, List<OTSBaseObserver>>();

    public static OTSObserveDispatcher getInstance() {
        return instance;
    }

    public void registerListener(String name, OTSBaseObserver observer) {
        List<OTSBaseObserver> list = observers.computeIfAbsent(name, key -> new CopyOnWriteArrayList<OTSBaseObserver>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void unregisterListener(String name, OTSBaseObserver observer) {
        List<OTSBaseObserver> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void unregisterListener(String name) {
        observers.remove(name);
    }

    /** Passes args to each observer registered under name, on the calling thread. */
    public void notify(String name, Object... args) {
        List<OTSBaseObserver> list = observers.get(name);
        if (list != null) {
            for (OTSBaseObserver observer : list) {
                // An exception from one observer reaches the caller, and the observers after it
                // are not called.
                observer.update(args);
            }
        }
    }
}
