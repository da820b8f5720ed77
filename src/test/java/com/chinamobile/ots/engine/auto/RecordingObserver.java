/*
 * Records every callback from the auto engine as a string in one shared list, so tests can check
 * order and counts afterwards. Each callback appends its name, and sometimes a colon and a detail
 * such as sizes, ids or report paths. has and count match by prefix, so asking for "onCaseStart"
 * matches "onCaseStart: 3". The single-case progress and finish callbacks also keep their latest
 * payload in volatile fields. The engine may call back from its own threads, so readers lock the
 * list while streaming it.
 */
package com.chinamobile.ots.engine.auto;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Keeps each engine event it is told, as "event" or "event: detail". */
public class RecordingObserver implements AutoEngineExecutionObserver {
	/**
	 * Adding one item to the synchronized wrapper is atomic, but walking the list is not, so every
	 * stream over it must hold the list's lock.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public volatile List<String> lastStatus = new ArrayList<String>();
	public volatile String[] lastReports;

	public boolean has(String event) {
		synchronized (events) {
			return events.stream().anyMatch(e -> e.startsWith(event));
		}
	}

	public long count(String event) {
		synchronized (events) {
			return events.stream().filter(e -> e.startsWith(event)).count();
		}
	}

	@Override
	public void onCaseStart(List<File> list) {
		// A null list is logged as "beans", so a run started without case files still leaves an
		// entry to match.
		events.add("onCaseStart: " + (list == null ? "beans" : list.size()));
	}

	@Override
	public void onCaseProgress() {
		events.add("onCaseProgress");
	}

	@Override
	public void onCaseInterrupt() {
		events.add("onCaseInterrupt");
	}

	@Override
	public void onCaseFinish() {
		events.add("onCaseFinish");
	}

	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject status) {
		// The index is shown one-based: index 0 with a total of 3 is written as 1/3.
		events.add("onSingleCasePreStart: " + status.getExecute_case_id() + " " + status.getExecute_case_type() + " "
				+ (status.getExecute_case_index() + 1) + "/" + status.getTotal_case_count());
	}

	@Override
	public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> status) {
		// The copy keeps later changes to the engine's own list out of what the test reads.
		lastStatus = new ArrayList<String>(status);
		events.add("onSingleCaseProgress: " + status.size());
	}

	@Override
	public void onSingleCaseFinish(String... reportFilePath) {
		lastReports = reportFilePath;
		events.add("onSingleCaseFinish: " + Arrays.toString(reportFilePath));
	}

	@Override
	public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int totalTaskSize) {
		events.add("onSingleTaskStart: " + taskObject.getTaskID() + " " + currentTaskIndex + "/" + totalTaskSize);
	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObject) {
		events.add("onSingleTaskFinish: " + taskObject.getTaskID());
	}

	@Override
	public void onTaskStart(int taskSize) {
		events.add("onTaskStart: " + taskSize);
	}

	@Override
	public void onTaskInterrupt() {
		events.add("onTaskInterrupt");
	}

	@Override
	public void onTaskFinish() {
		events.add("onTaskFinish");
	}
}
