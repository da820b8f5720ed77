/*
 * Three callbacks: the number of tasks, one report per task with its index, files and whether it
 * was downloaded, and the final lists of tasks that succeeded and failed.
 */
package com.chinamobile.ots.saga.downloadtask;

import java.util.ArrayList;
import java.util.List;

/**
 * Told how the download of the tasks that a heartbeat named goes.
 */
public interface IDownloadTaskListener {

    void onPreDownload(int taskCount);

    void onDownloading(String taskID, int taskCountIndex, List<String> paths, boolean isDownload);

    void onDownloadFinish(ArrayList<String> downloadTaskList, ArrayList<String> downloadTaskFailList);
}
