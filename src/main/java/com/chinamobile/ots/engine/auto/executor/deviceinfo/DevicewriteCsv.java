/*
 * Builds on DeviceDetailReport, using its mheader, fillHeader and gb2312Write. writeCsvFile fills
 * the header on a worker thread, writes the rows from rows() as comma-joined lines ending in CRLF,
 * then calls onWritten. Subclasses change the output by overriding rows() and onWritten, as
 * IssueReportWriterCsv does. Callers can wait for the thread with waitForWriterThreadEnd.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the device-info report: a CSV (GB2312) of the header's column names and their values,
 * on a thread of its own; the listener hears its path when it is written.
 */
public class DevicewriteCsv extends DeviceDetailReport {

    public interface DeviceInfoWriterListener {
        void onDeviceInfoWrite(String reportPath);
    }

    private final String reportOutputPath;
    protected final String languageCode;
    private DeviceInfoWriterListener listener;
    /**
     * The last thread started by writeCsvFile. Each call replaces it, so waiting covers only the
     * newest write.
     */
    private Thread writerThread;

    public DevicewriteCsv(Context context, String reportOutputPath, String languageCode) {
        super(context);
        this.reportOutputPath = reportOutputPath;
        this.languageCode = languageCode;
    }

    public void setListener(DeviceInfoWriterListener listener) {
        this.listener = listener;
    }

    public String getReportOutputPath() {
        return reportOutputPath;
    }

    /** The rows to write: the column names, then the values. */
    protected String[][] rows() {
        // Two rows of equal length, because MonitorInfo.values() follows the order of
        // MonitorInfo.NAMES.
        return new String[][] {MonitorInfo.NAMES, mheader.values()};
    }

    protected void onWritten(String path) {
        if (listener != null) {
            listener.onDeviceInfoWrite(path);
        }
    }

    /** Fills the header now and writes the report on a new thread. */
    public void writeCsvFile() {
        // fillHeader runs on the new thread, so the header values are taken when that thread runs,
        // not when writeCsvFile is called.
        writerThread = new Thread(() -> {
            fillHeader(System.currentTimeMillis());
            File file = new File(reportOutputPath);
            // Missing folders are created. An existing file is overwritten, not appended to.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                for (String[] row : rows()) {
                    // Values are joined without quoting, and a null value is written as the text
                    // null.
                    gb2312Write(String.join(",", row) + "\r\n", out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Called even when writing failed, so the listener gets the path whether or not a
            // complete file is there.
            onWritten(reportOutputPath);
        }, "DevicewriteCsv");
        writerThread.start();
    }

    /** Waits at most ms for the writer to end. */
    public void waitForWriterThreadEnd(long ms) {
        // Null until writeCsvFile has run, in which case there is nothing to wait for.
        if (writerThread != null) {
            try {
                // join(0) waits until the thread ends, however long that takes.
                writerThread.join(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void reset() {
        // Starts over from an empty MonitorInfo whose fields are all null.
        mheader = new MonitorInfo();
    }

    /** Each row is written straight to the file, so nothing waits to be flushed. */
    @Override
    public void flush() {
    }
}
