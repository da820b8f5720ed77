package com.chinamobile.ots.util.signalInfo.bean;

/**
 * The same values as percentages, 0 to 100, over the valid range.
 */
public class LTESignalPrecentStrict extends LTESignal {
}
