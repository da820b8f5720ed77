/*
 * Plain settings read by SystemMonitorExecutor. The four flags choose which column groups each
 * sample row contains.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * How a system monitor samples (every recordInterval seconds, written every writeReportInterval
 * samples), what it samples, and where it writes.
 */
public class SystemMonitorConf {
    public String reportFilePath;
    public String reportZipDirPath;
    /**
     * Seconds between samples; the executor treats values below 1 as 1.
     */
    public int recordInterval = 10;
    /**
     * Samples gathered before each write. With the defaults, rows reach the file in pairs, about
     * every 20 s.
     */
    public int writeReportInterval = 2;
    /** CPU, memory and traffic. */
    public boolean isconsum;
    /** Battery. */
    public boolean isdischarge;
    /** The camped network and its signal. */
    public boolean isvillage;
    /** The traffic of each watched package in jsonParam. */
    public boolean isitemconsum;
    /** The watched packages: [{"monitorConsumeName":..,"monitorConsumePackageName":..}]. */
    public String jsonParam;
    /**
     * "zh", in any letter case, gives Chinese column names; any other value gives English.
     */
    public String languageCode;
}
