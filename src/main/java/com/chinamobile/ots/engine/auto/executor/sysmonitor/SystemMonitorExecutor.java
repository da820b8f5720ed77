/*
 * startMonitorThread parses the watched packages, records the baseline total traffic, and starts
 * run() on a new thread. run writes a header, then loops: it builds one CSV row per sample into
 * pending and appends the rows to reportFilePath in batches. stopMonitorThread clears the volatile
 * running flag and interrupts the sleep, so the loop ends and writes what is left. items and the
 * baseline are set before the thread starts and are then read only by that thread; pending is used
 * only by that thread.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.BatteryManager;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.CPUUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.DateFormater;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples the device every recordInterval seconds on a thread of its own (at once, then at each
 * interval) and writes the samples as CSV rows (GB2312) to the report, every writeReportInterval
 * samples and when it stops.
 */
public class SystemMonitorExecutor implements Runnable {
    private final Context context;
    private SystemMonitorConf conf;
    /**
     * Used here only in the thread name; the two-argument constructor passes "04001".
     */
    private final String monitorType;
    /**
     * Rows sampled but not yet written; every writePending empties it.
     */
    private final List<String> pending = new ArrayList<String>();
    /**
     * Pairs of display name and package name, in jsonParam order.
     */
    private final List<String[]> items = new ArrayList<String[]>();
    private Thread thread;
    private volatile boolean running;
    /**
     * Total device bytes at start; the samples report traffic since then.
     */
    private long startRx, startTx;

    public SystemMonitorExecutor(Context context, SystemMonitorConf conf) {
        this(context, conf, "04001");
    }

    public SystemMonitorExecutor(Context context, SystemMonitorConf conf, String monitorType) {
        this.context = context.getApplicationContext();
        this.conf = conf;
        this.monitorType = monitorType;
    }

    public SystemMonitorConf getMonitorConfiguration() {
        return conf;
    }

    public void updateMonitorReportFilePath(String path) {
        conf.reportFilePath = path;
    }

    public synchronized void startMonitorThread() {
        // A second start while running is ignored, so the items and the traffic baseline are not
        // reset.
        if (running) {
            return;
        }
        items.clear();
        if (conf.isitemconsum && conf.jsonParam != null) {
            try {
                JSONArray array = new JSONArray(conf.jsonParam);
                for (int i = 0; i < array.length(); i++) {
                    // optString gives an empty string when a key is missing, so such an item still
                    // gets its two columns.
                    items.add(new String[] {array.getJSONObject(i).optString("monitorConsumeName"),
                            array.getJSONObject(i).optString("monitorConsumePackageName")});
                }
            } catch (JSONException e) {
                // Items parsed before a bad entry are kept; the rest are dropped.
                e.printStackTrace();
            }
        }
        // TrafficStats returns a negative value when it cannot count, and max clamps that to 0.
        startRx = Math.max(0, TrafficStats.getTotalRxBytes());
        startTx = Math.max(0, TrafficStats.getTotalTxBytes());
        // Set before the thread starts, so the loop in run() does not end on its first check.
        running = true;
        thread = new Thread(this, "SystemMonitor-" + monitorType);
        thread.start();
    }

