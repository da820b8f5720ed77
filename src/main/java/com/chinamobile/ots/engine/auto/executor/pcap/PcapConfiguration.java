/*
 * Holds the capture's report paths as public fields, which PcapExecuteObject reads and
 * updatePcapReportFilePath overwrites. The stop settings are reachable through setters only.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

/**
 * Where a packet capture writes its reports, and how it ends: by hand, or after taskTime
 * seconds.
 */
public class PcapConfiguration {
    public String reportDetailFilePath;
    public String reportAbstractFilePath;
    public String reportZipDirPath;
    /**
     * The stop settings are kept exactly as given; nothing here parses or checks them.
     */
    private boolean manual;
    private String stopType;
    private String taskTime;
    private String timeOut;

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setStopType(String stopType) {
        this.stopType = stopType;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
}
