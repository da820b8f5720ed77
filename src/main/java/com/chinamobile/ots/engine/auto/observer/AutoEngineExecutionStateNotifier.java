/*
 * Fans engine execution events out to observers, grouped by the AutoEngineManager they registered
 * under. One shared instance, reached through getInstance, holds a map from manager to observer
 * list. register and unregister edit that list, and each notify method calls one
 * AutoEngineExecutionObserver callback on every observer of the given manager, in registration
 * order, passing its arguments through unchanged. The methods go through getInstance() rather than
 * this; both are the same object, since the constructor is private and only the holder class
 * creates it.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineExecutionStateNotifier {

    /**
     * Keys are managers as compared by their equals and hashCode; a key can keep an empty list
     * after its last observer is removed.
     */
    private Map<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>> observerMap;

    private AutoEngineExecutionStateNotifier() {
        observerMap = new HashMap<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>>();
    }

    public static AutoEngineExecutionStateNotifier getInstance() {
        return AutoEngineExecutionStateNotifierContainer.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and the JVM's
     * class initialisation makes that happen once.
     */
    private static class AutoEngineExecutionStateNotifierContainer {
        private static final AutoEngineExecutionStateNotifier instance = new AutoEngineExecutionStateNotifier();
    }

    public void register(AutoEngineManager autoEngineManager,
            AutoEngineExecutionObserver observer) {
        // The first registration for a manager creates its list.
        if (getInstance().getObserverMap().get(autoEngineManager) == null) {
            getObserverMap().put(autoEngineManager,
                    new CopyOnWriteArrayList<AutoEngineExecutionObserver>());

        }

        // The duplicate check uses equals: registering the same observer twice under one manager
        // leaves one entry, while registering it under two managers makes it receive the events of
        // both.
        if (!getInstance().getObserverMap().get(autoEngineManager)
                .contains(observer)) {
            getInstance().getObserverMap().get(autoEngineManager).add(observer);
        }
    }

    public void unregister(AutoEngineManager autoEngineManager,
            AutoEngineExecutionObserver observer) {
    	// An unknown manager or an absent observer makes this a no-op; the manager's list stays in
    	// the map even when it becomes empty.
    	if(getInstance().getObserverMap().get(autoEngineManager) != null 
    			&& getInstance().getObserverMap().get(autoEngineManager).contains(observer)){
    		getInstance().getObserverMap().get(autoEngineManager).remove(observer);
    	}
    }

    /**
     * Drops every manager's list, so notify calls reach nobody until observers register again.
     */
    public void unregisterAll() {
        getInstance().getObserverMap().clear();
    }

    public void notifyOnCaseStart(AutoEngineManager autoEngineManager,
            List<File> list) {
        // With no list for this manager, no observer hears the event. The loop walks a snapshot of
        // the copy-on-write list, so an observer that registers or unregisters during its callback
        // does not break the loop, and the change shows only from the next event.
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseStart(list);
            }
        }
    }

    public void notifyOnProgress(AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseProgress();
            }
        }
    }

    public void notifyOnCaseInterrupt(AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseInterrupt();
            }
        }
    }

    public void notifyOnCaseFinish(AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseFinish();
            }
        }
    }

    public void notifyOnSingleCasePreStart(AutoEngineManager autoEngineManager,
            CaseExecuteStatusObject caseExecuteStatusObject) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCasePreStart(caseExecuteStatusObject);
            }
        }
    }

    public void notifyOnSingleCaseProgress(AutoEngineManager autoEngineManager,
            CaseObject caseObject, ArrayList<String> statusList) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseProgress(caseObject, statusList);
            }
        }
    }

    /**
     * The varargs paths reach each observer as one array, the same array object for all of them.
     */
    public void notifyOnSingleCaseFinish(AutoEngineManager autoEngineManager,
            String... reportFilePath) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseFinish(reportFilePath);
            }
        }
    }

    /**
     * currentTaskIndex and totalTaskCount are forwarded as given; nothing here checks their range.
     */
    public void notifyOnSingleTaskStart(AutoEngineManager autoEngineManager,
            TaskObject taskObject, int currentTaskIndex, int totalTaskCount) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleTaskStart(taskObject, currentTaskIndex,
                        totalTaskCount);
            }
        }
    }

    public void notifyOnSingleTaskFinish(AutoEngineManager autoEngineManager,
            TaskObject taskObject) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleTaskFinish(taskObject);
            }
        }
    }

    public void notifyOnTaskStart(AutoEngineManager autoEngineManager,
            int totalTaskCount) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onTaskStart(totalTaskCount);
            }
        }
    }

    public void notifyOnTaskInterrupt(AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onTaskInterrupt();
            }
        }
    }

    public void notifyOnTaskFinish(AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onTaskFinish();
            }
        }
    }

    /**
     * The only accessor for the map; getObserverMap() and getInstance().getObserverMap() return
     * the same map.
     */
    private Map<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>> getObserverMap() {
        return observerMap;
    }

}
