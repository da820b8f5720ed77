/*
 * One finished case's summary row in t_toolrecordinfo, filled by setters. time is a long and kpi
 * and p1 to p4 are doubles, so ReportDBSqlFactory types them INTEGER and REAL. type, network,
 * reportPath and appid become TEXT.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_toolrecordinfo: one finished case: its type, time, network, main KPI and four more, report and app.
 */
public class TToolRecordInfo {
    private Long id;
    private String type;
    private long time;
    private String network;
    private double kpi;
    private double p1;
    private double p2;
    private double p3;
    private double p4;
    private String reportPath;
    private String appid;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setKpi(double kpi) {
        this.kpi = kpi;
    }

    public void setP1(double p1) {
        this.p1 = p1;
    }

    public void setP2(double p2) {
        this.p2 = p2;
    }

    public void setP3(double p3) {
        this.p3 = p3;
    }

    public void setP4(double p4) {
        this.p4 = p4;
    }

    /**
     * Lower-cased to the TEXT column reportpath.
     */
    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
