/*
 * Broadcasts engine execution events to UI observers held in one global list, with no grouping by
 * engine manager. A single instance from getInstance keeps a CopyOnWriteArrayList. register adds
 * an observer once and unregister removes it, and each notify method calls the matching
 * AutoEngineExecutionUIObserver callback on every observer in registration order.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineExecutionUIStateNotifier {

    /**
     * Copy-on-write: each add or remove copies the list, while each notify loop walks a snapshot,
     * so callbacks may register or unregister without disturbing the event in flight.
     */
    private CopyOnWriteArrayList<AutoEngineExecutionUIObserver> observers;

    private AutoEngineExecutionUIStateNotifier() {
        observers = new CopyOnWriteArrayList<AutoEngineExecutionUIObserver>();
    }

    public static AutoEngineExecutionUIStateNotifier getInstance() {
        return AutoEngineExecutionUIStateNotifierContainer.instance;
    }

    /**
     * Holder class; its static field is initialised once, on the first getInstance call.
     */
    private static class AutoEngineExecutionUIStateNotifierContainer {
        private static final AutoEngineExecutionUIStateNotifier instance = new AutoEngineExecutionUIStateNotifier();
    }

    /**
     * contains uses equals, so a second register of the same observer does nothing and the
     * observer still receives each event once.
     */
    public void register(AutoEngineExecutionUIObserver observer) {
        if (!getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().add(observer);
        }
    }

    /**
     * Removing an observer that is not in the list is a no-op.
     */
    public void unregister(AutoEngineExecutionUIObserver observer) {
        if (getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().remove(observer);
        }
    }

    /**
     * After this, every notify call reaches nobody until observers register again.
     */
    public void unregisterAll() {
        getInstance().getObservers().clear();
    }

    public void notifyOnCaseStart(List<File> list) {
        // With an empty list the loop body never runs; an exception thrown by a callback ends the
        // loop, so the observers after it miss that event.
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onCaseStart(list);
        }
    }

    public void notifyOnProgress() {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onCaseProgress();
        }
    }

    public void notifyOnCaseInterrupt() {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onCaseInterrupt();
        }
    }

    public void notifyOnCaseFinish() {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onCaseFinish();
        }
    }

    public void notifyOnSingleCasePreStart(
            CaseExecuteStatusObject caseExecuteStatusObject) {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onSingleCasePreStart(caseExecuteStatusObject);
        }
    }

    public void notifyOnSingleCaseProgress(CaseObject caseObject,
    		ArrayList<String> statusList) {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onSingleCaseProgress(caseObject, statusList);
        }
    }

    /**
     * reportPath reaches every observer as the same array, which is empty when this is called with
     * no paths.
     */
    public void notifyOnSingleCaseFinish(String... reportPath) {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onSingleCaseFinish(reportPath);
        }
    }

    /**
     * The index and size pass through unchecked.
     */
    public void notifyOnSingleTaskStart(TaskObject taskObject,
            int currentTaskIndex, int totalTaskSize) {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onSingleTaskStart(taskObject, currentTaskIndex,
                    totalTaskSize);
        }
    }

    public void notifyOnSingleTaskFinish(TaskObject taskObject) {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onSingleTaskFinish(taskObject);
        }
    }

    public void notifyOnTaskStart(int taskSize) {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onTaskStart(taskSize);
        }
    }

    public void notifyOnTaskInterrupt() {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onTaskInterrupt();
        }
    }

    public void notifyOnTaskFinish() {
        for (AutoEngineExecutionUIObserver observer : getInstance()
                .getObservers()) {
            observer.onTaskFinish();
        }
    }

    /**
     * Returns the same list whether reached through this or through getInstance(), since only the
     * holder creates an instance.
     */
    private CopyOnWriteArrayList<AutoEngineExecutionUIObserver> getObservers() {
        return observers;
    }
}
