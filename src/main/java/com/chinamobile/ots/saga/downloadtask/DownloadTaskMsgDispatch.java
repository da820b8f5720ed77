/*
 * Receives the download listener calls; when these come from DownloadTaskManager they arrive on
 * its worker thread, so the 2.5 second pause in onDownloadFinish holds that thread. The finish
 * step parses the saved task files with CaseFileParser and gathers every task item's scriptitem as
 * a case id. It then asks SyncCaseManager to fetch those cases into the OTS task folder. Only in
 * the sync's onFinish callback does it start AutoEngineManager with the same task file paths.
 * ExecutionObserver relays each engine event to the AutoEngineExecutionUIStateNotifier singleton,
 * stops the heartbeat while cases run and restarts it when they finish.
 */
package com.chinamobile.ots.saga.downloadtask;

import android.app.ActivityThread;
import android.content.Context;
import android.widget.Toast;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.LanguageSettingManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.CaseFileParser;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows download progress toasts, then syncs the case packages the downloaded tasks name and runs
 * the tasks in the auto engine. With a null context the toasts and the wait are skipped, and the
 * engine runs with the application.
 */
public class DownloadTaskMsgDispatch implements IDownloadTaskListener {
	/**
	 * May be null; CaseFileParser receives it as is, while doAuoEngine substitutes the
	 * application.
	 */
	private Context context;

	public DownloadTaskMsgDispatch(Context context) {
		this.context = context;
	}

