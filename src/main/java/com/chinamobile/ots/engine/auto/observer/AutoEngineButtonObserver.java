/*
 * Implementers receive two argument-free callbacks, one on connect and one on disconnect.
 */
package com.chinamobile.ots.engine.auto.observer;

/**
 * Told when the floating button's service is connected and disconnected.
 */
public interface AutoEngineButtonObserver {

    public void connect();

    public void disconnect();
}
