/*
 * Flattens one platform SignalStrength report into strings indexed by Signal ordinal. Every slot
 * starts as "N/A". Each cell of a kind then writes its readings through put, which keeps only
 * values in that Signal's valid range. With several cells of one kind, the last valid value wins.
 */
package com.chinamobile.ots.util.signalInfo.util;

import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.Arrays;

/**
 * One signal-strength report as an array of strings indexed by Signal.ordinal(), a value that
 * is not available or out of its range being "N/A". A 3G (WCDMA) cell gives the GSM values that
 * a GSM cell doesn't.
 */
public class SignalArrayWrapper {
    /**
     * Sized from Signal, so adding a constant grows it.
     */
    private final String[] filteredArray = new String[Signal.values().length];

    public SignalArrayWrapper(SignalStrength signalStrength) {
        Arrays.fill(filteredArray, "N/A");
        for (CellSignalStrengthCdma cdma : signalStrength.getCellSignalStrengths(CellSignalStrengthCdma.class)) {
            put(Signal.CDMA_RSSI, cdma.getCdmaDbm());
            put(Signal.CDMA_ECIO, cdma.getCdmaEcio());
            put(Signal.EVDO_RSSI, cdma.getEvdoDbm());
            put(Signal.EVDO_ECIO, cdma.getEvdoEcio());
            put(Signal.EVDO_SNR, cdma.getEvdoSnr());
        }
        // WCDMA runs before GSM, so a valid GSM_RSSI from a GSM cell replaces a WCDMA one.
        for (CellSignalStrengthWcdma wcdma : signalStrength.getCellSignalStrengths(CellSignalStrengthWcdma.class)) {
            put(Signal.GSM_RSSI, wcdma.getDbm());
            put(Signal.GSM_ECIO, wcdma.getEcNo());
        }
        for (CellSignalStrengthGsm gsm : signalStrength.getCellSignalStrengths(CellSignalStrengthGsm.class)) {
            put(Signal.GSM_SIG_STRENGTH, gsm.getAsuLevel());
            put(Signal.GSM_BIT_ERROR, gsm.getBitErrorRate());
            put(Signal.GSM_RSSI, gsm.getDbm());
        }
        for (CellSignalStrengthLte lte : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
            int rssi = lte.getRssi();
            // UNAVAILABLE is passed on unchanged, because adding 113 to it would overflow; put
            // then rejects it as above 31.
            put(Signal.LTE_SIG_STRENGTH, rssi == CellInfo.UNAVAILABLE ? rssi : (rssi + 113) / 2);
            put(Signal.LTE_RSRP, lte.getRsrp());
            put(Signal.LTE_RSRQ, lte.getRsrq());
            put(Signal.LTE_SNR, lte.getRssnr());
            put(Signal.LTE_CQI, lte.getCqi());
            put(Signal.LTE_RSSI, rssi);
        }
    }

    private void put(Signal signal, int value) {
        if (signal.isValid(value)) {
            filteredArray[signal.ordinal()] = String.valueOf(value);
        }
    }

    public String[] getFilteredArray() {
        // Returns the array itself, not a copy; SignalMapWrapper clones it.
        return filteredArray;
    }
}
