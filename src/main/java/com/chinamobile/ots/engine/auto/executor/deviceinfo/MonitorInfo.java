/*
 * Holds the device-info values as public string fields, all null until something sets them. It
 * hands them to the CSV writer as two parallel arrays: NAMES gives the header row and values() the
 * data row. The arrays are matched only by position. A new field must be added at the same place
 * in both NAMES and values(), or every later column shifts under the wrong name.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

/**
 * The device-info report's fields, in the order of its columns.
 */
public class MonitorInfo {
    /**
     * No field has a default, so anything left unset stays null.
     */
    public String model;
    public String macAddr;
    public String network_name;
    public String systemtype;
    public String mobileVersion;
    public String currentVersion;
    public String time;
    public String network;
    public String localIp;
    public String publicIp;
    public String firmware;
    public String server;
    public String operation;
    public String imei;
    public String cpu;
    public String resolution;
    public String storage;
    public String baseVersion;
    public String coreVersion;
    public String insideVersion;
    public String manufacturer;
    public String simSerialnum;
    public String simStatus;
    public String cell1;
    public String cell2;
    public String net1standard;
    public String net2standard;
    public String rssi1;
    public String rssi2;
    public String net1sinr;
    public String net2sinr;
    public String wifiRssi;
    public String netWorkType;
    public String nwStatus;
    public String romingStatus;
    public String imsi;
    public String serviceStatus;
    public String dateStatus;
    public String callStatus;
    public String gps;
    public String streetInfo;
    public String apnt;
    public String mnc;
    public String phoneNum;
    public String provinceCode;

    /** The column names. */
    public static final String[] NAMES = {"model", "macAddr", "network_name", "systemtype", "mobileVersion", "currentVersion", "time", "network", "localIp", "publicIp", "firmware", "server", "operation", "imei", "cpu", "resolution", "storage", "baseVersion", "coreVersion", "insideVersion", "manufacturer", "simSerialnum", "simStatus", "cell1", "cell2", "net1standard", "net2standard", "rssi1", "rssi2", "net1sinr", "net2sinr", "wifiRssi", "netWorkType", "nwStatus", "romingStatus", "imsi", "serviceStatus", "dateStatus", "callStatus", "gps", "streetInfo", "apnt", "mnc", "phoneNum", "provinceCode"};

    /** The values, in the order of NAMES. */
    public String[] values() {
        // Builds a new array of 45 values on each call. Unset fields stay null, and DevicewriteCsv
        // writes them as the text null.
        return new String[] {model, macAddr, network_name, systemtype, mobileVersion, currentVersion, time, network, localIp, publicIp, firmware, server, operation, imei, cpu, resolution, storage, baseVersion, coreVersion, insideVersion, manufacturer, simSerialnum, simStatus, cell1, cell2, net1standard, net2standard, rssi1, rssi2, net1sinr, net2sinr, wifiRssi, netWorkType, nwStatus, romingStatus, imsi, serviceStatus, dateStatus, callStatus, gps, streetInfo, apnt, mnc, phoneNum, provinceCode};
    }
}
