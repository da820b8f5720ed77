/*
 * Entry point for running test cases. It stores the run settings, then either has
 * AutoEngineUIController build a UI or hands case file paths or in-memory CaseJsonBeans to
 * AutoEngineExecutionController; both controllers receive this manager. Observers are registered
 * with the shared AutoEngineExecutionStateNotifier together with this manager. A separate
 * UIAutomator engine runs raw commands, and initUIAutomatorEngine must be called before
 * executeCommand.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;
import android.widget.Toast;

import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.auto.uiautomator.AutoEngineUIAutomator;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.util.common.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AutoEngineManager {
	/**
	 * Held weakly so the manager does not keep the Context alive. context.get() may return null
	 * once the Context is collected.
	 */
	private WeakReference<Context> context = null;
	private AutoEngineExecutionController engineExecution = null;
	private AutoEngineUIController uiCreator;
	/**
	 * Paths of the latest run; set to null after a run from CaseJsonBeans.
	 */
	private ArrayList<String> case_paths;
	/**
	 * Never assigned in this class, so startTestEngineAction takes its first branch while it stays
	 * null. A non-null list would replace the given paths, and an empty one only shows a toast.
	 */
	@Deprecated
	private ArrayList<String> case_paths_latest;
	private AutoEngineExecutionObserver observer;
	private boolean mIsExecuteConcurrently = false;
	private boolean isRemoteTask = false;
	private String language = "";
	private String appID = "";
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	private String downloadFolder = "";

	public void setLanguage(String language) { this.language = language; }

	public String getLanguage() { return language; }

	public String getDownloadFolder() {
		return downloadFolder;
	}

	public void setDownloadFolder(String downloadFolder) {
		this.downloadFolder = downloadFolder;
	}

	/**
	 * 独立使用：UIAutomator引擎管理类
	 */
	private AutoEngineUIAutomator uiAutomatorEngine = null;

	public AutoEngineManager(Context context) {
		this.context = new WeakReference<Context>(context);
		engineExecution = new AutoEngineExecutionController(context, this);
		uiCreator = new AutoEngineUIController(context, this);
	}

	public AutoEngineManager(Context context, boolean isExecuteConcurrently) {
		this(context);
		mIsExecuteConcurrently = isExecuteConcurrently;
	}

	public boolean ismIsExecuteConcurrently() {
		return mIsExecuteConcurrently;
	}

	public boolean isRemoteTask() {
		return isRemoteTask;
	}

	public ArrayList<String> getCasePaths() {
		return case_paths;
	}

	/**
	 * Keeps the current concurrency flag and always runs as a local task.
	 */
	public void startTestEngine(String title, ArrayList<String> case_paths, boolean withUI) {
		this.case_paths = case_paths;
		startTestEngine(title, case_paths, withUI, mIsExecuteConcurrently, false);
	}

	public void startTestEngine(String title, ArrayList<String> case_paths, boolean withUI, boolean isRemoteTask) {
		this.case_paths = case_paths;
		this.isRemoteTask = isRemoteTask;
		startTestEngine(title, case_paths, withUI, mIsExecuteConcurrently, isRemoteTask);
	}

	public void startTestEngine(String title, ArrayList<String> case_paths, boolean withUI,
			boolean isExecuteConcurrently, boolean isRemoteTask) {
		this.case_paths = case_paths;
		mIsExecuteConcurrently = isExecuteConcurrently;
		this.isRemoteTask = isRemoteTask;
		// With a UI, only the UI is built here and no test starts in this method. Without a UI,
		// the run starts at once.
		if (withUI) {
			uiCreator.createEngineUI(title);
		} else {
			startTestEngineAction(case_paths, isExecuteConcurrently, isRemoteTask);
		}
	}

	/**
	 * Bean runs go straight to the controller, are never remote and build no UI. case_paths is
	 * cleared so getCasePaths returns null.
	 */
	public void startTestEngine(ArrayList<CaseJsonBean> caseJsonBeans, boolean isExecuteConcurrently) {
		this.case_paths = null;
		mIsExecuteConcurrently = isExecuteConcurrently;
		this.isRemoteTask = false;
		engineExecution.startTest(caseJsonBeans, isExecuteConcurrently);
	}

	public void stopTestEngine() {
		if (engineExecution != null) {
			engineExecution.stopTest();
		}
	}

	public void registerObserver(AutoEngineExecutionObserver newObserver) {
		// Replaces the stored observer without unregistering the old one, so unregisterObserver
		// can then remove only the newest observer.
		observer = newObserver;
		AutoEngineExecutionStateNotifier.getInstance().register(this, observer);
	}

	public void unregisterObserver() {
		// The field is kept after unregistering, so a second call passes the same observer again.
		if (observer != null) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(this, observer);
		}
	}

	/**
	 * 初始化测试数据文件
	 * 
	 * @return 是否成功
	 */
	public boolean initUIAutomatorEngine() {
		// Must run before executeCommand, which otherwise meets a null uiAutomatorEngine; each
		// call makes a new engine.
		uiAutomatorEngine = new AutoEngineUIAutomator(context.get());
		return uiAutomatorEngine.perpareTestData();
	}

	/**
	 * 执行命令，独立于自动化核心数据
	 * 
	 * @param command
	 *            命令内容
	 */
	public void executeCommand(String command) {
		uiAutomatorEngine.executeCommand(command);
	}

	private void startTestEngineAction(ArrayList<String> case_paths, boolean isExecuteConcurrently,
			boolean isRemoteTask) {
		mIsExecuteConcurrently = isExecuteConcurrently;
		if (case_paths_latest == null) {
			engineExecution.startTest(case_paths, isExecuteConcurrently, isRemoteTask);
		} else if (case_paths_latest.isEmpty()) {
			ToastUtil.getInstance(context.get()).showToast(
					context.get().getString(
							R.string.plz_select_at_least_one_task), Toast.LENGTH_SHORT);
		} else {
			engineExecution.startTest(case_paths_latest, isExecuteConcurrently, isRemoteTask);
		}
	}
}
