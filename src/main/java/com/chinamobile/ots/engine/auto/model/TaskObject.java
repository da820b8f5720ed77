/*
 * Holds one plan's settings as a bean and its cases as a public list of inner TaskItem entries.
 * The list starts empty and is read and changed directly, while the plan settings go through
 * getters and setters. Because TaskItem is an inner, non-static class, each entry is made from an
 * existing plan, as plan.new TaskItem(), and keeps a hidden reference to that plan.
 */
package com.chinamobile.ots.engine.auto.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A remote plan (task) as its Task.json describes it, with the cases it runs.
 */
public class TaskObject {
    /**
     * Public and mutable: any holder may add, remove or replace entries, and the list is not
     * synchronized. Its size is not tied to taskitemnum.
     */
    public List<TaskItem> taskItemList = new ArrayList<TaskItem>();

    /** One case of the plan: its script (case zip) name and file. */
    public class TaskItem {
        /**
         * Each entry holds its own task id, separate from the plan's; nothing here keeps the two
         * equal.
         */
        public long taskID;
        public int taskItemid;
        public String taskitemname;
        public String scriptitem;
        /**
         * May be null or point to a file that does not exist; only the reference is kept.
         */
        public File scriptFile;
    }

    /**
     * Time, count and mode values are plain numbers with no unit or range enforced here; they
     * default to 0 until set.
     */
    private long taskID;
    private String taskname;
    private int exectype;
    private long exectime;
    private int resultType;
    private int interval;
    private int execorder;
    private int repeattimes;
    private int taskitemnum;
    private int excuteid;
    private int heartbeat;
    private int heartbeatInterval;
    /**
     * The three paths are stored as given and start null.
     */
    private String reportPath;
    private String zipLogPath;
    private String filePath;

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public int getExectype() {
        return exectype;
    }

    public void setExectype(int exectype) {
        this.exectype = exectype;
    }

    public long getExectime() {
        return exectime;
    }

    public void setExectime(long exectime) {
        this.exectime = exectime;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getExecorder() {
        return execorder;
    }

    public void setExecorder(int execorder) {
        this.execorder = execorder;
    }

    public int getRepeattimes() {
        return repeattimes;
    }

    public void setRepeattimes(int repeattimes) {
        this.repeattimes = repeattimes;
    }

    public int getTaskitemnum() {
        return taskitemnum;
    }

    public void setTaskitemnum(int taskitemnum) {
        this.taskitemnum = taskitemnum;
    }

    public int getExcuteid() {
        return excuteid;
    }

    public void setExcuteid(int excuteid) {
        this.excuteid = excuteid;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getZipLogPath() {
        return zipLogPath;
    }

    public void setZipLogPath(String zipLogPath) {
        this.zipLogPath = zipLogPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
