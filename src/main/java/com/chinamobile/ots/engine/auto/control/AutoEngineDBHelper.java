/*
 * Receives engine execution callbacks and forwards the per-case ones to a UserBehaviorMonitor. It
 * records a start when a case begins, KPI rows while the case runs and an end with the report
 * paths when it finishes. It clears the monitor when the whole case run ends, and the other
 * callbacks do nothing.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIObserver;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 规控引擎数据插入数据库管理类<br>
 */
public class AutoEngineDBHelper implements AutoEngineExecutionUIObserver {

	/**
	 * Null after the no-argument constructor, so the four forwarding callbacks then throw; only
	 * the Context constructor makes them usable.
	 */
	private UserBehaviorMonitor userMonitor = null;

	public AutoEngineDBHelper() {

	}

	public AutoEngineDBHelper(Context context) {
		userMonitor = new UserBehaviorMonitor(context);
	}

	@Override
	public void onCaseStart(List<File> taskFiles) {

	}

	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject status) {
		String caseID = status.getExecute_case_id();
		// Keeps the part before the first dot, so "02001.12345" becomes "02001". An ID with no dot
		// is used whole.
		if (caseID.contains(".")) {
			caseID = caseID.split("\\.")[0];
		}
		userMonitor.recordBeginningAction(caseID, 3, EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName());
	}

	@Override
	public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> executingResList) {
		userMonitor.insertKpiToDBWithFilter(caseObject, executingResList);
	}

	@Override
	public void onSingleCaseFinish(String... reportPaths) {
		// 记录结束日志事件
		userMonitor.recordEndingActionIntoDB(reportPaths);
	}

	@Override
	public void onCaseProgress() {

	}

	@Override
	public void onCaseInterrupt() {

	}

	@Override
	public void onCaseFinish() {
		// Clears the monitor only when the whole case run finishes, not after each single case.
		userMonitor.clear();
	}

	@Override
	public void onSingleTaskStart(TaskObject taskObject, int index, int totalSize) {

	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObject) {

	}

	@Override
	public void onTaskStart(int totalTask) {

	}

	@Override
	public void onTaskInterrupt() {

	}

	@Override
	public void onTaskFinish() {

	}

}
