/*
 * Groups nine beans per snapshot, three per technology: raw readings, percentages over the bar
 * span and percentages over the valid range. It has only setters, so it is filled piece by piece,
 * and any part never set stays null.
 */
package com.chinamobile.ots.util.signalInfo.manager;

import com.chinamobile.ots.util.signalInfo.bean.CDMASignal;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignal;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.LTESignal;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentStrict;

/**
 * One snapshot of all signal values: raw, and as strict and relative percentages.
 */
public class SignalTotal {
    private CDMASignal cdmaSignal;
    /**
     * Relative means percentages over the bar span (Signal.percent with relative true); strict
     * means percentages over the valid range.
     */
    private CDMASignalPrecentRelative cdmaSignalPrecentRelative;
    private CDMASignalPrecentStrict cdmaSignalPrecentStrict;
    private GSMSignal gsmSignal;
    private GSMSignalPrecentRelative gsmSignalPrecentRelative;
    private GSMSignalPrecentStrict gsmSignalPrecentStrict;
    /**
     * The percent setters accept only their own subclass, while the raw setters accept any bean of
     * the technology, subclasses included.
     */
    private LTESignal lteSignal;
    private LTESignalPrecentRelative lteSignalPrecentRelative;
    private LTESignalPrecentStrict lteSignalPrecentStrict;

    /**
     * Stores the reference as given, so later changes to the bean show here.
     */
    public void setCDMASignal(CDMASignal cdmaSignal) {
        this.cdmaSignal = cdmaSignal;
    }

    public void setCDMASignalPrecentRelative(CDMASignalPrecentRelative cdmaSignalPrecentRelative) {
        this.cdmaSignalPrecentRelative = cdmaSignalPrecentRelative;
    }

    public void setCDMASignalPrecentStrict(CDMASignalPrecentStrict cdmaSignalPrecentStrict) {
        this.cdmaSignalPrecentStrict = cdmaSignalPrecentStrict;
    }

    public void setGSMSignal(GSMSignal gsmSignal) {
        this.gsmSignal = gsmSignal;
    }

    public void setGSMSignalPrecentRelativel(GSMSignalPrecentRelative gsmSignalPrecentRelative) {
        this.gsmSignalPrecentRelative = gsmSignalPrecentRelative;
    }

    public void setGSMSignalPrecentStrict(GSMSignalPrecentStrict gsmSignalPrecentStrict) {
        this.gsmSignalPrecentStrict = gsmSignalPrecentStrict;
    }

    public void setLTESignal(LTESignal lteSignal) {
        this.lteSignal = lteSignal;
    }

    public void setLTESignalPrecentRelative(LTESignalPrecentRelative lteSignalPrecentRelative) {
        this.lteSignalPrecentRelative = lteSignalPrecentRelative;
    }

    public void setLTESignalPrecentStrict(LTESignalPrecentStrict lteSignalPrecentStrict) {
        this.lteSignalPrecentStrict = lteSignalPrecentStrict;
    }
}
