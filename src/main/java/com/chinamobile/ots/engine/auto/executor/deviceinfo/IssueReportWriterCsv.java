/*
 * Reuses DevicewriteCsv's writer thread and changes only what it writes and whom it tells. rows()
 * appends one column per feedback entry to the device-info row, and onWritten reports to an
 * IssueReportListener. rows() reads the feedback map on the writer thread, so call setFeedbackMap
 * before writeCsvFile.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the feedback report: the device-info columns followed by the user's feedback, one
 * column for each key.
 */
public class IssueReportWriterCsv extends DevicewriteCsv {

    public interface IssueReportListener {
        void onIssueReport(String reportPath);
    }

    private IssueReportListener listener;
    /**
     * LinkedHashMap keeps insertion order, which becomes the order of the feedback columns.
     */
    private Map<String, String> feedbackMap = new LinkedHashMap<String, String>();

    public IssueReportWriterCsv(Context context, String reportOutputPath, String languageCode) {
        super(context, reportOutputPath, languageCode);
    }

    public void setListener(IssueReportListener listener) {
        this.listener = listener;
    }

    public void setFeedbackMap(Map<String, String> feedbackMap) {
        // Copies the map, so later changes by the caller do not reach the report. Null gives no
        // feedback columns.
        this.feedbackMap = feedbackMap == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(feedbackMap);
    }

    @Override
    protected String[][] rows() {
        String[][] device = super.rows();
        int n = device[0].length;
        // With the 45 device columns and two feedback entries, both arrays hold 47 cells, and the
        // feedback sits at indexes 45 and 46.
        String[] names = new String[n + feedbackMap.size()];
        String[] values = new String[names.length];
        System.arraycopy(device[0], 0, names, 0, n);
        System.arraycopy(device[1], 0, values, 0, n);
        int i = n;
        for (Map.Entry<String, String> entry : feedbackMap.entrySet()) {
            // Only the feedback keys and values pass through CSVFormatUtil.formatCommaAndQuoToken;
            // the device columns are copied as they are.
            names[i] = com.chinamobile.ots.util.common.CSVFormatUtil.formatCommaAndQuoToken(entry.getKey());
            values[i++] = com.chinamobile.ots.util.common.CSVFormatUtil.formatCommaAndQuoToken(entry.getValue());
        }
        return new String[][] {names, values};
    }

    @Override
    protected void onWritten(String path) {
        if (listener != null) {
            listener.onIssueReport(path);
        }
    }
}
