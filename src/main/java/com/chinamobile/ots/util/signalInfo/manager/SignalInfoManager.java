/*
 * Keeps the latest phone signal readings in a process-wide singleton and converts them into CDMA,
 * GSM and LTE beans, in both raw and percent forms. Call init first to obtain the
 * TelephonyManager, then register, which subscribes a SignalListener to signal-strength changes.
 * The listener calls back into setData with a filtered array, which rebuilds the SignalMapWrapper.
 * It can also call setSpecData with an "lte|gsm" string, whose parts override the LTE RSRP and GSM
 * RSSI values. After either call, a SignalTotal is built from all nine getters and passed to the
 * single registered callback.
 */
package com.chinamobile.ots.util.signalInfo.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignal;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignal;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.LTESignal;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.listeners.CoolPadSignalListener;
import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;
import com.chinamobile.ots.util.signalInfo.util.SignalArrayWrapper;
import com.chinamobile.ots.util.signalInfo.util.SignalMapWrapper;

import java.util.Map;

public class SignalInfoManager implements SignalListener.UpdateSignal {
    /**
     * Created once by getInstance and never released.
     */
    static private SignalInfoManager instance = null;

    private Context context = null;
    private TelephonyManager tm = null;
    private SignalListener listener = null;

    /**
     * Null until the first setData call; the getters use it as a snapshot and each setData call
     * replaces it.
     */
    private SignalMapWrapper map = null;
    private SignalChangedCallback callback = null;
    private CoolPadSignalListener coolpadListener = null;

    /**
     * "N/A" means no override. setSpecData sets it, and it then replaces LTE_RSRP in getLTESignal;
     * with no map yet, it is the only LTE value returned.
     */
    private String lteSignal = "N/A";
    /**
     * Works like lteSignal, but for GSM_RSSI in getGSMSignal.
     */
    private String gsmSignal = "N/A";

    private SignalInfoManager() {
    }

    static public SignalInfoManager getInstance() {
        // Only the check and the creation are locked; the return sits outside the block and reads
        // the field after it has been set.
        synchronized (SignalInfoManager.class) {
            if (instance == null) {
                instance = new SignalInfoManager();
            }
        }

        return instance;
    }

