/*
 * Runs one test case, either on its own thread or on the caller's, and around it starts and stops
 * optional device-info, monitor and packet-capture collectors, then optionally uploads their
 * reports. The constructor stamps every report file name with one timestamp and stores the paths
 * in the CaseObject before anything runs. run() builds the executor, starts the collectors,
 * executes and waits, gives the CSV writer up to 10 s, stops monitor and capture, and uploads.
 * Other threads poll the volatile finish flag through waitForCaseExecuteThreadEnd, and clear()
 * drops references afterwards.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.lang.ref.WeakReference;

public class CaseExecutorThread extends Thread {

	/**
	 * Held weakly, so context.get() can yield null once the Context has been collected.
	 */
	private WeakReference<Context> context = null;
	private CaseObject caseObject = null;
	private CaseExecutorImpl caseExecutorImpl = null;
	private Handler reportUploadHandler;
	private Looper mLooper = null;
	private AutoEngineManager manager = null;
	/**
	 * Volatile because run() writes it on the case thread while other threads poll it. It starts
	 * true and is false only while run() is working, so a wait that begins before run() clears it
	 * returns at once.
	 */
	private volatile boolean isCaseExecuteThreadFinish = true;

	public CaseExecutorThread(Context context, CaseObject caseObject,
			Handler reportUploadHandler, AutoEngineManager manager) {
		super();
		this.context = new WeakReference<Context>(context);
		this.caseObject = caseObject;
		this.manager = manager;

		this.reportUploadHandler = reportUploadHandler;
		isCaseExecuteThreadFinish = true;
		// Called after context is assigned, because the device-info writer built inside reads
		// context.get(). One timestamp is taken here, so all report files from this run share the
		// same suffix.
		updateReportsExecuteTime(caseObject, System.currentTimeMillis());
	}

	public CaseObject getCaseObject() {
		return caseObject;
	}

	public void run() {
		// The main thread already has a Looper, and Looper.prepare() throws on any thread that has
		// one. If it throws, the error is swallowed and mLooper stays null, so the quit at the end
		// is skipped.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Looper.prepare();
				mLooper = Looper.myLooper();
			} catch (Exception e) {
			}
		}
		isCaseExecuteThreadFinish = false;
		// The executor is created here and not in the constructor, so stopCaseExecuteThread() does
		// nothing until run() has begun.
		caseExecutorImpl = new CaseExecutorImpl(context.get(), caseObject,manager);
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().startMonitorThread();
		}
		if (caseObject.isCapturePacket()) {
			caseObject.getPcapExecuteObject().startPcapThread();// 启动抓包线程
		}
		if (caseObject.isDeviceInfo()) {
			caseObject.getDeviceInfoWriter().writeCsvFile();// 启动设备信息采集线程
		}
		caseExecutorImpl.executeCase();
		// Blocks until the case itself has completed, so the collectors below are stopped only
		// after the case ends.
		caseExecutorImpl.waitForThreadEnd();
		// 等待所有信息写入CSV再结束用例执行线程
		if (caseObject.isDeviceInfo()) {
			// Waits at most 10000 ms for device info to reach the CSV before the other collectors
			// are stopped and the files are uploaded.
			caseObject.getDeviceInfoWriter().waitForWriterThreadEnd(10000l);
		}
		// 等待其它线程结束
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().stopMonitorThread();
		}
		if (caseObject.isCapturePacket()) {
			caseObject.getPcapExecuteObject().stopPcapThread();
		}
		// Uploads go in a fixed order with 200 ms pauses: device info, monitor, capture, case
		// summary, case detail. Only the monitor and capture uploads are wrapped in try, so an
		// exception there still lets the summary and detail uploads run.
		if (caseObject.isUploadReportAuto()) {
			// upload report file
			if (caseObject.isDeviceInfo()) {
				UploadReportManager.getInstance().uploadResult(
						caseObject.getAppID(),
						caseObject.getCaseItem().getTaskitemname(),
						caseObject.getDeviceInfoWriter().getReportOutputPath(),
						caseObject.getCaseReportZipPath(), true,
						caseObject.isUploadReportAnyNW(), reportUploadHandler,false);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			if (caseObject.isMonitorCase()) {
				try {
					UploadReportManager.getInstance().uploadResult(
							caseObject.getAppID(),
							caseObject.getCaseItem().getTaskitemname(),
							caseObject.getMonitorCaseObject()
									.getMonitorConfiguration().reportFilePath,
							caseObject.getMonitorCaseObject()
									.getMonitorConfiguration().reportZipDirPath,
							true, caseObject.isUploadReportAnyNW(),
							reportUploadHandler,false);
				} catch (Exception e) {
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}

			}
			if (caseObject.isCapturePacket()) {
				try {
					UploadReportManager
							.getInstance()
							.uploadResult(
									caseObject.getAppID(),
									caseObject.getCaseItem().getTaskitemname(),
									caseObject
											.getPcapExecuteObject()
											.getPcapConfiguration().reportAbstractFilePath,
									caseObject.getPcapExecuteObject()
											.getPcapConfiguration().reportZipDirPath,
									true, caseObject.isUploadReportAnyNW(),
									reportUploadHandler,false);
				} catch (Exception e) {
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			// upload case summary report
			UploadReportManager.getInstance().uploadResult(
					caseObject.getAppID(),
					caseObject.getCaseItem().getTaskitemname(),
					caseObject.getCaseAbstractReportFilePathAbsolute(),
					caseObject.getCaseReportZipPath(), true,
					caseObject.isUploadReportAnyNW(), reportUploadHandler,false);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// upload detailed case report
			UploadReportManager.getInstance().uploadResult(
					caseObject.getAppID(),
					caseObject.getCaseItem().getTaskitemname(),
					caseObject.getCaseDetailReportFilePathAbsolute(),
					caseObject.getCaseReportZipPath(), true,
					caseObject.isUploadReportAnyNW(), reportUploadHandler,false);
		}
		// Set before the Looper is released, so threads polling the flag can return while this
		// thread is still shutting down.
		isCaseExecuteThreadFinish = true;
		// quit() comes before loop(), so loop() returns instead of blocking this thread forever.
		if (Looper.myLooper() != Looper.getMainLooper() && mLooper != null) {
			mLooper.quit();
			Looper.loop();
		}
	}
	
	/**
	 * With false, the case runs on the caller's thread, which blocks until execution and uploads
	 * finish.
	 */
	public void startCaseExecuteThread(boolean isInThread){
		if(isInThread){
			start();
		}else{
			run();
		}
	}

	public void stopCaseExecuteThread() {
		// caseExecutorImpl exists only once run() has begun and until clear() is called; a stop
		// before that has no case to stop yet.
		if (caseExecutorImpl != null) {
			caseExecutorImpl.stopTask();
		}
	}

	public boolean isCaseExecuteThreadFinish() {
		return isCaseExecuteThreadFinish;
	}

	/**
	 * Polls every 20 ms and ignores interrupts, so an interrupted caller keeps waiting until the
	 * flag is set.
	 */
	public void waitForCaseExecuteThreadEnd() {
		while (!isCaseExecuteThreadFinish()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Use only after the case has finished, because run() still reads caseObject and context.
	 */
	public void clear() {
		if (caseExecutorImpl != null) {
			caseExecutorImpl.clear();
			caseExecutorImpl = null;
		}
		caseObject = null;
		reportUploadHandler = null;
		context = null;
	}
	/**
	 * Builds every report name as plan_baseStandard_execute-time. For example, plan "P1", standard
	 * "S2", execute "E3" and formatted time T give "P1_S2_E3-T.summary.csv", and the detail name
	 * swaps the suffix to ".detail.csv".
	 */
	private void updateReportsExecuteTime(CaseObject caseObject,long time){
		String planID = caseObject.getPlanID();
		String executeID = caseObject.getExecuteID();
		// update case report path
		String caseAbstractReportOutputFileName = caseObject.getPlanID() + "_"
				+ caseObject.getCaseItem().getBaseStandardNum() + "_"
				+ caseObject.getExecuteID() + "-"
				+ DateFormater.format4(time) + ".summary.csv";
		String caseDetailReportOutputFileName = caseAbstractReportOutputFileName
				.replace(".summary.csv", ".detail.csv");
		caseObject.setCaseAbstractReportFilePathAbsolute(caseObject
				.getCaseReportOutputPath()
				+ File.separator
				+ caseAbstractReportOutputFileName);
		caseObject.setCaseDetailReportFilePathAbsolute(caseObject
				.getCaseReportOutputPath()
				+ File.separator
				+ caseDetailReportOutputFileName);
		// 设备采集保存文件路径
		if (caseObject.isDeviceInfo()) {
			String deviceInfoOutputFileName = planID + "_"
					+ caseObject.getCaseItem().getBaseStandardNum() + "_"
					+ executeID + "-"
					+ DateFormater.format4(time)
					+ ".deviceinfo.csv";
			String deviceInfoOutputFilePath = caseObject.getCaseReportOutputPath()
					+ File.separator + deviceInfoOutputFileName;
			DevicewriteCsv deviceInfoWriter = new DevicewriteCsv(
					context.get(), deviceInfoOutputFilePath,
					caseObject.getLanguage());
			caseObject.setDeviceInfoWriter(deviceInfoWriter);
		}
		// 监控报告保存文件路径
		if (caseObject.isMonitorCase()) {
			String monitorReportOutputFileName = planID + "_"
					+ caseObject.getCaseItem().getBaseStandardNum() + "_"
					+ executeID + "-"
					+ DateFormater.format4(time)
					+ ".monitor.csv";
			String monitorReportFilePath = caseObject.getCaseReportOutputPath()
					+ File.separator + monitorReportOutputFileName;
			// The monitor upload in run() later reads the report path from the monitor
			// configuration, so it has to be set here.
			caseObject.getMonitorCaseObject().updateMonitorReportFilePath(
					monitorReportFilePath);
		}
		// 抓包文件保存路径
		if (caseObject.isCapturePacket()) {
			String pcapDetailReportOutputFileName = planID + "_"
					+ caseObject.getCaseItem().getBaseStandardNum() + "_"
					+ executeID + "-"
					+ DateFormater.format4(time)
					+ ".pcap.detail.csv";
			String pcapDetailReportOutputFilePath = caseObject.getCaseReportOutputPath()
					+ File.separator + pcapDetailReportOutputFileName;

			String pcapAbstractReportOutputFileName = planID + "_"
					+ caseObject.getCaseItem().getBaseStandardNum() + "_"
					+ executeID + "-"
					+ DateFormater.format4(time)
					+ ".pcap.summary.csv";
			String pcapAbstractReportOutputFilePath = caseObject.getCaseReportOutputPath()
					+ File.separator
					+ pcapAbstractReportOutputFileName;
			// Sets both capture report paths; run() uploads the summary one
			// (reportAbstractFilePath).
			caseObject.getPcapExecuteObject().updatePcapReportFilePath(
					pcapDetailReportOutputFilePath,
					pcapAbstractReportOutputFilePath);
		}
	}
}
