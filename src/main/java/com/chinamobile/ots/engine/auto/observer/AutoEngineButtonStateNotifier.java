/*
 * Keeps one process-wide list of button observers and calls each in turn when the state changes.
 * Registering an observer already present does nothing, and each pass walks a snapshot, so
 * observers may register or unregister during a call.
 */
package com.chinamobile.ots.engine.auto.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the floating button service's connection state to the registered observers.
 */
public class AutoEngineButtonStateNotifier {
    private static final AutoEngineButtonStateNotifier instance = new AutoEngineButtonStateNotifier();

    private final CopyOnWriteArrayList<AutoEngineButtonObserver> observers = new CopyOnWriteArrayList<AutoEngineButtonObserver>();

    public static AutoEngineButtonStateNotifier getInstance() {
        return instance;
    }

    public void register(AutoEngineButtonObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregister(AutoEngineButtonObserver observer) {
        observers.remove(observer);
    }

    public void notifyOnConnect() {
        // An exception from one observer ends the pass, so the observers after it are not told.
        for (AutoEngineButtonObserver observer : observers) {
            observer.connect();
        }
    }

    public void notifyOnDisconnect() {
        for (AutoEngineButtonObserver observer : observers) {
            observer.disconnect();
        }
    }
}