    /**
     * Must run before register and before any getter that runs with no map, because those use tm
     * and context.
     */
    public void init(Context context) {
        this.context = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void register() {
        // Each call creates a new listener and keeps only the newest in the field, so unregister
        // stops only that listener.
        listener = new SignalListener(this, context);
        tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void unregister() {

        // Stops updates but keeps map, callback and the override strings, so the getters keep
        // returning the last readings.
        if (tm != null && listener != null)
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Only one callback is held; a later call replaces it, and null stops notifications.
     */
    public void setSignalChandedListener(SignalChangedCallback listener) {
        this.callback = listener;
    }

    public CDMASignal getCDMASignal() {
        CDMASignal data = new CDMASignal();
        Map<Signal, String> valueData;
        // With no map, an empty bean is returned.
        if (map != null) {

            Map<NetworkType, ISignal> networkMap = map.getNetworkMap();
            // Raw values are keyed by the Signal enum; a key missing from the map leaves that bean
            // field null.
            valueData = networkMap.get(NetworkType.CDMA).getSignals();
            if (valueData != null) {
                data.setCDMA_RSSI(valueData.get(Signal.CDMA_RSSI));
                data.setCDMA_ECIO(valueData.get(Signal.CDMA_ECIO));
                data.setEVDO_RSSI(valueData.get(Signal.EVDO_RSSI));
                data.setEVDO_ECIO(valueData.get(Signal.EVDO_ECIO));
                data.setEVDO_SNR(valueData.get(Signal.EVDO_SNR));
            }
        }
        return data;
    }

    public GSMSignal getGSMSignal() {
        GSMSignal data = new GSMSignal();
        Map<Signal, String> valueData;
        if (map == null) {
            // With no map, the result holds only GSM_RSSI. gsmSignal is reset to "N/A" whenever
            // NetworkUtil reports "N/A", and that reset is stored in the field, so it also clears
            // any earlier override.
            if (NetworkUtil.getCurrentInUseNetworkType(context).equals("N/A"))
                gsmSignal = "N/A";
            data.setGSM_RSSI(gsmSignal);
        } else {
            Map<NetworkType, ISignal> networkMap = map.getNetworkMap();
            valueData = networkMap.get(NetworkType.GSM).getSignals();
            if (valueData != null) {
                data.setGSM_SIG_STRENGTH(valueData.get(Signal.GSM_SIG_STRENGTH));
                data.setGSM_BIT_ERROR(valueData.get(Signal.GSM_BIT_ERROR));
                data.setGSM_RSSI(valueData.get(Signal.GSM_RSSI));
                data.setGSM_ECIO(valueData.get(Signal.GSM_ECIO));

                // The override is checked without regard to case; for example, after
                // setSpecData("-95|-70"), GSM_RSSI is "-70" whatever value the map holds.
                if (!gsmSignal.equalsIgnoreCase("N/A"))
                    data.setGSM_RSSI(gsmSignal);

            }
        }
        return data;
    }

    public LTESignal getLTESignal() {
        LTESignal data = new LTESignal();
        Map<Signal, String> valueData;
        if (map == null) {
            // Mirrors getGSMSignal: with no map, only LTE_RSRP is filled, from lteSignal or from a
            // reset to "N/A".
            if (NetworkUtil.getCurrentInUseNetworkType(context).equals("N/A"))
                lteSignal = "N/A";
            data.setLTE_RSRP(lteSignal);
        } else {
            Map<NetworkType, ISignal> networkMap = map.getNetworkMap();
            valueData = networkMap.get(NetworkType.LTE).getSignals();
            if (valueData != null) {
                data.setLTE_SIG_STRENGTH(valueData.get(Signal.LTE_SIG_STRENGTH));
                data.setLTE_RSRP(valueData.get(Signal.LTE_RSRP));
                data.setLTE_RSRQ(valueData.get(Signal.LTE_RSRQ));
                data.setLTE_SNR(valueData.get(Signal.LTE_SNR));
                data.setLTE_CQI(valueData.get(Signal.LTE_CQI));
                data.setLTE_RSSI(valueData.get(Signal.LTE_RSSI));

                // Unlike the GSM check, this comparison is case-sensitive; with "-95|-70",
                // LTE_RSRP becomes "-95".
                if (!lteSignal.equals("N/A"))
                    data.setLTE_RSRP(lteSignal);
            }
        }
        return data;
    }

    public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {

        CDMASignalPrecentRelative signal = new CDMASignalPrecentRelative();

        if (map != null) {

            // true selects the relative percent map and false the strict one. Percent maps are
            // keyed by the enum's name() string, not by the enum itself as in the raw map.
            Map<String, String> precentSignalMapRelative = map.getPercentSignalMap(true);

            if (precentSignalMapRelative != null) {

                signal.setCDMA_RSSI(precentSignalMapRelative.get(Signal.CDMA_RSSI.name()));
                signal.setCDMA_ECIO(precentSignalMapRelative.get(Signal.CDMA_ECIO.name()));
                signal.setEVDO_RSSI(precentSignalMapRelative.get(Signal.EVDO_RSSI.name()));
                signal.setEVDO_ECIO(precentSignalMapRelative.get(Signal.EVDO_ECIO.name()));
                signal.setEVDO_SNR(precentSignalMapRelative.get(Signal.EVDO_SNR.name()));

            }

        }
        return signal;
    }

    /**
     * Same as the relative version, but reads the strict map returned by
     * getPercentSignalMap(false).
     */
    public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {

        CDMASignalPrecentStrict signal = new CDMASignalPrecentStrict();

        if (map != null) {

            Map<String, String> precentSignalMapStrict = map.getPercentSignalMap(false);

            if (precentSignalMapStrict != null) {

                signal.setCDMA_RSSI(precentSignalMapStrict.get(Signal.CDMA_RSSI.name()));
                signal.setCDMA_ECIO(precentSignalMapStrict.get(Signal.CDMA_ECIO.name()));
                signal.setEVDO_RSSI(precentSignalMapStrict.get(Signal.EVDO_RSSI.name()));
                signal.setEVDO_ECIO(precentSignalMapStrict.get(Signal.EVDO_ECIO.name()));
                signal.setEVDO_SNR(precentSignalMapStrict.get(Signal.EVDO_SNR.name()));

            }

        }
        return signal;
    }

    /**
     * Each percent getter requests its own map from the wrapper; the CDMA, GSM and LTE beans take
     * their own keys from it.
     */
    public GSMSignalPrecentRelative getGSMSignalPrecentRelative() {
        GSMSignalPrecentRelative signal = new GSMSignalPrecentRelative();
        if (map != null) {
            Map<String, String> precentSignalMapRelative = map.getPercentSignalMap(true);
            if (precentSignalMapRelative != null) {
                signal.setGSM_SIG_STRENGTH(precentSignalMapRelative.get(Signal.GSM_SIG_STRENGTH.name()));
                signal.setGSM_BIT_ERROR(precentSignalMapRelative.get(Signal.GSM_BIT_ERROR.name()));
                signal.setGSM_RSSI(precentSignalMapRelative.get(Signal.GSM_RSSI.name()));
                signal.setGSM_ECIO(precentSignalMapRelative.get(Signal.GSM_ECIO.name()));
            }
        }
        return signal;
    }

    public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
        GSMSignalPrecentStrict signal = new GSMSignalPrecentStrict();
        if (map != null) {
            Map<String, String> precentSignalMapStrict = map.getPercentSignalMap(false);

            if (precentSignalMapStrict != null) {
                signal.setGSM_SIG_STRENGTH(precentSignalMapStrict.get(Signal.GSM_SIG_STRENGTH.name()));
                signal.setGSM_BIT_ERROR(precentSignalMapStrict.get(Signal.GSM_BIT_ERROR.name()));
                signal.setGSM_RSSI(precentSignalMapStrict.get(Signal.GSM_RSSI.name()));
                signal.setGSM_ECIO(precentSignalMapStrict.get(Signal.GSM_ECIO.name()));
            }
        }
        return signal;
    }

    /**
     * Unlike getLTESignal, neither percent form applies the lteSignal override.
     */
    public LTESignalPrecentRelative getLTESignalPrecentRelative() {

        LTESignalPrecentRelative signal = new LTESignalPrecentRelative();

        if (map != null) {

            Map<String, String> precentSignalMapRelative = map.getPercentSignalMap(true);

            if (precentSignalMapRelative != null) {
                signal.setLTE_SIG_STRENGTH(precentSignalMapRelative.get(Signal.LTE_SIG_STRENGTH.name()));
                signal.setLTE_RSRP(precentSignalMapRelative.get(Signal.LTE_RSRP.name()));
                signal.setLTE_RSRQ(precentSignalMapRelative.get(Signal.LTE_RSRQ.name()));
                signal.setLTE_SNR(precentSignalMapRelative.get(Signal.LTE_SNR.name()));
                signal.setLTE_CQI(precentSignalMapRelative.get(Signal.LTE_CQI.name()));
                signal.setLTE_RSSI(precentSignalMapRelative.get(Signal.LTE_RSSI.name()));

            }

        }
        return signal;
    }

    public LTESignalPrecentStrict getLTESignalPrecentStrict() {
        LTESignalPrecentStrict signal = new LTESignalPrecentStrict();

        if (map != null) {

            Map<String, String> precentSignalMapStrict = map.getPercentSignalMap(false);

            if (precentSignalMapStrict != null) {
                signal.setLTE_SIG_STRENGTH(precentSignalMapStrict.get(Signal.LTE_SIG_STRENGTH.name()));
                signal.setLTE_RSRP(precentSignalMapStrict.get(Signal.LTE_RSRP.name()));
                signal.setLTE_RSRQ(precentSignalMapStrict.get(Signal.LTE_RSRQ.name()));
                signal.setLTE_SNR(precentSignalMapStrict.get(Signal.LTE_SNR.name()));
                signal.setLTE_CQI(precentSignalMapStrict.get(Signal.LTE_CQI.name()));
                signal.setLTE_RSSI(precentSignalMapStrict.get(Signal.LTE_RSSI.name()));

            }

        }
        return signal;
    }

    /**
     * Called from SignalListener through UpdateSignal. A null array is ignored and keeps the
     * previous map.
     */
    @Override
    public void setData(SignalArrayWrapper signalStrength) {

        if (signalStrength != null) {

            // update map
            map = new SignalMapWrapper(signalStrength.getFilteredArray(), tm);

            // return signalStrength info to callback
            if (callback != null) {
                // The bean is assembled only when a callback is set. The getters run after map is
                // replaced, so every part reflects the same snapshot plus the current override
                // strings.
                SignalTotal info = new SignalTotal();
                info.setCDMASignal(getCDMASignal());
                info.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
                info.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

                info.setGSMSignal(getGSMSignal());
                info.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
                info.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

                info.setLTESignal(getLTESignal());
                info.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
                info.setLTESignalPrecentStrict(getLTESignalPrecentStrict());
                this.callback.onSignalChanged(info);
            }
        }


    }

    /**
     * Also called from SignalListener; it changes only the override strings and leaves map as it
     * is.
     */
    @Override
    public void setSpecData(String data) {

        String d[];
        // Null or empty input is ignored and leaves both overrides unchanged.
        if (data != null && !data.equals("")) {

            // data is "lte|gsm"
            d = data.split("\\|");
            lteSignal = d[0];
            gsmSignal = d[1];

            // Builds the same SignalTotal as setData. If map is still null, the GSM and LTE beans
            // carry only the override values.
            if (callback != null) {
                SignalTotal info = new SignalTotal();
                info.setCDMASignal(getCDMASignal());
                info.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
                info.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

                info.setGSMSignal(getGSMSignal());
                info.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
                info.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

                info.setLTESignal(getLTESignal());
                info.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
                info.setLTESignalPrecentStrict(getLTESignalPrecentStrict());
                this.callback.onSignalChanged(info);
            }
        }
    }

}
