/*
 * Implementers supply the start and stop actions, both without arguments or results.
 */
package com.chinamobile.ots.engine.auto.view.button;

/**
 * What the floating button's presses do.
 */
public interface AutoEngineButtonCallBack {

    void startTest();

    void stopTest();
}
