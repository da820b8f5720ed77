/*
 * Two callbacks: progress arrives as free text, and the finish call carries the report paths as an
 * array.
 */
package com.chinamobile.ots.engine.auto.servicetest.observer;

/**
 * Told of a third-party service test's progress and of its reports when it finishes.
 */
public interface ServiceExecutionObserver {

    void onDetailProgress(String progress);

    /** The report paths; null when the test ended before it began. */
    void onFinish(String[] reports);
}
