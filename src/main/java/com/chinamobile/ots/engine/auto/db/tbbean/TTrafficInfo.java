/*
 * One day's traffic per network, with a getter and setter for each field. With no id field,
 * ReportDBSqlFactory makes date the primary key of t_trafficinfo, so each date has one row. Every
 * figure is a double, giving REAL columns named by lower-casing the field, such as uplink2g or
 * downlinkwifi.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_trafficinfo: one day's traffic in KB by network.
 */
public class TTrafficInfo {
    private String date;
    private double uplink2G;
    private double downlink2G;
    private double uplink3G;
    /**
     * Named download3G rather than downlink3G. Its column is therefore download3g, and its
     * accessors are getDownload3G and setDownload3G; any query or mapping must use that name.
     */
    private double download3G;
    private double uplink4G;
    private double downlink4G;
    private double uplinkwifi;
    private double downlinkwifi;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getUplink2G() {
        return uplink2G;
    }

    public void setUplink2G(double uplink2G) {
        this.uplink2G = uplink2G;
    }

    public double getDownlink2G() {
        return downlink2G;
    }

    public void setDownlink2G(double downlink2G) {
        this.downlink2G = downlink2G;
    }

    public double getUplink3G() {
        return uplink3G;
    }

    public void setUplink3G(double uplink3G) {
        this.uplink3G = uplink3G;
    }

    public double getDownload3G() {
        return download3G;
    }

    public void setDownload3G(double download3G) {
        this.download3G = download3G;
    }

    public double getUplink4G() {
        return uplink4G;
    }

    public void setUplink4G(double uplink4G) {
        this.uplink4G = uplink4G;
    }

    public double getDownlink4G() {
        return downlink4G;
    }

    public void setDownlink4G(double downlink4G) {
        this.downlink4G = downlink4G;
    }

    public double getUplinkwifi() {
        return uplinkwifi;
    }

    public void setUplinkwifi(double uplinkwifi) {
        this.uplinkwifi = uplinkwifi;
    }

    public double getDownlinkwifi() {
        return downlinkwifi;
    }

    public void setDownlinkwifi(double downlinkwifi) {
        this.downlinkwifi = downlinkwifi;
    }
}
