/*
 * Holds four GSM readings as text for one snapshot. Each stays "N/A" until its setter runs, and
 * only GSM_RSSI can be read back through a getter. The Precent subclasses reuse these fields for
 * percentages.
 */
package com.chinamobile.ots.util.signalInfo.bean;

/**
 * GSM (and 3G) signal values: strength in ASU, bit error rate, RSSI in dBm, Ec/No in dB. "N/A" where not available.
 */
public class GSMSignal {
    private String GSM_SIG_STRENGTH = "N/A";
    private String GSM_BIT_ERROR = "N/A";
    private String GSM_RSSI = "N/A";
    private String GSM_ECIO = "N/A";

    public void setGSM_SIG_STRENGTH(String GSM_SIG_STRENGTH) {
        this.GSM_SIG_STRENGTH = GSM_SIG_STRENGTH;
    }

    public void setGSM_BIT_ERROR(String GSM_BIT_ERROR) {
        this.GSM_BIT_ERROR = GSM_BIT_ERROR;
    }

    public String getGSM_RSSI() {
        return GSM_RSSI;
    }

    public void setGSM_RSSI(String GSM_RSSI) {
        this.GSM_RSSI = GSM_RSSI;
    }

    public void setGSM_ECIO(String GSM_ECIO) {
        this.GSM_ECIO = GSM_ECIO;
    }
}
