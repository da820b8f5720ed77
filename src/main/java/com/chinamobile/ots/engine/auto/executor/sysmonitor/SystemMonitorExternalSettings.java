package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * Settings of the monitor that runs beside a case.
 */
public class SystemMonitorExternalSettings {
    /** Seconds between samples. */
    public static int monitor_interval = 10;
}
