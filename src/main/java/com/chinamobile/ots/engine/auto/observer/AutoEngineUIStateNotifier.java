/*
 * Holds one process-wide list of screen observers and forwards the screen's life-cycle events to
 * each in registration order. Registering an observer twice has no effect, and each notify walks a
 * snapshot of the list.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the progress screen's life-cycle to the registered observers. An observer may
 * unregister while it is told.
 */
public class AutoEngineUIStateNotifier {
    private static final AutoEngineUIStateNotifier instance = new AutoEngineUIStateNotifier();

    /**
     * The copy-on-write list lets an observer unregister inside its own callback without breaking
     * the loop; the change takes effect on the next notify.
     */
    private final CopyOnWriteArrayList<AutoEngineUIObserver> observers = new CopyOnWriteArrayList<AutoEngineUIObserver>();

    public static AutoEngineUIStateNotifier getInstance() {
        return instance;
    }

    public void register(AutoEngineUIObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregister(AutoEngineUIObserver observer) {
        observers.remove(observer);
    }

    /**
     * Every observer gets the same container instance.
     */
    public void notifyOnCreate(AutoEngineViewContainer ui) {
        for (AutoEngineUIObserver observer : observers) {
            observer.onCreate(ui);
        }
    }

    public void notifyOnResume() {
        for (AutoEngineUIObserver observer : observers) {
            observer.onResume();
        }
    }

    public void notifyOnPause() {
        for (AutoEngineUIObserver observer : observers) {
            observer.onPause();
        }
    }

    public void notifyOnDestory() {
        for (AutoEngineUIObserver observer : observers) {
            observer.onDestory();
        }
    }
}
