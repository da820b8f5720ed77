/*
 * At most one executor is held at a time: each start replaces the field it uses and clears the
 * other, so stopTest reaches only the latest run. The start and stop methods lock the controller,
 * so they never interleave.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.executor.CaseExecutor;
import com.chinamobile.ots.engine.auto.executor.TaskExecutor;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs what an AutoEngineManager is given: case zips or case beans through a CaseExecutor,
 * remote task zips through a TaskExecutor. Both run on threads of their own.
 */
public class AutoEngineExecutionController {
    private final Context context;
    private final AutoEngineManager manager;
    private CaseExecutor caseExecutor;
    private TaskExecutor taskExecutor;

    public AutoEngineExecutionController(Context context, AutoEngineManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /** Runs the zips at the paths; nothing when there are none. */
    public synchronized void startTest(ArrayList<String> casePaths, boolean isExecuteConcurrently, boolean isRemoteTask) {
        // A null list is ignored, but an empty one still creates an executor and hands it no
        // files.
        if (casePaths == null) {
            return;
        }
        List<File> files = new ArrayList<File>();
        for (String path : casePaths) {
            files.add(new File(path));
        }
        if (isRemoteTask) {
            // Only the new TaskExecutor stays reachable from stopTest afterwards.
            caseExecutor = null;
            taskExecutor = new TaskExecutor(context, manager);
            taskExecutor.startRemoteCases(files);
        } else {
            // The same holds the other way: only the new CaseExecutor stays reachable.
            taskExecutor = null;
            caseExecutor = new CaseExecutor(context, manager);
            caseExecutor.startLocalCaseFiles(files, isExecuteConcurrently);
        }
    }

    /**
     * Unlike the path overload, this one has no null check, so a null beans list goes straight to
     * startLocalCaseJson.
     */
    public synchronized void startTest(ArrayList<CaseJsonBean> beans, boolean isExecuteConcurrently) {
        taskExecutor = null;
        caseExecutor = new CaseExecutor(context, manager);
        caseExecutor.startLocalCaseJson(beans, isExecuteConcurrently);
    }

    /** Stops the cases that run; a task run is stopped on a thread of its own, as that waits. */
    public synchronized void stopTest() {
        if (caseExecutor != null) {
            // Local cases are stopped on the caller's thread while the controller lock is held.
            caseExecutor.stopLocalCases();
        }
        // The executor is copied to a local first, so the thread stops this executor even if a
        // later start replaces the field.
        final TaskExecutor tasks = taskExecutor;
        if (tasks != null) {
            new Thread(tasks::stopTasks, "stopTasks").start();
        }
    }
}
