/*
 * Starts an additional report for a third-party request and later stops it on a background thread,
 * handing the resulting report paths to a listener. createAdditionalReport picks a folder and test
 * case id by request type, lets the caller's appinfo override them, and stores the started
 * ServiceTestConnectionUtil in a field that stopAdditionalReport reads.
 */
package com.chinamobile.ots.proxy;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.proxy.i.AdditionalReporsListener;
import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.util.List;

public class ProxyManager {

	private Context context = null;
	/**
	 * Holds only the most recently started report; each create call replaces it.
	 */
	private ServiceTestConnectionUtil util = null;

	public ProxyManager(Context context) {
		this.context = context;
	}

	public void createAdditionalReport(String appid, int type, String[] appinfo) {
		String path = OTSDirManager.getFullPath(OTSDirManager.OTS_OTHER_REPORT_MANUAL);
		String createOn = DateFormater.format4(System.currentTimeMillis());
		String testCaseID = "00000000";
		String language = "zh";
		// Types other than these three keep the manual report folder and the test case id
		// "00000000".
		switch (type) {
			case ProxyValues.THIRD_PARTY_CAPACITY_CODE_ANSWER : {
				path = OTSDirManager.getFullPath(OTSDirManager.OTS_ANSWER_REPORT_MANUAL);
				testCaseID = "05004";
				// appinfo must not be null. For an answer report with exactly five entries, entry
				// 0 and entries 4, 2 and 3 are written as a MOS database row.
				if (appinfo.length == 5) {
					Mos_Database mos_Database = Mos_Database.getInstance(context); // 获得单例对象
					mos_Database.insertmosstatus(appinfo[0], "", "", appinfo[4], appinfo[2], appinfo[3]); // 将数据插入到数据库
				}
				break;
			}
			case ProxyValues.THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_LX : {
				path = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appid;
				testCaseID = "02100";
				break;
			}
			case ProxyValues.THIRD_PARTY_CAPACITY_SERVICE_TEST_HE_SPEEDTEST : {
				path = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appid;
				testCaseID = "01001";
				break;
			}
		}
		// These overrides run after the switch, so a five-entry answer report, for example, ends
		// with testCaseID appinfo[1], not "05004".
		if (appinfo.length == 1) {
			createOn = appinfo[0];
		} else if (appinfo.length > 1) {
			createOn = appinfo[0];
			testCaseID = appinfo[1];
		}
		util = new ServiceTestConnectionUtil(context, path, createOn, testCaseID);
		util.doDeviceInfo(language, null);
		util.doMonitor(language, "04001");
	}

	public void stopAdditionalReport(final AdditionalReporsListener additionalReporsListener) {
		if (util != null) {
			// The report started last is taken now, so one started after this call keeps running.
			final ServiceTestConnectionUtil started = util;
			Thread thread = new Thread() {
				@Override
				public void run() {
					started.stopAll();
					List<String> outPath = started.getAllReportPath();
					String outPathArr[] = new String[outPath.size()];
					outPathArr = outPath.toArray(outPathArr);
					String sectionPath = "";
					// With no report paths the listener gets "" and an empty array, otherwise the
					// folder of the first path; the callback runs on the new thread.
					if (outPathArr.length > 0) {
						try {
							sectionPath = new File(outPathArr[0]).getParent();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (additionalReporsListener != null)
						additionalReporsListener.onReportsCreate(sectionPath, outPathArr);
				}
			};
			thread.start();
		}
	}
}
