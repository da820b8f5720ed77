/*
 * Holds five CDMA and EVDO readings as text for one snapshot. Each starts as "N/A" until its
 * setter runs, and setters accept any string. The Precent subclasses add no fields and use these
 * same setters for percentages.
 */
package com.chinamobile.ots.util.signalInfo.bean;

/**
 * CDMA signal values: CDMA and EVDO RSSI in dBm, Ec/Io in dB x 10, EVDO SNR. "N/A" where not available.
 */
public class CDMASignal {
    private String CDMA_RSSI = "N/A";
    private String CDMA_ECIO = "N/A";
    private String EVDO_RSSI = "N/A";
    private String EVDO_ECIO = "N/A";
    private String EVDO_SNR = "N/A";

    public String getCDMA_RSSI() {
        return CDMA_RSSI;
    }

    public void setCDMA_RSSI(String CDMA_RSSI) {
        this.CDMA_RSSI = CDMA_RSSI;
    }

    public void setCDMA_ECIO(String CDMA_ECIO) {
        this.CDMA_ECIO = CDMA_ECIO;
    }

    public void setEVDO_RSSI(String EVDO_RSSI) {
        this.EVDO_RSSI = EVDO_RSSI;
    }

    public void setEVDO_ECIO(String EVDO_ECIO) {
        this.EVDO_ECIO = EVDO_ECIO;
    }

    public void setEVDO_SNR(String EVDO_SNR) {
        this.EVDO_SNR = EVDO_SNR;
    }
}
