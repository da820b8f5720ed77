/*
 * Callbacks of SyncCasesDownloadThread, called on that thread: onStart once, onProgress once per
 * case with a 1-based index, and onFinish once at the end.
 */
package com.chinamobile.ots.saga.synccases.util;

import java.util.ArrayList;

/**
 * Told how the download of the synced cases goes: how many, each case, and the paths of those
 * that arrived.
 */
public interface ISyncCaseListener {

    void onStart(int totalSize);

    void onProgress(int index, String caseName, String caseID, String casePath, boolean success);

    void onFinish(int totalSize, ArrayList<String> successCasePath);
}
