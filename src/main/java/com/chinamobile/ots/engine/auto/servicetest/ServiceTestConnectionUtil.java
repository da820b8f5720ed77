/*
 * Starts and stops local recorders for one case: packet capture, system monitoring, and
 * device-info and issue-report CSV writers. Their file names follow planID_caseID_executeID-time
 * plus a type suffix. Each do method builds a configuration or writer, keeps it in a field and
 * starts it, and the matching stop and path getters read that field, doing nothing or returning ""
 * if it was never set. getAllReportPath gathers the non-empty capture, monitor and device-info
 * paths, and stopAll stops all four. Output locations rest on the reportPath and reportCreateTime
 * given to the constructor.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapConfiguration;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceTestConnectionUtil {
    private Context context = null;

    /**
     * Defaults to planID; the four-argument constructor replaces it, and if it is empty each do
     * method substitutes its own default ID.
     */
    private String caseID = planID;
    private String reportCreateTime;
    /**
     * planID and executeID are the fixed first and third segments of every output file name.
     */
    private static final String planID = "00000000";
    private static final String executeID = "0";

    private PcapExecuteObject pcapExecuteObject;
    private SystemMonitorExecutor monitorCaseObject;
    private DevicewriteCsv deviceInfoWriter;
    private IssueReportWriterCsv issueReportWriter;

    private String reportPath;
    /**
     * Zip output directory for the monitor, resolved once here; doPacap resolves its own local
     * copy.
     */
    private String local_task_execute_path;

    public ServiceTestConnectionUtil(Context context, String logPath, String reportCreateTime) {
        super();

        this.context = context;
        this.reportCreateTime = reportCreateTime;

        this.local_task_execute_path = OTSDirManager
                .getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);

        this.reportPath = logPath;
        this.caseID = planID;
    }

    public ServiceTestConnectionUtil(Context context, String logPath, String reportCreateTime,
            String caseID) {
        this(context, logPath, reportCreateTime);
        this.caseID = caseID;
    }

    public void doPacap() {
        // Without root nothing starts, so pcapExecuteObject stays null and getPcapReportPath
        // returns "".
        if (DeviceInfoUtil.checkRoot()) {
            String cid = caseID;
            // Unlike the other do methods, ".000" is not appended here: caseID "02100" gives
            // "00000000_02100_0-" plus time plus ".pcap".
            if (TextUtils.isEmpty(cid)) {
                cid = "09003.000";
            }

            String local_task_execute_path = OTSDirManager
                    .getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
            // Capture reports go to a fixed OTSDirManager directory rather than reportPath.
            String pcapDir = OTSDirManager
                    .getFullPath(OTSDirManager.OTS_FETION_REPORT_MANUAL);
            String capturePacketReportOutputFileName_withoutSuffix = planID + "_" + cid + "_"
                    + executeID + "-" + reportCreateTime + ".pcap";
            PcapConfiguration pcapConfiguration = new PcapConfiguration();
            pcapConfiguration.reportDetailFilePath = pcapDir + File.separator
                    + capturePacketReportOutputFileName_withoutSuffix + ".pcap.detail.csv";// 设置当前包的详细路径
            pcapConfiguration.reportAbstractFilePath = pcapDir + File.separator
                    + capturePacketReportOutputFileName_withoutSuffix + ".pcap.summary.csv";// 设置当前包的摘要路径
            pcapConfiguration.reportZipDirPath = local_task_execute_path
                    + File.separator;// 设置当前输出压缩包的路径
            pcapConfiguration.setManual(true);
            pcapConfiguration.setStopType("1");
            pcapConfiguration.setTaskTime("3600");
            pcapConfiguration.setTimeOut("30");
            pcapExecuteObject = new PcapExecuteObject(context, pcapConfiguration);
            pcapExecuteObject.startPcapThread();

        }
    }

    public void stopPacap() {
        if (pcapExecuteObject != null) {
            pcapExecuteObject.stopPcapThread();
        }
    }

    public void doMonitor(String language, String monitorType) {
        String cid = caseID;
        if (TextUtils.isEmpty(cid)) {
            cid = "09002.000";
        }
        // "02100" becomes "02100.000", while "09002.000" already has a dot and stays as it is.
        if (!cid.contains(".")) {
            cid += ".000";
        }
        // With caseID "02100" the name is "00000000_02100.000_0-" plus reportCreateTime plus
        // ".monitor.csv".
        String monitorReportOutputFileName = planID + "_" + cid + "_"
                + executeID + "-" + reportCreateTime + ".monitor.csv";
        SystemMonitorConf monitorConfiguration = new SystemMonitorConf();
        monitorConfiguration.reportFilePath = reportPath + File.separator
                + monitorReportOutputFileName;// 設置當前包的詳細路徑
        monitorConfiguration.reportZipDirPath = local_task_execute_path
                + File.separator;// 設置當前輸出壓縮包的路徑
        monitorConfiguration.recordInterval = 30;
        monitorConfiguration.writeReportInterval = 2;
        monitorConfiguration.isconsum = true;
        monitorConfiguration.isdischarge = true;
        monitorConfiguration.isvillage = true;
        // A null or empty language falls back to "en"; doDeviceInfo and doIssueReportInfo do the
        // same.
        monitorConfiguration.languageCode = (language == null || language.equals("")) ? "en"
                : language;

        // Each call replaces the stored executor, so stopMonitor and getMonitorReportPath only
        // reach the latest one.
        monitorCaseObject = new SystemMonitorExecutor(context, monitorConfiguration,monitorType);
        monitorCaseObject.startMonitorThread();
    }

    public void stopMonitor() {
        if (monitorCaseObject != null) {
            monitorCaseObject.stopMonitorThread();
        }
    }

    public void doDeviceInfo(String languageCode, DevicewriteCsv.DeviceInfoWriterListener listener) {
        String cid = caseID;
        if (TextUtils.isEmpty(cid)) {
            cid = "09001.000";
        }
        if (!cid.contains(".")) {
            cid += ".000";
        }
        String deviceInfoOutputFileName = planID + "_" + cid + "_"
                + executeID + "-" + reportCreateTime + ".deviceinfo.csv";
        String deviceInfoOutputFilePath = reportPath + File.separator
                + deviceInfoOutputFileName;// 設置當前包的詳細路徑
        deviceInfoWriter = new DevicewriteCsv(context, deviceInfoOutputFilePath,
                (languageCode == null || languageCode.equals("")) ? "en"
                        : languageCode);

        // The listener is passed on as given; ServiceTestConnection passes null.
        deviceInfoWriter.setListener(listener);
        deviceInfoWriter.writeCsvFile();
    }

    public void stopDeviceInfo() {
        if (deviceInfoWriter != null) {
            // Blocks on the writer thread with a bound of 10000 rather than stopping it.
            deviceInfoWriter.waitForWriterThreadEnd(10000);
        }
    }

    public void doIssueReportInfo(String languageCode, Map<String, String> feedback, IssueReportWriterCsv.IssueReportListener listener) {
        String cid = caseID;
        if (TextUtils.isEmpty(cid)) {
            cid = "09004.000";
        }
        if (!cid.contains(".")) {
            cid += ".000";
        }
        // A fresh timestamp is taken here instead of reportCreateTime, so feedback files from one
        // run differ in time from the other reports.
        String feedbackReportCreateTime = DateFormater.format4(System.currentTimeMillis());
        String deviceInfoOutputFileName = planID + "_" + cid + "_"
                + executeID + "-" + feedbackReportCreateTime + ".feedback.csv";
        String deviceInfoOutputFilePath = reportPath + File.separator
                + deviceInfoOutputFileName;// 設置當前包的詳細路徑
        issueReportWriter = new IssueReportWriterCsv(context, deviceInfoOutputFilePath,
                (languageCode == null || languageCode.equals("")) ? "en"
                        : languageCode);

        issueReportWriter.setListener(listener);
        issueReportWriter.setFeedbackMap(feedback);
        issueReportWriter.writeCsvFile();
    }

    public void stopIssueReport() {
        if (issueReportWriter != null) {
            issueReportWriter.waitForWriterThreadEnd(10000);
        }
    }


    /**
     * Returns "" when doIssueReportInfo has not run.
     */
    public String getIssueReportPath() {
        String report = "";
        if (issueReportWriter != null) {
            report = issueReportWriter.getReportOutputPath();
        }

        return report;
    }

    public String getPcapReportPath() {
        String report = "";
        if (pcapExecuteObject != null) {
            report = pcapExecuteObject.getPcapConfiguration().reportDetailFilePath;
        }
        return report;
    }

    public String getMonitorReportPath() {
        String report = "";
        if (monitorCaseObject != null) {
            report = monitorCaseObject.getMonitorConfiguration().reportFilePath;
        }
        return report;
    }

    /**
     * The issue report is left out; paths come in the order capture, monitor, device info, and
     * empty ones are skipped.
     */
    public List<String> getAllReportPath() {
        String pcap = getPcapReportPath();
        String monitor = getMonitorReportPath();
        String deviceInfo = getDeviceInfoReportPath();
        List<String> res = new ArrayList<String>();
        if (!pcap.equals("")) {
            res.add(pcap);
        }
        if (!monitor.equals("")) {
            res.add(monitor);
        }
        if (!deviceInfo.equals("")) {
            res.add(deviceInfo);
        }
        return res;
    }

    public String getDeviceInfoReportPath() {
        String report = "";
        if (deviceInfoWriter != null) {
            report = deviceInfoWriter.getReportOutputPath();
        }
        return report;
    }

    /**
     * Capture and monitor are stopped first, then the two CSV writers are waited on, each with its
     * own bound.
     */
    public void stopAll() {
        stopPacap();
        stopMonitor();
        stopDeviceInfo();
        stopIssueReport();
    }

}
