/*
 * This is a mutable holder whose values are free-form strings, already formatted by whoever sets
 * them. Every field starts as "N/A", so a value never filled reads as "N/A" rather than null. The
 * setters accept null, and a null then replaces the default.
 */
package com.chinamobile.ots.device;

/**
 * The device's fixed facts (maker, model, OS version, IMEI, CPU, screen, total memory) and its
 * sampled state (free and occupied memory, battery, CPU load).
 */
public class DeviceBean {
    /**
     * "N/A" is what a reader sees for any field left unset.
     */
    private String mfr = "N/A";
    private String model = "N/A";
    private String osVer = "N/A";
    /**
     * This is filled from DeviceInfoUtil.getIMEI, and whatever that returns replaces "N/A" as it
     * is.
     */
    private String imei = "N/A";
    private String cpu = "N/A";
    private String distinguish = "N/A";
    /**
     * When DeviceInfoManager fills it, this holds text formatted by FileSizeFormatter, not a raw
     * byte count.
     */
    private String memory = "N/A";
    /**
     * freeRAM, occupyRAM, battery and cpuPercent are not filled by initDeviceBean and stay "N/A"
     * until some other caller sets them.
     */
    private String freeRAM = "N/A";
    private String occupyRAM = "N/A";
    private String battery = "N/A";
    private String cpuPercent = "N/A";

    public String getMfr() {
        return mfr;
    }

    public void setMfr(String mfr) {
        this.mfr = mfr;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    /** The screen's resolution, width x height in pixels. */
    public String getDistinguish() {
        return distinguish;
    }

    public void setDistinguish(String distinguish) {
        this.distinguish = distinguish;
    }

    /** The total memory. */
    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getFreeRAM() {
        return freeRAM;
    }

    public void setFreeRAM(String freeRAM) {
        this.freeRAM = freeRAM;
    }

    public String getOccupyRAM() {
        return occupyRAM;
    }

    public void setOccupyRAM(String occupyRAM) {
        this.occupyRAM = occupyRAM;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getCpuPercent() {
        return cpuPercent;
    }

    public void setCpuPercent(String cpuPercent) {
        this.cpuPercent = cpuPercent;
    }
}
