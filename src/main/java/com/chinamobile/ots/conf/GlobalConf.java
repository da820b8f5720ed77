/*
 * The settings are public static fields in nested classes, each starting at the default shown. Any
 * code may read or overwrite them directly, with no getter, setter or synchronization in between.
 */
package com.chinamobile.ots.conf;

/**
 * The library's settings. The stand-alone start reads them from its preferences; the library
 * start sets some of them.
 */
public class GlobalConf {
    /** 0 and 1 point the CTP server at the fixed test or public servers; another value keeps SagaUrl's. */
    public static int DebugCTPType = 2;
    /** Capability plug-ins come from the assets (else from the capacity folder, when signed as this app). */
    public static boolean isUseInnerCapacity = true;
    public static boolean isUseDefaultCTPServers = true;

    /**
     * These are defaults for the general test options. CaseExecutorConf keeps its own fields for
     * the upload, monitor and packet-capture flags with the same starting values, and setting one
     * set does not change the other.
     */
    public static class BasicConfiguration {
        public static boolean isUploadReportAuto = true;
        public static boolean isUploadAnyNetwork = true;
        public static boolean isMonitorWhenTesting = false;
        public static boolean isCapturePacketWhenTesting = false;
        public static boolean isAutoStartAppWhenBooting_value = false;
        public static boolean isAutoStartTestWhenBooting_value = true;
        public static int showRateOfProgress = 80;
        public static String selfphonenumber = "";
        public static String targetphonenumber = "";
    }

    public static class PrivateConfiguration {
        /**
         * This has the same starting value as isUseDefaultCTPServers but is a separate field.
         */
        public static boolean isUseDefaultSpeedtestServers = true;
        /** The account that the case sync sends; the stand-alone start reads it from its preferences. */
        public static String syncCaseUser = "admin";
        /**
         * This is sent together with syncCaseUser and, like it, starts at a fixed default until
         * overwritten.
         */
        public static String syncCasePassword = "password";
    }
}
