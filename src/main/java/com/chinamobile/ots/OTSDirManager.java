/*
 * Every folder the library uses hangs under a versioned base of /ots/2.0.0. initOTSRootDir makes
 * that base first and then each folder listed in DIRS. getFullPath turns a relative constant into
 * an absolute path, and checkDir makes a single folder on demand.
 */
package com.chinamobile.ots;

import android.os.Environment;

import java.io.File;

/**
 * The library's folders on external storage. Each constant is a path below the storage root,
 * starting with "/"; getFullPath gives the absolute path.
 */
public class OTSDirManager {
    /**
     * This is read once, when the class loads. getFullPath asks Environment again on every call,
     * so the two can differ if the storage root changes.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String OTS_ROOT_DIR = "/ots";
    /**
     * This is part of BASE, so changing it moves every folder to a new tree; for example,
     * OTS_LOG_DIR is now "/ots/2.0.0/log".
     */
    public static final String OTS_VERSION_CODE = "2.0.0";
    /**
     * It joins root and version with a slash: "/ots" + "/" + "2.0.0" gives "/ots/2.0.0", the
     * prefix of every constant below.
     */
    private static final String BASE = OTS_ROOT_DIR + "/" + OTS_VERSION_CODE;

    public static final String OTS_CASE_FILE_BUILDIN = BASE + "/plan/casefile/buildin";
    public static final String OTS_SYNCCASE_DIR = BASE + "/plan/casefile/synccase";
    public static final String OTS_RECOMMENDED_DIR = BASE + "/plan/casefile/recommended";
    public static final String OTS_RECOMMENDED_CASE_DIR_ZH = OTS_RECOMMENDED_DIR + "/zh";
    public static final String OTS_RECOMMENDED_CASE_DIR_EN = OTS_RECOMMENDED_DIR + "/en";
    public static final String OTS_TASK_DIR = BASE + "/plan/task";
    /** The execute folders are emptied at each start. */
    public static final String OTS_CASE_EXECUTE_DIR_LOCAL = BASE + "/case/execute";
    public static final String OTS_PLAN_EXECUTE_DIR_LOCAL = BASE + "/plan/execute";
    public static final String OTS_MONITOR_EXECUTE_DIR_LOCAL = BASE + "/monitor/execute";
    public static final String OTS_REPORT_DIR = BASE + "/report";
    public static final String OTS_CASE_REPORT = OTS_REPORT_DIR + "/case";
    public static final String OTS_PLAN_REPORT = OTS_REPORT_DIR + "/plan";
    public static final String OTS_MONITOR_REPORT = OTS_REPORT_DIR + "/monitor";
    public static final String OTS_THIRDPART_REPORT = OTS_REPORT_DIR + "/thirdpart";
    public static final String OTS_ANSWER_REPORT_MANUAL = OTS_REPORT_DIR + "/manual/answer";
    public static final String OTS_OTHER_REPORT_MANUAL = OTS_REPORT_DIR + "/manual/other";
    public static final String OTS_FETION_REPORT_MANUAL = OTS_REPORT_DIR + "/manual/fetion";
    public static final String OTS_MANUAL_REPORT_ZIP_DIR = OTS_REPORT_DIR + "/manual/zip";
    /** Every file in the upload folder is uploaded. */
    public static final String OTS_UPLOAD_DIR = BASE + "/upload";
    /**
     * This is a file name, not a folder, so it is not in DIRS and has no leading slash.
     */
    public static final String UPLOAD_STATE_FILENAME = "uploadstate.log";
    public static final String OTS_UPLOADWAV_DIR = BASE + "/uploadwav";
    public static final String OTS_TEMP_DIR = BASE + "/temp";
    public static final String OTS_DATA_DIR = BASE + "/data";
    public static final String OTS_LOG_DIR = BASE + "/log";
    public static final String OTS_CAPACITY_DIR = BASE + "/capacity";
    public static final String OTS_AD_DIR = BASE + "/ad";
    public static final String OTS_DB_DIR = BASE + "/db";
    /**
     * This names a file, not a folder, and is absent from DIRS, so initOTSRootDir never makes it.
     */
    public static final String OTS_OLD_REPORT_DB_FILE = BASE + "/detail_report";

    /**
     * These are the folders initOTSRootDir makes, so a new folder constant must be added here to
     * be created at start. OTS_RECOMMENDED_CASE_DIR_ZH and _EN are not listed, so only their
     * parent is made.
     */
    private static final String[] DIRS = {OTS_CASE_FILE_BUILDIN, OTS_SYNCCASE_DIR, OTS_RECOMMENDED_DIR, OTS_TASK_DIR,
            OTS_CASE_EXECUTE_DIR_LOCAL, OTS_PLAN_EXECUTE_DIR_LOCAL, OTS_MONITOR_EXECUTE_DIR_LOCAL, OTS_CASE_REPORT,
            OTS_PLAN_REPORT, OTS_MONITOR_REPORT, OTS_THIRDPART_REPORT, OTS_ANSWER_REPORT_MANUAL, OTS_OTHER_REPORT_MANUAL,
            OTS_FETION_REPORT_MANUAL, OTS_MANUAL_REPORT_ZIP_DIR, OTS_UPLOAD_DIR, OTS_UPLOADWAV_DIR, OTS_TEMP_DIR,
            OTS_DATA_DIR, OTS_LOG_DIR, OTS_CAPACITY_DIR, OTS_AD_DIR, OTS_DB_DIR};

    /** The absolute path of a path below the storage root. */
    public static String getFullPath(String rel) {
        // This is plain concatenation, so rel must start with "/". For example, OTS_LOG_DIR on a
        // root of /sdcard gives /sdcard/ots/2.0.0/log.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + rel;
    }

    /** Makes the root and every folder above; false when the root can't be made. */
    public static boolean initOTSRootDir() {
        File root = new File(getFullPath(BASE));
        // The base is tested first, so an unwritable storage root fails before any subfolder is
        // tried. mkdirs returns false when the folder already exists, hence the isDirectory test
        // beside it.
        if (!root.isDirectory() && !root.mkdirs()) {
            return false;
        }
        for (String dir : DIRS) {
            // The results are not checked, so the method still returns true when a folder below
            // the base could not be made.
            new File(getFullPath(dir)).mkdirs();
        }
        return true;
    }

    /** Makes the folder, with its parents, when it is missing. */
    public static boolean checkDir(String fullPath) {
        File dir = new File(fullPath);
        // mkdirs is tried only when the path is not already a folder. The result is false when the
        // folder is missing and cannot be made, or when a plain file stands at that path.
        return dir.isDirectory() || dir.mkdirs();
    }
}
