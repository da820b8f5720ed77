package com.chinamobile.ots.util.signalInfo.bean;

/**
 * The same values as percentages, 0 to 100, over the span of the signal bars.
 */
public class GSMSignalPrecentRelative extends GSMSignal {
}
