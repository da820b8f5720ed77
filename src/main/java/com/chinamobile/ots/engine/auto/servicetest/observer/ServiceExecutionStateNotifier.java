/*
 * Keeps one process-wide list of service-test observers, each added once, and relays each progress
 * text and finish call to them in registration order over a snapshot of the list.
 */
package com.chinamobile.ots.engine.auto.servicetest.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes third-party service test events to the registered observers.
 */
public class ServiceExecutionStateNotifier {
    private static final ServiceExecutionStateNotifier instance = new ServiceExecutionStateNotifier();

    private final CopyOnWriteArrayList<ServiceExecutionObserver> observers = new CopyOnWriteArrayList<ServiceExecutionObserver>();

    public static ServiceExecutionStateNotifier getInstance() {
        return instance;
    }

    public void register(ServiceExecutionObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregister(ServiceExecutionObserver observer) {
        observers.remove(observer);
    }

    public void notifyOnDetailProgress(String progress) {
        for (ServiceExecutionObserver observer : observers) {
            observer.onDetailProgress(progress);
        }
    }

    /**
     * The same array is handed to every observer, null included, so if one observer changes an
     * element, the observers after it see the change.
     */
    public void notifyOnFinish(String[] reports) {
        for (ServiceExecutionObserver observer : observers) {
            observer.onFinish(reports);
        }
    }
}
