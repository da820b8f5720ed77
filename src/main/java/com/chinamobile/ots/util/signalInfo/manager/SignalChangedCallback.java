/*
 * Takes one SignalTotal per call; implementers decide what to do with it.
 */
package com.chinamobile.ots.util.signalInfo.manager;

/**
 * Told of each new signal reading.
 */
public interface SignalChangedCallback {

    void onSignalChanged(SignalTotal info);
}
