/*
 * Holds six LTE readings as text. Each stays "N/A" until set, and only RSRP and SNR have getters.
 * The Precent subclasses reuse the fields for percentages.
 */
package com.chinamobile.ots.util.signalInfo.bean;

/**
 * LTE signal values: strength in ASU, RSRP and RSSI in dBm, RSRQ and SINR in dB, CQI. "N/A" where not available.
 */
public class LTESignal {
    /**
     * The LTE_SIG_STRENGTH value that SignalArrayWrapper produces is not read from the radio but
     * worked out from RSSI as (RSSI + 113) / 2, so -73 dBm gives 20.
     */
    private String LTE_SIG_STRENGTH = "N/A";
    private String LTE_RSRP = "N/A";
    private String LTE_RSRQ = "N/A";
    private String LTE_SNR = "N/A";
    private String LTE_CQI = "N/A";
    private String LTE_RSSI = "N/A";

    public void setLTE_SIG_STRENGTH(String LTE_SIG_STRENGTH) {
        this.LTE_SIG_STRENGTH = LTE_SIG_STRENGTH;
    }

    public String getLTE_RSRP() {
        return LTE_RSRP;
    }

    public void setLTE_RSRP(String LTE_RSRP) {
        this.LTE_RSRP = LTE_RSRP;
    }

    public void setLTE_RSRQ(String LTE_RSRQ) {
        this.LTE_RSRQ = LTE_RSRQ;
    }

    public String getLTE_SNR() {
        return LTE_SNR;
    }

    public void setLTE_SNR(String LTE_SNR) {
        this.LTE_SNR = LTE_SNR;
    }

    public void setLTE_CQI(String LTE_CQI) {
        this.LTE_CQI = LTE_CQI;
    }

    public void setLTE_RSSI(String LTE_RSSI) {
        this.LTE_RSSI = LTE_RSSI;
    }
}
