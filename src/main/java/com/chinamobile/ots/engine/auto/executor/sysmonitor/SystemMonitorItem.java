/*
 * Holds one watched entry as two strings, a name and a package name, through plain accessors; both
 * start null and nothing here checks or links them.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * A package that the silent monitor watches.
 */
public class SystemMonitorItem {
    private String monitorConsumeName;
    /**
     * Kept apart from the name; the setter accepts any value, null included.
     */
    private String monitorConsumePackageName;

    public String getMonitorConsumeName() {
        return monitorConsumeName;
    }

    public void setMonitorConsumeName(String monitorConsumeName) {
        this.monitorConsumeName = monitorConsumeName;
    }

    public String getMonitorConsumePackageName() {
        return monitorConsumePackageName;
    }

    public void setMonitorConsumePackageName(String monitorConsumePackageName) {
        this.monitorConsumePackageName = monitorConsumePackageName;
    }
}
