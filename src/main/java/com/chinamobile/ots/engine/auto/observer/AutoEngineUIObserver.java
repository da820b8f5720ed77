/*
 * Mirrors the screen's life-cycle in six callbacks; only onCreate carries the view container, so
 * an observer that needs the screen must keep it from that call.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

/**
 * Told of the life of the engine's progress screen.
 */
public interface AutoEngineUIObserver {

    public void onCreate(AutoEngineViewContainer ui);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestory();
}
