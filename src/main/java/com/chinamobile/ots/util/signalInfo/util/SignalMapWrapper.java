/*
 * Works on its own copy of a filtered signal array. getNetworkMap splits it into one EnumMap per
 * technology, each handed out as an ISignal lambda. getPercentSignalMap turns each available value
 * into a percentage through Signal.percent. Both build new maps on every call.
 */
package com.chinamobile.ots.util.signalInfo.util;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A filtered signal array by technology, and as percentages of each value's range.
 */
public class SignalMapWrapper {
    private final String[] filteredArray;

    public SignalMapWrapper(String[] filteredArray, TelephonyManager tm) {
        // The copy keeps later writes to the caller's array out of this wrapper.
        this.filteredArray = filteredArray.clone();
    }

    /** CDMA, GSM and LTE, each with its own signals. */
    public Map<NetworkType, ISignal> getNetworkMap() {
        Map<NetworkType, ISignal> networkMap = new EnumMap<NetworkType, ISignal>(NetworkType.class);
        for (NetworkType type : NetworkType.values()) {
            final Map<Signal, String> signals = new EnumMap<Signal, String>(Signal.class);
            for (Signal signal : Signal.values()) {
                if (signal.getNetworkType() == type) {
                    signals.put(signal, filteredArray[signal.ordinal()]);
                }
            }
            networkMap.put(type, () -> signals);
        }
        return networkMap;
    }

    /**
     * Each signal's name with its percentage (see Signal.percent), or "N/A" for a value that is
     * not available.
     */
    public Map<String, String> getPercentSignalMap(boolean relative) {
        Map<String, String> percents = new HashMap<String, String>();
        for (Signal signal : Signal.values()) {
            String value = filteredArray[signal.ordinal()];
            // Every entry must be non-null and either "N/A" or an integer, as SignalArrayWrapper
            // writes them. For GSM_RSSI "-95" with relative set, (-95+107)/18 = 66.7, which gives
            // "67".
            percents.put(signal.name(), value.equals("N/A") ? "N/A" : String.valueOf(signal.percent(Integer.parseInt(value), relative)));
        }
        return percents;
    }
}
