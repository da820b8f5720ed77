/*
 * Runs a batch of test cases on a background thread that it starts itself. The cases come either
 * as case files or as CaseJsonBean objects. A start method sets the input and launches run(),
 * which empties the temporary folder, holds a wake lock and calls executeMoreCaseFiles. That
 * method asks CaseFileParser to turn each input into CaseExecutorThread objects, starts them in
 * order and reports progress through AutoEngineExecutionStateNotifier.
 * caseExecuteManagerThreadsForStop holds the threads that are still live, so stopLocalCases can
 * stop them from another thread and the final wait can join them. A constructor must configure the
 * parser and CaseExecutorConf before any start method is called.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.util.common.AlertWakeLock;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * [功能描述]：单机脚本执行
 */
public class CaseExecutor implements Runnable {
    /**
     * Held weakly so this executor does not keep the Context alive; run() hands context.get() to
     * the wake lock, and that value is null once the Context has been collected.
     */
    private WeakReference<Context> context;
    private List<File> caseFiles;
    private CaseFileParser caseParser;
    private List<CaseJsonBean> caseJsonBeans;
    /**
     * A CopyOnWriteArrayList, so stopLocalCases can iterate it from another thread while the run
     * loop adds and removes threads. The final wait sets it to null, and executeMoreCaseFiles
     * creates it again at the start of each run.
     */
    private List<CaseExecutorThread> caseExecuteManagerThreadsForStop;
    private List<CaseExecuteStatusObject> caseExecuteStatusList;
    /**
     * Passed to the parser for every input. The task constructor takes it from the task, the two
     * local start methods force it to 1, and startRemoteCases keeps whatever the constructor set.
     */
    private int repeatTimes;
    /**
     * Set by stopLocalCases and read by the loop. Only init resets it to false, so once it is set,
     * later runs on this instance process no inputs.
     */
    private boolean isAllCaseExecuteInterrupt;
    private boolean isExecuteConcurrently;
    private AutoEngineManager engineManager=null;
    /**
     * Only startRemoteCases sets it to true, and run's finally block clears it, so waitForRunEnd
     * blocks only for runs started that way.
     */
    private volatile boolean running = false;

    /**
     * Sets up a planned task run. Reports go under the plan report folder, and the plan and
     * execute IDs are turned into strings, so task ID 7 becomes "7". Reports upload automatically
     * only when the task's result type is 0. Monitoring follows the argument, uploads may use any
     * network, and packet capture is off.
     */
    public CaseExecutor(Context context, boolean isMonitorWhenTesting, List<File> caseFiles, TaskObject task, AutoEngineManager engineManager) {
        isAllCaseExecuteInterrupt = false;
        isExecuteConcurrently = false;
        repeatTimes = 0;
        this.engineManager = engineManager;
        init(context);
        // init must run first because it creates caseParser, which these calls configure.
        caseParser.setExecutePath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
        caseParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
        caseParser.setPlanID(task.getTaskID() + "");
        caseParser.setExecuteID(task.getExcuteid() + "");
        caseParser.setTaskName(task.getTaskname());
        CaseExecutorConf.getInstance().init(context).setMonitorWhenTesting(isMonitorWhenTesting);
        CaseExecutorConf.getInstance().init(context).setUploadAnyNetwork(true);
        CaseExecutorConf.getInstance().init(context).setUploadReportAuto(task.getResultType() == 0);
        CaseExecutorConf.getInstance().init(context).setCapturePacketWhenTesting(false);
        this.repeatTimes = task.getRepeattimes();
        this.caseFiles = caseFiles;
    }

    /**
     * Sets up a run from the global basic configuration. When the manager's app ID is non-empty,
     * reports go to a folder named after that ID under the third-party report folder; otherwise
     * the parser keeps its own report path.
     */
    public CaseExecutor(Context context, AutoEngineManager engineManager) {
        isAllCaseExecuteInterrupt = false;
        isExecuteConcurrently = false;
        repeatTimes = 0;
        this.engineManager = engineManager;
        init(context);

        if(engineManager.getAppID()!=null && !engineManager.getAppID().equals("")){
        	caseParser.setReportPath(
        			OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT
        					+ File.separator + engineManager.getAppID()));
        }

