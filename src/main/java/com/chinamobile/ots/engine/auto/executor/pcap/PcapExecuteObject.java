/*
 * Runs tcpdump through ProcessCommandRunner.runRootCommand on a worker thread, writing to
 * reportDetailFilePath, and stops it with killall. startPcapThread and stopPcapThread work as a
 * pair. Stop measures the time since start, waits for the capture thread, and writes a one-line
 * summary of duration and file size to reportAbstractFilePath.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;

import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.ProcessCommandRunner;

import java.io.File;

/**
 * Captures packets with tcpdump as root into the detail report, and writes a summary row of
 * what was captured. Without root nothing is captured.
 */
public class PcapExecuteObject {
    private final PcapConfiguration configuration;
    private Thread captureThread;
    private long startTime;

    public PcapExecuteObject(Context context, PcapConfiguration configuration) {
        this.configuration = configuration;
    }

    public PcapConfiguration getPcapConfiguration() {
        return configuration;
    }

    public void updatePcapReportFilePath(String detailPath, String summaryPath) {
        configuration.reportDetailFilePath = detailPath;
        configuration.reportAbstractFilePath = summaryPath;
    }

    public void startPcapThread() {
        // Without root, captureThread stays null, so stopPcapThread returns at once and no summary
        // file is written.
        if (!DeviceInfoUtil.checkRoot()) {
            return;
        }
        startTime = System.currentTimeMillis();
        new File(configuration.reportDetailFilePath).getParentFile().mkdirs();
        captureThread = new Thread(() -> ProcessCommandRunner.runRootCommand(
                "tcpdump -i any -w " + configuration.reportDetailFilePath), "pcap");
        captureThread.start();
    }

    public void stopPcapThread() {
        if (captureThread == null) {
            return;
        }
        // Kills every tcpdump process on the device, not only the one started here.
        ProcessCommandRunner.runRootCommand("killall tcpdump");
        try {
            captureThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // For example, a capture stopped 30000 ms after start with a 1048576-byte detail file
        // gives the row 30000,1048576 under the header.
        com.chinamobile.ots.util.common.FileUtils.WriteFile(new File(configuration.reportAbstractFilePath).getParent(),
                new File(configuration.reportAbstractFilePath).getName(), "duration(ms),bytes\r\n"
                        + (System.currentTimeMillis() - startTime) + "," + new File(configuration.reportDetailFilePath).length() + "\r\n", false);
        // Cleared so a second stop does nothing until the next start.
        captureThread = null;
    }
}
