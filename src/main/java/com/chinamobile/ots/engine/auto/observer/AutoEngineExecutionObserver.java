/*
 * Declares the callbacks of a run at three levels: the whole case run, each single case, and each
 * task of a plan, each with a start and a finish, some with progress or interrupt.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for the engine execution events of the AutoEngineManager that the observer is
 * registered with. Each callback runs on the engine thread that raises it.
 */
public interface AutoEngineExecutionObserver {

    public void onCaseStart(List<File> list);

    public void onCaseProgress();

    public void onCaseInterrupt();

    public void onCaseFinish();

    public void onSingleCasePreStart(
            CaseExecuteStatusObject caseExecuteStatusObject);

    public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> statusList);

    /**
     * Takes a variable number of paths, so an implementation may receive an empty array.
     */
    public void onSingleCaseFinish(String... reportFilePath);

    public void onSingleTaskStart(TaskObject taskObject,
            int currentTaskIndex, int totalTaskSize);

    public void onSingleTaskFinish(TaskObject taskObject);

    public void onTaskStart(int taskSize);

    public void onTaskInterrupt();

    public void onTaskFinish();

}