        CaseExecutorConf.getInstance().init(context).setMonitorWhenTesting(
                GlobalConf.BasicConfiguration.isMonitorWhenTesting);
        CaseExecutorConf.getInstance().init(context).setUploadAnyNetwork(
                GlobalConf.BasicConfiguration.isUploadAnyNetwork);
        CaseExecutorConf.getInstance().init(context).setUploadReportAuto(
                GlobalConf.BasicConfiguration.isUploadReportAuto);
        CaseExecutorConf.getInstance().init(context).setCapturePacketWhenTesting(
                GlobalConf.BasicConfiguration.isCapturePacketWhenTesting);
    }

    @Override
    public void run() {
        // finally clears running even if cleanup or a case throws, so waitForRunEnd can still
        // return.
        try {
            FileUtils.delAllFile(Environment.getExternalStorageDirectory() + File.separator +
                    OTSDirManager.OTS_TEMP_DIR);
            // Keeps the device awake while the cases run; it is released only when
            // executeMoreCaseFiles returns normally.
            AlertWakeLock.acquire(context.get());

            executeMoreCaseFiles();
            AlertWakeLock.release();
        } finally {
            running = false;
        }
    }

    /**
     * Runs each given file once on a new thread. The concurrency flag is passed to each case
     * thread's start call and picks which reporting path the loop takes. running is not set here,
     * so waitForRunEnd returns at once.
     */
    public void startLocalCaseFiles(List<File> caseFiles, boolean isExecuteConcurrently) {
        this.isExecuteConcurrently = isExecuteConcurrently;
        this.caseFiles = caseFiles;
        this.repeatTimes = 1;
        new Thread(this).start();
    }

    /**
     * Works like startLocalCaseFiles for JSON case descriptions, but these are used only when
     * caseFiles is null or empty, because executeMoreCaseFiles prefers files.
     */
    public void startLocalCaseJson(List<CaseJsonBean> caseJsonBean, boolean isExecuteConcurrently) {
        this.isExecuteConcurrently = isExecuteConcurrently;
        this.caseJsonBeans = caseJsonBean;
        this.repeatTimes = 1;
        new Thread(this).start();
    }

    /**
     * Runs the files given to the task constructor one at a time, with that constructor's repeat
     * count, and marks the run as live for waitForRunEnd.
     */
    public void startRemoteCases() {
        isExecuteConcurrently = false;
        running = true;
        new Thread(this).start();
    }

    /**
     * The flag ends the loop at its next check, and every thread still in the list is asked to
     * stop.
     */
    public void stopLocalCases() {
        isAllCaseExecuteInterrupt = true;
        if (caseExecuteManagerThreadsForStop != null) {
            for (CaseExecutorThread caseExecuteManagerInNormal : caseExecuteManagerThreadsForStop) {
                caseExecuteManagerInNormal.stopCaseExecuteThread();
            }
        }
    }

    private void init(Context context) {
        this.context = new WeakReference<Context>(context);
        this.caseParser = new CaseFileParser(context,engineManager);
        caseExecuteManagerThreadsForStop = new CopyOnWriteArrayList<CaseExecutorThread>();
        caseExecuteStatusList = new ArrayList<CaseExecuteStatusObject>();
        isAllCaseExecuteInterrupt = false;
    }

    private void executeMoreCaseFiles() {
        int repeattime_case = this.repeatTimes;
        // Only one source is used per run, and files win over JSON beans.
        List<?> objs = (caseFiles != null && !caseFiles.isEmpty()) ? caseFiles : caseJsonBeans;

		// Reset for each run so that stop and the final wait see only this run's threads; the list
		// is null after a previous run's final wait.
		if (caseExecuteManagerThreadsForStop == null) {
            caseExecuteManagerThreadsForStop = new CopyOnWriteArrayList<CaseExecutorThread>();
        } else {
            caseExecuteManagerThreadsForStop.clear();
        }


        if (caseExecuteStatusList == null) {
            caseExecuteStatusList = new ArrayList<CaseExecuteStatusObject>();
        } else {
            caseExecuteStatusList.clear();
        }

        // executeTime counts how many times in a row the same case ID has run. Starting
        // caseIDLastTime at "N/A" makes the first case count as 1.
        int executeTime = 1;
        String caseIDLastTime = "N/A";
        List<CaseExecutorThread> caseExecutorThreads = null;

        AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseStart(engineManager,caseFiles);

        // i is passed to the parser as the input's index, and the loop also stops once the
        // interrupt flag is set.
        for (int i=0;i<objs.size() && !isAllCaseExecuteInterrupt;i++) {
            Object obj = objs.get(i);
            if (obj instanceof File) {
                File caseFile = (File) obj;
                // One input may yield several threads, and the inner loop runs them in order.
                caseExecutorThreads = caseParser.parseCaseFile(caseFile, i, repeattime_case, engineManager.getLanguage(),engineManager.getAppID());
            } else if (obj instanceof CaseJsonBean) {
                caseExecutorThreads = caseParser.parseCaseJsonObject((CaseJsonBean) obj, i, repeattime_case, engineManager.getLanguage(),engineManager.getAppID());
            }

            for (CaseExecutorThread caseExecuteManagerThread : caseExecutorThreads) {
                if (isAllCaseExecuteInterrupt) {
                    AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(engineManager);
                    break;
                }

				CaseObject caseObject = caseExecuteManagerThread.getCaseObject();
                caseExecuteManagerThreadsForStop.add(caseExecuteManagerThread);

                CaseExecuteStatusObject caseExecuteStatusObject = new CaseExecuteStatusObject();
                caseExecuteStatusObject.setExecute_case_id(caseObject.getCaseItem()
                        .getBaseStandardNum());
                caseExecuteStatusObject.setExecute_case_type(caseObject.getCaseItem()
                        .getTaskitemname());
                caseExecuteStatusObject.setExecute_case_index(caseObject.getCaseIndexID());
				// The total is the number of inputs, not the number of threads, so a file parsed
				// into three threads still counts as one.
				caseExecuteStatusObject.setTotal_case_count(objs.size());

                // Sequential mode only. For example, case IDs A, A, B are reported with repeat
                // times 1, 2, 1.
                if (!isExecuteConcurrently) {
                    if (caseIDLastTime.equals(caseObject.getCaseItem()
                            .getBaseStandardNum())) {
                        executeTime++;
                    } else {
                        executeTime = 1;
                    }
					caseExecuteStatusObject.setExecute_case_repeattime(executeTime);
					AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCasePreStart(engineManager,caseExecuteStatusObject);
				}

                // Checked again after the pre-start notice, so a stop that arrives during the
                // notice keeps this case from starting.
                if (isAllCaseExecuteInterrupt) {
                    AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(engineManager);
                    break;
                }

                // In sequential mode the loop treats the case as finished once this call returns,
                // and reads its report paths next.
                caseExecuteManagerThread.startCaseExecuteThread(isExecuteConcurrently);

                if (!isExecuteConcurrently) {
                    caseIDLastTime = caseObject.getCaseItem()
                            .getBaseStandardNum();

                    String caseDetailReportFilePathAbsolute = caseObject.getCaseDetailReportFilePathAbsolute();
                    String caseAbstractReportFilePathAbsolute = caseObject.getCaseAbstractReportFilePathAbsolute();
                    // Optional report paths stay empty strings when the case has no device info
                    // writer, monitor or packet capture.
                    String deviceInfoPath = "";
                    if (caseObject.getDeviceInfoWriter() != null) {
                        deviceInfoPath = caseObject.getDeviceInfoWriter().getReportOutputPath();
                    }
                    String monitorPath = "";
                    if (caseObject.getMonitorCaseObject() != null) {
                        monitorPath = caseObject.getMonitorCaseObject().getMonitorConfiguration().reportFilePath;
                    }
                    String packetPath = "";
                    if (caseObject.getPcapExecuteObject() != null) {
                        packetPath = caseObject.getPcapExecuteObject().getPcapConfiguration().reportAbstractFilePath;
                    }
                    AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseFinish(engineManager, caseDetailReportFilePathAbsolute, caseAbstractReportFilePathAbsolute, deviceInfoPath, monitorPath, packetPath);
                }else{
                    // Concurrent cases are only recorded as unfinished here; the loop waits for
                    // them at the end in waitForAllCaseExecuteManagerThreadsEnd.
                    caseExecuteStatusObject.setExecuteFinish(false);
                    caseExecuteStatusList.add(caseExecuteStatusObject);
                }

                // Pauses about two seconds between cases with a garbage collection request in the
                // middle; interrupts are swallowed so the pause cannot end the run.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                System.gc();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // Concurrent cases may still run: they stay in the list for stop and the final wait.
                if (!isExecuteConcurrently && caseExecuteManagerThreadsForStop != null
                        && caseExecuteManagerThreadsForStop
                        .contains(caseExecuteManagerThread)) {
                    // A sequential thread has finished by now, so it is released here instead of
                    // at the final wait.
                    caseExecuteManagerThreadsForStop
                            .remove(caseExecuteManagerThread);
                    caseExecuteManagerThread.clear();
                }
            }
        }

        // Blocks until every thread still in the list has ended, then clears them and nulls the
        // list.
        waitForAllCaseExecuteManagerThreadsEnd();

		// Only the thread list from the last input is cleared here.
		if (caseExecutorThreads != null) {
			caseExecutorThreads.clear();
		}

		// A stop may have come after the loop's last check, so the interrupt is reported again;
		// the finish notice that follows is always sent.
		if (isAllCaseExecuteInterrupt) {
			AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(engineManager);
		}

		AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseFinish(engineManager);
	}

	/** Blocks until the run that startRemoteCases began has ended, all its cases included. */
	public void waitForRunEnd() {
		// Polls every 50 ms; an interrupt ends the wait early even if the run is still going.
		while (running) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Joins the threads in list order, waiting only on those not yet finished, and clears each
	 * one. Because the list is nulled afterwards, a later stopLocalCases finds nothing to stop.
	 */
	public void waitForAllCaseExecuteManagerThreadsEnd() {
        if (caseExecuteManagerThreadsForStop != null) {
            for (CaseExecutorThread caseExecuteManagerThread : caseExecuteManagerThreadsForStop) {
                if (!caseExecuteManagerThread.isCaseExecuteThreadFinish()) {
                    caseExecuteManagerThread.waitForCaseExecuteThreadEnd();
                }

				caseExecuteManagerThread.clear();
			}

			caseExecuteManagerThreadsForStop = null;
		}
	}

}
