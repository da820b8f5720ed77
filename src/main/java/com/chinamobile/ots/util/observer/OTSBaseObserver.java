package com.chinamobile.ots.util.observer;

/**
 * An observer registered under a name with OTSObserveDispatcher.
 */
public interface OTSBaseObserver {

    /** Called with the values that the notifier passed, in its order. */
    void update(Object... args);
}
