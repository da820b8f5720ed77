/*
 * Activity that hosts the executing fragment and, as an execution observer, forwards engine events
 * to it. It tells single-case runs apart from task runs with isRuningTask: during a task,
 * case-level starts and finishes are ignored and task-level callbacks drive the display and the
 * closing step. isEngineFinish is cleared when a case run or task run starts and set again by
 * finishAction, and while it is false the back key only shows a toast. onCreate registers the
 * activity, plus the DB helper when recording is on, with the execution notifier, and onDestroy
 * unregisters both under the same setting.
 */
package com.chinamobile.ots.engine.auto.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineDBHelper;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineUIStateNotifier;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.util.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoEngineViewContainer extends FragmentActivity implements AutoEngineExecutionUIObserver {
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;

	private AutoEngineExecutingFragment executingFragment = null;
	private TextView titleTxt;
	private boolean isEngineFinish = true;
	private boolean isRuningTask = false;
	private AutoEngineDBHelper dbHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anto_engine_view_container_layout);
		// init must run before the registration below, because it creates dbHelper; registering
		// earlier would pass null.
		init();
		// 注册UI变化监听
		AutoEngineExecutionUIStateNotifier.getInstance().register(this);
		// 设置应用监听
		AutoEngineUIStateNotifier.getInstance().notifyOnCreate(this);
		// 自动化sqlite测试结果插入
		if (CaseExecutorConf.getInstance().isRecordToDB()) {
			AutoEngineExecutionUIStateNotifier.getInstance().register(dbHelper);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AutoEngineUIStateNotifier.getInstance().notifyOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AutoEngineUIStateNotifier.getInstance().notifyOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 应用监听
		AutoEngineUIStateNotifier.getInstance().notifyOnDestory();
		// 注销UI变化监听
		AutoEngineExecutionUIStateNotifier.getInstance().unregister(this);
		// This check must match the one in onCreate so the helper is unregistered only if it was
		// registered.
		if (CaseExecutorConf.getInstance().isRecordToDB()) {
			AutoEngineExecutionUIStateNotifier.getInstance().unregister(dbHelper);
		}
	}

	@Override
	public void onBackPressed() {
		if (isEngineFinish) {
			super.onBackPressed();
		} else {
			ToastUtil.getInstance(getApplicationContext()).showToast(getString(R.string.task_executing), Toast.LENGTH_SHORT);
		}
	}

	public AutoEngineExecutingFragment getExecutingFragment() {
		return executingFragment;
	}

	private void init() {
		dbHelper = new AutoEngineDBHelper(getApplicationContext());

		titleTxt = (TextView) findViewById(R.id.mainTitile);
		titleTxt.setText(R.string.quick_test);
		fragmentManager = this.getSupportFragmentManager();
		executingFragment = new AutoEngineExecutingFragment();
		fragmentTransaction = fragmentManager.beginTransaction();
		// The fragment reference is kept so every callback can update it directly; callbacks
		// null-check it before use.
		fragmentTransaction.add(R.id.auto_engine_fragment_container, executingFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onCaseStart(List<File> planFiles) {
		// Clears the fragment's view content so a new case run starts from an empty view.
		this.isEngineFinish = false;
		if (executingFragment != null) {
			executingFragment.clearViewContent();
		}
	}

	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject executeStatusObject) {
		// During a task run, case-level progress is not shown; onSingleTaskStart fills the same
		// header instead.
		if (!isRuningTask) {
			// The status index is zero-based and shown one-based, so index 0 appears as "1".
			String caseIndex = String.valueOf(executeStatusObject.getExecute_case_index() + 1);
			String caseID = executeStatusObject.getExecute_case_id();
			String repeatTime = String.valueOf(executeStatusObject.getExecute_case_repeattime());
			String totalCaseCount = String.valueOf(executeStatusObject.getTotal_case_count());
			if (executingFragment != null) {
				executingFragment.updateExecuteState(null, totalCaseCount, caseIndex, caseID, repeatTime);
			}
		}
	}

	@Override
	public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> statusList) {
		if (executingFragment != null) {
			executingFragment.updateListView(caseObject, statusList);
		}
	}

	@Override
	public void onSingleCaseFinish(String... resultPath) {

	}

	@Override
	public void onCaseInterrupt() {
	}

	@Override
	public void onCaseProgress() {

	}

	@Override
	public void onCaseFinish() {
		// In task mode a case finishing does not close the screen; onTaskFinish runs finishAction
		// once the whole task ends.
		if (!isRuningTask) {
			finishAction();
		}
	}

	@Override
	public void onSingleTaskStart(TaskObject taskObject, int index, int size) {
		if (this.isRuningTask) {
			// Unlike the case index, the task index is shown as received, with no +1.
			String taskIndex = String.valueOf(index);
			String caseID = String.valueOf(taskObject.getTaskID());
			String repeatTime = String.valueOf(taskObject.getRepeattimes());
			String totalCaseCount = String.valueOf(size);
			if (executingFragment != null) {
				executingFragment.updateExecuteState("自动化测试", totalCaseCount, taskIndex, caseID, repeatTime);
			}
		}
	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObject) {

	}

	@Override
	public void onTaskStart(int size) {
		this.isRuningTask = true;
		this.isEngineFinish = false;
	}

	@Override
	public void onTaskInterrupt() {
	}

	@Override
	public void onTaskFinish() {
		if (isRuningTask) {
			finishAction();
			// The flag is reset only after finishAction, so a later case run closes the screen
			// itself again.
			this.isRuningTask = false;
		}
	}

	private void finishAction() {
		if (CaseExecutorConf.getInstance().isCloseWhenFinish()) {
			ToastUtil.getInstance(getApplicationContext()).showToast(
					getString(R.string.test_finish_close_ui, CaseExecutorConf.getInstance().getUiStayTime()), Toast.LENGTH_SHORT);
			try {
				// Blocks the calling thread for the configured stay time in seconds, e.g. 3 gives
				// 3000 ms, before closing; an interrupt only ends the wait early and finish still
				// runs.
				Thread.sleep(CaseExecutorConf.getInstance().getUiStayTime() * 1000);
			} catch (InterruptedException e) {
			}
			this.finish();
		}
		// Set even when the screen stays open, so the back key works again after any run ends.
		this.isEngineFinish = true;
	}
}