    /** Stops sampling and returns once the last samples are written. */
    public void stopMonitorThread() {
        // Takes the thread out of the field under the lock, then waits outside the lock, so
        // startMonitorThread is not blocked while the old thread finishes.
        Thread running;
        synchronized (this) {
            this.running = false;
            running = thread;
            thread = null;
        }
        if (running != null) {
            // The interrupt wakes the sleep in run(), which then breaks out and writes the pending
            // rows.
            running.interrupt();
            try {
                // Waits at most 5 s; after that, this returns even if the last rows are still
                // being written.
                running.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        // The file is opened for appending, so each start adds another header line to an existing
        // report.
        write(header());
        while (running) {
            pending.add(sample());
            // With writeReportInterval 2, rows are written after every second sample; 0 or less
            // means after every sample.
            if (pending.size() >= Math.max(1, conf.writeReportInterval)) {
                writePending();
            }
            try {
                // recordInterval 10 sleeps 10000 ms; 0 or less sleeps 1 s.
                Thread.sleep(Math.max(1, conf.recordInterval) * 1000L);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, even while running is still true.
                break;
            }
        }
        // Writes the rows gathered since the last batch, so stopping does not lose them.
        writePending();
    }

    private String header() {
        // The column names come from the same flags and items as sample(), so the header and the
        // rows line up.
        boolean zh = "zh".equalsIgnoreCase(conf.languageCode);
        StringBuilder row = new StringBuilder(zh ? "时间" : "time");
        if (conf.isconsum) {
            row.append(zh ? ",CPU占用,内存占用,上行流量(B),下行流量(B)" : ",cpu,memory,up(B),down(B)");
        }
        if (conf.isdischarge) {
            row.append(zh ? ",电量" : ",battery");
        }
        if (conf.isvillage) {
            row.append(zh ? ",网络,LTE RSRP,GSM RSSI" : ",network,lte rsrp,gsm rssi");
        }
        for (String[] item : items) {
            // Two columns per watched package, up then down, named with its display name.
            row.append(',').append(item[0]).append(zh ? "上行流量(B)," : " up(B),").append(item[0]).append(zh ? "下行流量(B)" : " down(B)");
        }
        return row.toString();
    }

    private String sample() {
        StringBuilder row = new StringBuilder(DateFormater.format7(System.currentTimeMillis()));
        if (conf.isconsum) {
            long total = DeviceInfoUtil.getTotalRAMMemory();
            long used = DeviceInfoUtil.getOccupyRAMMemory(context);
            // Writes CPU, then memory, then upload and download bytes since start, in the header's
            // order. Memory is used times 100 over total, in whole percent: 1500 of 4000 gives
            // 37%.
            row.append(',').append(CPUUtil.getCPUPercent()).append(',').append(total > 0 ? used * 100 / total + "%" : "N/A")
                    .append(',').append(Math.max(0, TrafficStats.getTotalTxBytes()) - startTx)
                    .append(',').append(Math.max(0, TrafficStats.getTotalRxBytes()) - startRx);
        }
        if (conf.isdischarge) {
            // A null receiver returns the current sticky battery intent without registering
            // anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 57 with scale 100 gives 57%. A missing intent or extra gives N/A.
            row.append(',').append(level >= 0 && scale > 0 ? level * 100 / scale + "%" : "N/A");
        }
        if (conf.isvillage) {
            EnvironmentInfo.SignalInfo signal = EnvironmentInfo.getInstance().getSignalInfo();
            row.append(',').append(NetworkUtil.getCurrentConnectedNetworkType(context)).append(',')
                    .append(signal.getLteRSRP()).append(',').append(signal.getGsmRSSI());
        }
        for (String[] item : items) {
            // The uid is looked up on every sample, so a package installed later starts showing
            // values.
            int uid = uid(item[1]);
            // Per-app figures are the uid's counters as TrafficStats gives them, not differences
            // from start like the total columns. An unknown package gives N/A in both columns.
            row.append(',').append(uid < 0 ? "N/A" : String.valueOf(Math.max(0, TrafficStats.getUidTxBytes(uid))))
                    .append(',').append(uid < 0 ? "N/A" : String.valueOf(Math.max(0, TrafficStats.getUidRxBytes(uid))));
        }
        return row.toString();
    }

    private int uid(String packageName) {
        try {
            // Returns -1 when the package is not installed, which sample() shows as N/A.
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private void writePending() {
        for (String row : pending) {
            write(row);
        }
        // Cleared after writing, so rows whose write failed are dropped too.
        pending.clear();
    }

    private void write(String row) {
        // Opens and closes the file for every row in append mode, so rows written earlier stay in
        // the file even if the process ends.
        File file = new File(conf.reportFilePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Characters that GB2312 cannot encode are replaced by the charset's replacement byte.
            out.write((row + "\r\n").getBytes(Charset.forName("GB2312")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
