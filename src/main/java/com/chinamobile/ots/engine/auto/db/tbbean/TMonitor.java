/*
 * Monitor result fields, filled by setters. ReportDBSqlFactory lower-cases each field name into a
 * t_monitor column, so cpuAug becomes cpuaug and uplinkTotal becomes uplinktotal. Each column is
 * typed TEXT, REAL or INTEGER from the field's type.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_monitor: a monitor's KPIs.
 */
public class TMonitor {
    private Long id;
    private long time;
    /**
     * This is the only String field, so it is the only TEXT column in t_monitor.
     */
    private String type;
    private double cpuAug;
    private double memAvg;
    private double uplinkTotal;
    private double downlinkTotal;

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCpuAug(double cpuAug) {
        this.cpuAug = cpuAug;
    }

    public void setMemAvg(double memAvg) {
        this.memAvg = memAvg;
    }

    public void setUplinkTotal(double uplinkTotal) {
        this.uplinkTotal = uplinkTotal;
    }

    public void setDownlinkTotal(double downlinkTotal) {
        this.downlinkTotal = downlinkTotal;
    }
}
