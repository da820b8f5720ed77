/*
 * This is one shared instance whose fields are volatile, so a value set on one thread is seen by
 * any runner thread that reads it later. Each field starts at the default shown.
 */
package com.chinamobile.ots.engine.auto.conf;

import android.content.Context;

/**
 * How cases run: what runs beside them (system monitor, packet capture, device info), how
 * reports are uploaded and recorded, and how the progress screen ends.
 */
public class CaseExecutorConf {
    private static final CaseExecutorConf instance = new CaseExecutorConf();

    /**
     * Defaults here match those of GlobalConf.BasicConfiguration, but the fields are separate, and
     * nothing here copies from it.
     */
    private volatile boolean monitorWhenTesting = false;
    private volatile boolean uploadAnyNetwork = true;
    private volatile boolean uploadReportAuto = true;
    private volatile boolean capturePacketWhenTesting = false;
    private volatile boolean deviceInfoWhenTesting = false;
    private volatile boolean recordToDB = false;
    /**
     * There is a getter but no setter, so this always reads true.
     */
    private volatile boolean closeWhenFinish = true;
    /** Seconds the progress screen stays after a run. */
    private volatile int uiStayTime = 3;

    public static CaseExecutorConf getInstance() {
        return instance;
    }

    /**
     * The context is ignored and this instance is returned, so getInstance().init(ctx) is the same
     * object as getInstance().
     */
    public CaseExecutorConf init(Context context) {
        return this;
    }

    public boolean isMonitorWhenTesting() {
        return monitorWhenTesting;
    }

    public void setMonitorWhenTesting(boolean monitorWhenTesting) {
        this.monitorWhenTesting = monitorWhenTesting;
    }

    public boolean isUploadAnyNetwork() {
        return uploadAnyNetwork;
    }

    public void setUploadAnyNetwork(boolean uploadAnyNetwork) {
        this.uploadAnyNetwork = uploadAnyNetwork;
    }

    public boolean isUploadReportAuto() {
        return uploadReportAuto;
    }

    public void setUploadReportAuto(boolean uploadReportAuto) {
        this.uploadReportAuto = uploadReportAuto;
    }

    public boolean isCapturePacketWhenTesting() {
        return capturePacketWhenTesting;
    }

    public void setCapturePacketWhenTesting(boolean capturePacketWhenTesting) {
        this.capturePacketWhenTesting = capturePacketWhenTesting;
    }

    public boolean isDeviceInfoWhenTesting() {
        return deviceInfoWhenTesting;
    }

    public void setDeviceInfoWhenTesting(boolean deviceInfoWhenTesting) {
        this.deviceInfoWhenTesting = deviceInfoWhenTesting;
    }

    public boolean isRecordToDB() {
        return recordToDB;
    }

    public void setRecordToDB(boolean recordToDB) {
        this.recordToDB = recordToDB;
    }

    public boolean isCloseWhenFinish() {
        return closeWhenFinish;
    }

    public int getUiStayTime() {
        return uiStayTime;
    }
}
