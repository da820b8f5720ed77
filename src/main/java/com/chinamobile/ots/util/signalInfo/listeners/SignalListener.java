/*
 * Turns each signal-strength report into a SignalArrayWrapper and passes it to the receiver. The
 * main executor handed to the super constructor makes the platform run the callback on the main
 * thread. Null reports are dropped.
 */
package com.chinamobile.ots.util.signalInfo.listeners;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.chinamobile.ots.util.signalInfo.util.SignalArrayWrapper;

/**
 * Hands each signal-strength report of the radio to its receiver, on the main thread (it may be
 * made on a thread without a Looper).
 */
public class SignalListener extends PhoneStateListener {

    /** Receives the signal reports. */
    public interface UpdateSignal {
        void setData(SignalArrayWrapper signalStrength);

        /** Vendor values as "lte|gsm". */
        void setSpecData(String data);
    }

    private final UpdateSignal receiver;

    public SignalListener(UpdateSignal receiver, Context context) {
        super(context.getMainExecutor());
        this.receiver = receiver;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength != null) {
            // Each report gets a new wrapper, so the receiver may keep an earlier one without it
            // changing.
            receiver.setData(new SignalArrayWrapper(signalStrength));
        }
    }
}
