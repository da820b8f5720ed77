/*
 * Lists every reading with its technology and two inclusive ranges. The valid range is what
 * SignalArrayWrapper uses to turn out-of-range values into "N/A"; the bar span is used for
 * relative percentages. Declaration order matters, because ordinal() indexes the signal arrays.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * The signal values read from the radio, each with its technology, its valid range (a value
 * outside it is not available) and the span that the phone's signal bars cover.
 */
public enum Signal {
    CDMA_RSSI(NetworkType.CDMA, -120, -40, -100, -75),
    CDMA_ECIO(NetworkType.CDMA, -160, 0, -150, -90),
    EVDO_RSSI(NetworkType.CDMA, -120, -40, -105, -65),
    EVDO_ECIO(NetworkType.CDMA, -160, 0, -150, -90),
    EVDO_SNR(NetworkType.CDMA, 0, 8, 1, 7),
    GSM_SIG_STRENGTH(NetworkType.GSM, 0, 31, 2, 12),
    GSM_BIT_ERROR(NetworkType.GSM, 0, 7, 0, 7),
    GSM_RSSI(NetworkType.GSM, -113, -51, -107, -89),
    GSM_ECIO(NetworkType.GSM, -24, 1, -24, 1),
    LTE_SIG_STRENGTH(NetworkType.LTE, 0, 31, 0, 31),
    LTE_RSRP(NetworkType.LTE, -140, -43, -128, -98),
    LTE_RSRQ(NetworkType.LTE, -34, 3, -20, -3),
    LTE_SNR(NetworkType.LTE, -20, 30, -20, 30),
    LTE_CQI(NetworkType.LTE, 0, 15, 0, 15),
    LTE_RSSI(NetworkType.LTE, -113, -51, -113, -51);

    private final NetworkType networkType;
    private final int min, max, barMin, barMax;

    Signal(NetworkType networkType, int min, int max, int barMin, int barMax) {
        this.networkType = networkType;
        this.min = min;
        this.max = max;
        this.barMin = barMin;
        this.barMax = barMax;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * Both ends count as valid.
     */
    public boolean isValid(int value) {
        return value >= min && value <= max;
    }

    /**
     * Where the value stands in its range, 0 to 100: over the valid range when strict, over the
     * signal bars' span (clamped) when relative.
     */
    public int percent(int value, boolean relative) {
        int low = relative ? barMin : min;
        int high = relative ? barMax : max;
        int clamped = Math.max(low, Math.min(high, value));
        // Both modes clamp first, so the result stays within 0 to 100. For LTE_RSRP at -110,
        // relative gives (-110+128)/30 = 60, and strict gives (-110+140)/97 ≈ 30.9, rounded to 31.
        // At -90, relative clamps to -98 and gives 100.
        return Math.round(100f * (clamped - low) / (high - low));
    }
}
