/*
 * Runs on its own thread. It flattens a map of case lists to save folders into two parallel lists
 * of matching cases and folders, then downloads each case's url over HTTP into <folder>/<id>.zip,
 * one after another. Call setSyncFinish before start(), because run() reads the listener field
 * directly. onStart gets the count and onProgress follows each case. onFinish runs from a finally
 * block, so it still comes when a listener call throws.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the listed cases (only the target IDs, when there are any) as <save path>/<id>.zip,
 * and tells the listener of the start, of each case and, always, of the end.
 */
public class SyncCasesDownloadThread extends Thread {
    /**
     * Each key is a list of cases that all save into the value folder. HashMap gives no fixed
     * order between groups, so progress order across folders can vary.
     */
    private final HashMap<List<SyncCaseBean>, String> beansToSavePath;
    /**
     * null means every case; an empty list matches no case, so nothing is downloaded.
     */
    private final List<String> targetCaseIDs;
    private ISyncCaseListener listener;

    public SyncCasesDownloadThread(HashMap<List<SyncCaseBean>, String> beansToSavePath, List<String> targetCaseIDs) {
        this.beansToSavePath = beansToSavePath;
        this.targetCaseIDs = targetCaseIDs;
    }

    public void setSyncFinish(ISyncCaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        List<SyncCaseBean> beans = new ArrayList<SyncCaseBean>();
        List<String> paths = new ArrayList<String>();
        for (Map.Entry<List<SyncCaseBean>, String> entry : beansToSavePath.entrySet()) {
            for (SyncCaseBean bean : entry.getKey()) {
                // beans and paths grow together, so index i in one always belongs to index i in
                // the other. For example, {[1,2] -> "/a"} with targets ["2"] leaves beans [2] and
                // paths ["/a"], giving one file /a/2.zip.
                if (targetCaseIDs == null || targetCaseIDs.contains(bean.getId())) {
                    beans.add(bean);
                    paths.add(entry.getValue());
                }
            }
        }
        ArrayList<String> done = new ArrayList<String>();
        try {
            if (listener != null) {
                listener.onStart(beans.size());
            }
            for (int i = 0; i < beans.size(); i++) {
                SyncCaseBean bean = beans.get(i);
                String path = paths.get(i) + File.separator + bean.getId() + ".zip";
                boolean ok = download(bean.getUrl(), paths.get(i), bean.getId() + ".zip");
                if (ok) {
                    // Only successful paths are collected, so onFinish's list can be shorter than
                    // the count given to onStart.
                    done.add(path);
                }
                if (listener != null) {
                    listener.onProgress(i + 1, bean.getName(), bean.getId(), path, ok);
                }
            }
        } finally {
            if (listener != null) {
                listener.onFinish(beans.size(), done);
            }
        }
    }

    private static boolean download(String url, String dir, String name) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 30 s between reads. A timeout lands in the catch, and the
            // case counts as failed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                // The old zip is deleted only after the server has answered, so a request that
                // fails leaves the previous file in place.
                new File(dir, name).delete();
                return FileUtils.WriteFile(dir, name, in) != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
