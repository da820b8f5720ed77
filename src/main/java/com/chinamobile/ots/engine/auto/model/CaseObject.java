/*
 * Gathers what the engine needs to run and report one case into a mutable bean: the CaseItem, plan
 * and execution ids, upload and side-report switches, working paths, the side-report objects and
 * the plug-in's capacity names. There is no constructor logic and no validation, so each field is
 * filled through its setter and read back through its getter, and callers own the order in which
 * fields are set. Switches and side-report objects are separate fields, so turning a switch on
 * does not create the matching object, and clear() leaves every value in place.
 */
package com.chinamobile.ots.engine.auto.model;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;

/**
 * One case ready to run: its item, its ids, its settings, the plug-in that runs it, its paths and the side reports that run beside it.
 */
public class CaseObject {
    /**
     * appID and language are free text; no format is enforced.
     */
    private String appID;
    private String language;
    /**
     * May be null until set; the getter returns the same instance, so changes made through it are
     * seen by every holder.
     */
    private CaseItem caseItem;
    private String planID;
    /**
     * Kept as a String, while TaskObject holds its execution id as an int, so callers convert
     * between them.
     */
    private String executeID;
    private String taskName;
    /**
     * A primitive int, so an unset index reads as 0 and cannot be told apart from a real index of
     * 0.
     */
    private int caseIndexID;
    /**
     * The two upload switches are independent booleans, both false by default; nothing here stops
     * both being true.
     */
    private boolean uploadReportAnyNW;
    private boolean uploadReportAuto;
    /**
     * These three switches default to false; each pairs by name with one of the side-report object
     * fields below, but it is never checked against that field here.
     */
    private boolean monitorCase;
    private boolean capturePacket;
    private boolean deviceInfo;
    /**
     * Paths are plain strings stored as given, with no existence check, separator handling or
     * relation enforced between them.
     */
    private String caseReportOutputPath;
    private String caseReportZipPath;
    private String caseTempPath;
    private String caseDataPath;
    private String caseLogPath;
    /**
     * Side-report objects are held by reference and may be null; the getters return that same
     * reference.
     */
    private SystemMonitorExecutor monitorCaseObject;
    private PcapExecuteObject pcapExecuteObject;
    private DevicewriteCsv deviceInfoWriter;
    /**
     * Both names stay null until set and are not checked against each other or against any loaded
     * class.
     */
    private String caseCapacityFileName;
    private String caseCapacityClassName;
    /**
     * The two report paths are named absolute but are stored as given; nothing here makes or
     * checks them absolute.
     */
    private String caseAbstractReportFilePathAbsolute;
    private String caseDetailReportFilePathAbsolute;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public CaseItem getCaseItem() {
        return caseItem;
    }

    public void setCaseItem(CaseItem caseItem) {
        this.caseItem = caseItem;
    }

    public String getPlanID() {
        return planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getExecuteID() {
        return executeID;
    }

    public void setExecuteID(String executeID) {
        this.executeID = executeID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getCaseIndexID() {
        return caseIndexID;
    }

    public void setCaseIndexID(int caseIndexID) {
        this.caseIndexID = caseIndexID;
    }

    public boolean isUploadReportAnyNW() {
        return uploadReportAnyNW;
    }

    public void setUploadReportAnyNW(boolean uploadReportAnyNW) {
        this.uploadReportAnyNW = uploadReportAnyNW;
    }

    public boolean isUploadReportAuto() {
        return uploadReportAuto;
    }

    public void setUploadReportAuto(boolean uploadReportAuto) {
        this.uploadReportAuto = uploadReportAuto;
    }

    public boolean isMonitorCase() {
        return monitorCase;
    }

    public void setMonitorCase(boolean monitorCase) {
        this.monitorCase = monitorCase;
    }

    public boolean isCapturePacket() {
        return capturePacket;
    }

    public void setCapturePacket(boolean capturePacket) {
        this.capturePacket = capturePacket;
    }

    public boolean isDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(boolean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getCaseReportOutputPath() {
        return caseReportOutputPath;
    }

    public void setCaseReportOutputPath(String caseReportOutputPath) {
        this.caseReportOutputPath = caseReportOutputPath;
    }

    public String getCaseReportZipPath() {
        return caseReportZipPath;
    }

    public void setCaseReportZipPath(String caseReportZipPath) {
        this.caseReportZipPath = caseReportZipPath;
    }

    public String getCaseTempPath() {
        return caseTempPath;
    }

    public void setCaseTempPath(String caseTempPath) {
        this.caseTempPath = caseTempPath;
    }

    public String getCaseDataPath() {
        return caseDataPath;
    }

    public void setCaseDataPath(String caseDataPath) {
        this.caseDataPath = caseDataPath;
    }

    public String getCaseLogPath() {
        return caseLogPath;
    }

    public void setCaseLogPath(String caseLogPath) {
        this.caseLogPath = caseLogPath;
    }

    public SystemMonitorExecutor getMonitorCaseObject() {
        return monitorCaseObject;
    }

    public void setMonitorCaseObject(SystemMonitorExecutor monitorCaseObject) {
        this.monitorCaseObject = monitorCaseObject;
    }

    public PcapExecuteObject getPcapExecuteObject() {
        return pcapExecuteObject;
    }

    public void setPcapExecuteObject(PcapExecuteObject pcapExecuteObject) {
        this.pcapExecuteObject = pcapExecuteObject;
    }

    public DevicewriteCsv getDeviceInfoWriter() {
        return deviceInfoWriter;
    }

    public void setDeviceInfoWriter(DevicewriteCsv deviceInfoWriter) {
        this.deviceInfoWriter = deviceInfoWriter;
    }

    public String getCaseCapacityFileName() {
        return caseCapacityFileName;
    }

    public void setCaseCapacityFileName(String caseCapacityFileName) {
        this.caseCapacityFileName = caseCapacityFileName;
    }

    public String getCaseCapacityClassName() {
        return caseCapacityClassName;
    }

    public void setCaseCapacityClassName(String caseCapacityClassName) {
        this.caseCapacityClassName = caseCapacityClassName;
    }

    public String getCaseAbstractReportFilePathAbsolute() {
        return caseAbstractReportFilePathAbsolute;
    }

    public void setCaseAbstractReportFilePathAbsolute(String caseAbstractReportFilePathAbsolute) {
        this.caseAbstractReportFilePathAbsolute = caseAbstractReportFilePathAbsolute;
    }

    public String getCaseDetailReportFilePathAbsolute() {
        return caseDetailReportFilePathAbsolute;
    }

    public void setCaseDetailReportFilePathAbsolute(String caseDetailReportFilePathAbsolute) {
        this.caseDetailReportFilePathAbsolute = caseDetailReportFilePathAbsolute;
    }

    /**
     * Called when the case's run ends. Everything is kept: the executor still reads the report
     * paths and side reports after it.
     */
    public void clear() {
    }
}
