/*
 * Exposes one technology's readings keyed by Signal; SignalMapWrapper implements it with a lambda.
 */
package com.chinamobile.ots.util.signalInfo.signals;

import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.Map;

/**
 * The signal values of one radio technology.
 */
public interface ISignal {

    Map<Signal, String> getSignals();
}
