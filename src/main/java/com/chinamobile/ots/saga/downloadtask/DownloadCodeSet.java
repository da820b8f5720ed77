/*
 * A static registry shared by all threads: add stores a copy of a task's file list under its ID
 * and replaces any earlier entry, contains tells whether an ID was added, and removeAll empties it
 * for a new session.
 */
package com.chinamobile.ots.saga.downloadtask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tasks downloaded in this heartbeat session, by ID, with their files.
 */
public class DownloadCodeSet {
    /**
     * A ConcurrentHashMap lets adds and checks run from different threads; it rejects null keys,
     * so add and contains throw on a null ID.
     */
    private static final Map<String, List<String>> downloaded = new ConcurrentHashMap<String, List<String>>();

    public static boolean contains(String taskId) {
        return downloaded.containsKey(taskId);
    }

    public static void add(String taskId, List<String> files) {
        // The list is copied, so later changes by the caller don't reach the stored entry; a null
        // list is stored as an empty one.
        downloaded.put(taskId, files == null ? new ArrayList<String>() : new ArrayList<String>(files));
    }

    public static void removeAll() {
        downloaded.clear();
    }
}