	@Override
	public void onPreDownload(int taskCount) {
		if (context != null) {
			ToastUtil.getInstance(context).showToast(
					context.getString(R.string.DownloadTaskMsgDispatch_onPreDownload)
							+ taskCount + context.getString(R.string.DownloadTaskMsgDispatch_ge),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDownloading(String taskID, int taskCountIndex,
			List<String> taskFilePaths, boolean isDownloadSuccess) {
		if (context != null) {
			ToastUtil.getInstance(context).showToast(
					context.getString(R.string.DownloadTaskMsgDispatch_onDownloading)
							+ taskCountIndex + context.getString(R.string.DownloadTaskMsgDispatch_ge),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDownloadFinish(ArrayList<String> downloadTaskList, final ArrayList<String> downloadTaskFailList) {
		if (context != null) {
			ToastUtil.getInstance(context).showToast(
					context.getString(R.string.DownloadTaskMsgDispatch_onDownloadFinish),

					Toast.LENGTH_SHORT);
			// 等用户看清输出信息后再进行下一步
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}

		}
		// 寻找任务所需用例包并且执行;
		downloadCasesAndExecute(downloadTaskList);
	}

	/**
	 * Sync comes before execution: the engine is started from the sync listener's onFinish, so the
	 * task files can use cases just fetched into the task folder. onFinish starts it whatever
	 * successCasePath holds.
	 */
	private void downloadCasesAndExecute(ArrayList<String> downloadTaskList) {
		HashMap<TaskObject, List<String>> taskInfos = parseTasks(downloadTaskList);
		List<String> caseIds = getCaseIDs(taskInfos);
		

		SyncCaseManager util = new SyncCaseManager();
		util.setTargetCaseIDs(caseIds);
		String url = util.createSyncCaseUrl();
		String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
		util.setListener(new ISyncCaseListener() {
			
			@Override
			public void onStart(int totalSize) {
			}
			
			@Override
			public void onProgress(int index, String caseName, String caseID,
					String casePath, boolean success) {
			}
			
			@Override
			public void onFinish(int totalSize, ArrayList<String> successCasePath) {
				//用例包同步完成后执行任务;
				new HandlerWorkingManager(new OnHandlerWorking() {
					
					@Override
					public Object handlerWorking(Object[] objs) {
						doAuoEngine(downloadTaskList);
						return null;
					}
				}).work(-1, null);

				
			}
		});
		util.doSyncCase(url, savePath,null);
	}

	
	/**
	 * Wraps each path as a File for the parser, then maps each parsed task to the scriptitem of
	 * each of its items, in item order.
	 */
	private HashMap<TaskObject, List<String>> parseTasks(ArrayList<String> downloadTaskList) {
		HashMap<TaskObject, List<String>> res = new HashMap<TaskObject, List<String>>();
		ArrayList<File> downloadTaskFile = new ArrayList<File>();
		for (String str : downloadTaskList) {
			downloadTaskFile.add(new File(str));
		}
		
		CaseFileParser paser = new CaseFileParser(context);
		List<TaskObject> taskObjects = paser.parseFilesToTaskObjects(downloadTaskFile);
		for (TaskObject to : taskObjects) {
			List<String> caseIds = new ArrayList<String>();
			List<TaskObject.TaskItem> items = to.taskItemList;
			for(TaskObject.TaskItem item : items){
				String caseName = item.scriptitem;
				caseIds.add(caseName);
			}
			res.put(to, caseIds);
		}
		return res;
	}
	
	/**
	 * Flattens every task's list without removing duplicates, so a case named by two tasks appears
	 * twice; HashMap iteration gives no fixed task order.
	 */
	private List<String> getCaseIDs(HashMap<TaskObject, List<String>> taskInfos){
		List<String> caseIds = new ArrayList<String>();
		Iterator<Map.Entry<TaskObject, List<String>>> iter = taskInfos.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<TaskObject, List<String>> entry = iter.next();
			caseIds.addAll(entry.getValue());
		}
		return caseIds;
	}
	
	/**
	 * Registers the observer before startTestEngine so events from the start are delivered; it
	 * also sets the current language and passes a localized run name from resources.
	 */
	private AutoEngineManager doAuoEngine(ArrayList<String> executeList) {
		Context engineContext = context != null ? context : ActivityThread.currentApplication();
		AutoEngineManager engineController = new AutoEngineManager(engineContext);
		engineController.registerObserver(new ExecutionObserver(engineController));
		engineController.setLanguage(LanguageSettingManager.getInstance(engineContext).getCurrentLanguageValue()); 
		engineController.startTestEngine(engineContext.getString(R.string.DownloadTaskMsgDispatch_doAuoEngine), executeList, true,
				true);
		return engineController;
	}

	/**
	 * Keeps the engine so that, once all cases finish, the observer can unregister itself.
	 */
	private class ExecutionObserver implements AutoEngineExecutionObserver {
		private AutoEngineManager engineController;

		public ExecutionObserver(AutoEngineManager engineController) {
			this.engineController = engineController;
		}

		@Override
		public void onCaseStart(List<File> files) {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnCaseStart(
					files);
		}

		@Override
		public void onSingleCasePreStart(CaseExecuteStatusObject object) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleCasePreStart(object);// 界面展示

		}

		@Override
		public void onSingleCaseProgress(CaseObject object,
				ArrayList<String> executingRes) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleCaseProgress(
							object, executingRes);
			// Called on every case progress event; the heartbeat stays stopped until onCaseFinish
			// restarts it.
			HeartBeatManager.getInstance().stopHeartbeat();

		}

		@Override
		public void onSingleCaseFinish(String... reportPaths) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleCaseFinish(reportPaths);

		}

		@Override
		public void onCaseProgress() {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnProgress();
		}

		@Override
		public void onCaseInterrupt() {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnCaseInterrupt();

		}

		@Override
		public void onCaseFinish() {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnCaseFinish();
			// Ends the run for this observer: it detaches from the engine, and the heartbeat
			// stopped during case progress resumes.
			engineController.unregisterObserver();
			HeartBeatManager.getInstance().startHeartbeat();

		}

		@Override
		public void onSingleTaskStart(TaskObject taskObject, int index,
				int totalSize) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleTaskStart(taskObject, index, totalSize);

		}

		@Override
		public void onSingleTaskFinish(TaskObject taskObject) {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnSingleTaskFinish(taskObject);
		}

		@Override
		public void onTaskStart(int totalTask) {
			AutoEngineExecutionUIStateNotifier.getInstance().notifyOnTaskStart(
					totalTask);
		}

		@Override
		public void onTaskInterrupt() {
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnTaskInterrupt();
		}

		@Override
		public void onTaskFinish() {
			// Task-level events are only relayed; heartbeat and observer state change only on case
			// events.
			AutoEngineExecutionUIStateNotifier.getInstance()
					.notifyOnTaskFinish();
		}
	}

}
