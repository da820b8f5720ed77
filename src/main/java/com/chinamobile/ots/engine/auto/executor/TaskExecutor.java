/*
 * Parses case files into task objects, wraps each in a CaseExecutor, and runs those executors one
 * after another on a new background thread. startRemoteCases fills the ordered executor map and
 * the stop list, then starts the thread. run walks the map: for each task it reports status "101",
 * starts the cases, optionally sends "102" heartbeats, blocks until the cases end, then reports
 * "103". stopTasks sets the interrupt flag, stops every executor and polls isTaskFinish until the
 * worker loop exits, so the two volatile flags link the calling thread and the worker.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskExecutor implements Runnable{
	
	private WeakReference<Context> context;
	/** 任务是否结束的标志 */
	private volatile boolean isTasksFinish = true;
	/** 任务被用户取消 */
	private volatile boolean isTasksInterrupt = false;
	private List<TaskObject> taskObject_list;
	private CaseFileParser caseParser;
	private List<File> caseFiles;
	/** A LinkedHashMap, so tasks run in the order their files were parsed. */
	private Map<CaseExecutor, TaskObject> caseExecuteManager_taskObject_map = null;
	private TaskStatusRepoter statusReporter;
	private List<CaseExecutor> tasks4stop;
	
	private AutoEngineManager engineManager = null;
	
	public TaskExecutor(Context context) {
		super();
		init(context);
	}
	
	/**
	 * init runs inside this(context) before engineManager is assigned, so the CaseFileParser is
	 * built with a null engine manager while the executors created later get this one.
	 */
	public TaskExecutor(Context context, AutoEngineManager engineManager) {
		this(context);
		this.engineManager = engineManager;
	}
	
	public void run() {
		executeMoreTask(this.caseExecuteManager_taskObject_map);
	}
	
	/**
	 * Returns right after starting the worker thread; each call adds more executors to the same
	 * map and stop list.
	 */
	public void startRemoteCases(List<File> files) {
		caseFiles = files;
		taskObject_list = caseParser.parseFilesToTaskObjects(caseFiles);
		for (TaskObject taskObject : taskObject_list) {
			// Only items with a non-null scriptFile reach the executor; the TaskObject itself is
			// still passed whole.
			List<File> caseFilesInOnePlan = new ArrayList<File>();
			for (TaskObject.TaskItem ti : taskObject.taskItemList) {
				if (ti.scriptFile != null) {
					caseFilesInOnePlan.add(ti.scriptFile);
				}
			}
			CaseExecutor caseExecuteManager = new CaseExecutor(context.get(),
					true, caseFilesInOnePlan, taskObject, engineManager);
			// Kept apart from the map so stopTasks can reach every executor, including ones the
			// worker has not started yet.
			tasks4stop.add(caseExecuteManager);
			caseExecuteManager_taskObject_map.put(caseExecuteManager,
					taskObject);
		}
		new Thread(this).start();
	}
	
	/**
	 * Blocks the caller, checking every 50 ms until the worker sets isTasksFinish; an interrupted
	 * sleep is printed and polling goes on.
	 */
	public void stopTasks() {
		isTasksInterrupt = true;
		for (CaseExecutor caseExecutor : tasks4stop) {
			caseExecutor.stopLocalCases();
		}
		while (!isTaskFinish()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized boolean isTaskFinish() {
		return isTasksFinish;
	}

	private void init(Context context) {
		this.context = new WeakReference<Context>(context);
		this.caseParser = new CaseFileParser(context, engineManager);
		caseParser.setExecutePath(OTSDirManager
				.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		caseParser.setReportPath(OTSDirManager
				.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
		this.statusReporter = new TaskStatusRepoter(context);
		this.isTasksFinish = true;
		this.isTasksInterrupt = false;
		this.tasks4stop = new ArrayList<CaseExecutor>();
		this.caseExecuteManager_taskObject_map = new LinkedHashMap<CaseExecutor, TaskObject>();
	}
	
	private void executeMoreTask(Map<CaseExecutor, TaskObject> executorTasks) {

		isTasksFinish = false;
		// One-based position for listeners, e.g. the second of three tasks is reported as 2 of 3.
		int task_execute_index = 1;
		AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskStart(engineManager, executorTasks.size());
		Iterator<Map.Entry<CaseExecutor, TaskObject>> iter = executorTasks.entrySet()
				.iterator();
		while (iter.hasNext() && !isTasksInterrupt) {
			Map.Entry<CaseExecutor, TaskObject> entry = iter.next();
			CaseExecutor caseExecuteManager = entry.getKey();
			TaskObject taskObject = entry.getValue();

			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskStart(engineManager, taskObject, task_execute_index, executorTasks.size());
			
			// Stays the empty string when the task has no items; otherwise the first item's
			// scriptitem is used for every status report of this task.
			String caseID = "";
			if (taskObject.taskItemList != null && !taskObject.taskItemList.isEmpty()) {
				caseID = taskObject.taskItemList.get(0).scriptitem;
			}
			this.statusReporter.sendExecuteStatus(taskObject.getTaskname(),
					taskObject.getExcuteid() + "", "101", taskObject.getTaskID() + "", caseID);

			// A stop requested while "101" was sent skips starting the cases, and the break still
			// reaches isTasksFinish = true and the finish notification.
			if (isTasksInterrupt) {
				break;
			}
			
			caseExecuteManager.startRemoteCases();

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Heartbeats run only when heartbeat is 1; the prebuilt "102" string is handed to the
			// reporter with the task's interval and stopped after waitForRunEnd so it does not
			// outlive the task.
			if (taskObject.getHeartbeat() == 1) {
				String status = statusReporter.getStatusString(
						taskObject.getTaskname(), taskObject.getExcuteid()
								+ "", "102", taskObject.getTaskID() + "", caseID);
				statusReporter.startReportStatusTask(status,
						taskObject.getInterval());
			}

			
			// 该函数将阻塞当前线程，当所有用例都执行完毕，该函数才会返回
			caseExecuteManager.waitForRunEnd();

			if (taskObject.getHeartbeat() == 1) {
				statusReporter.stopReportStatusTask();
			}

			this.statusReporter.sendExecuteStatus(taskObject.getTaskname(),
					taskObject.getExcuteid() + "", "103", taskObject.getTaskID() + "", caseID);

			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskFinish(engineManager, taskObject);
			
			task_execute_index++;

			try {
				// The interval pause also follows the last task, delaying the finish flag by that
				// much.
				Thread.sleep(taskObject.getInterval());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		// Reached both on normal completion and on interrupt, which lets stopTasks return.
		isTasksFinish = true;
		
		AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskFinish(engineManager);
	}

}
