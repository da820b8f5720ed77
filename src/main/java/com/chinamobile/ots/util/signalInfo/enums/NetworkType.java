/*
 * Groups the Signal constants; SignalMapWrapper builds one signal map for each constant here.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * The radio technologies whose signal is read.
 */
public enum NetworkType {
    CDMA, GSM, LTE
}
