/*
 * Measures one test run on an Android device and stores its results in a local report database. A
 * caller starts a run with recordBeginningAction, which snapshots the time, the WiFi and mobile
 * byte counters and the active network. The caller then ends it with recordEndingAction or
 * recordEndingActionIntoDB, which turn the counter differences into a duration and per-network
 * traffic in KB. KPI strings from a test case are parsed by insertKpiToDBWithFilter and
 * insertKpiToDB into per-test beans, and they also leave p1 to p4 and kpi in fields that
 * recordResultIntoDB copies into the tool record, so KPIs are inserted before the run is written.
 * recordResultIntoDB also adds the run's traffic and stay time to per-day totals.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.tbbean.TAnswer;
import com.chinamobile.ots.engine.auto.db.tbbean.TBrowse;
import com.chinamobile.ots.engine.auto.db.tbbean.TDial;
import com.chinamobile.ots.engine.auto.db.tbbean.TDns;
import com.chinamobile.ots.engine.auto.db.tbbean.TEmail;
import com.chinamobile.ots.engine.auto.db.tbbean.THttpDownload;
import com.chinamobile.ots.engine.auto.db.tbbean.TMms;
import com.chinamobile.ots.engine.auto.db.tbbean.TMonitor;
import com.chinamobile.ots.engine.auto.db.tbbean.TPing;
import com.chinamobile.ots.engine.auto.db.tbbean.TSms;
import com.chinamobile.ots.engine.auto.db.tbbean.TSpeedTest;
import com.chinamobile.ots.engine.auto.db.tbbean.TStayInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TToolRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTrafficInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TVideo;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;
import com.chinamobile.ots.util.gps.LocationData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance follows one run at a time: each recordBeginningAction overwrites the start fields,
 * and only the two KPI insert methods are synchronized.
 */
public class UserBehaviorMonitor {
	private Context mContext;
	/**
	 * Set only by the three-argument recordBeginningAction and copied into both the tool and task
	 * records; it stays null if only the one-argument form is ever used.
	 */
	private String appID;
	
	/**
	 * 是否需要进行DB记录
	 */
	private boolean isRecordToDB = true;

	/**
	 * 记录操作起始时间
	 */
	private long startTime = 0;

	/**
	 * 操作持续时间（单位：ms）
	 */
	private long duration = 0;
	
	/**
	 * Stay times in milliseconds for 2G, 3G and LTE; recordEndingAction zeroes all three and sets
	 * at most one of them to the run's duration, and recordResultIntoDB adds them to the day's
	 * TStayInfo row.
	 */
	private long durationStay2G = 0;
	private long durationStay3G = 0;
	private long durationStayLTE = 0;
	/**
	 * 操作类别索引
	 */
	private String type = "";

	/**
	 * Test type passed through to TTaskRecordInfo; it keeps the last value given to the
	 * three-argument recordBeginningAction.
	 */
	private int recordType = 0;

	/**
	 * 驻留的网络类型
	 */
	private String stayNetwork = "";

	/**
	 * 实际结束时候所占流量的类型 最后选择的是哪种流量 2G 3G 或者4G WIFI
	 */
	private String trafficnetwork = "";

	/**
	 * 操作开始和操作完成的总的流量信息
	 */
	private long trafficuplinkWifiStart = 0;
	private long trafficdownlinkWifiStart = 0;
	private long trafficuplinkWifiEnd = 0;
	private long trafficdownlinkWifiEnd = 0;
	private long trafficuplinkMobileStart = 0;
	private long trafficdownlinkMobileStart = 0;
	private long trafficuplinkMobileEnd = 0;
	private long trafficdownlinkMobileEnd = 0;
	/**
	 * KB differences between end and start counters, filled by recordEndingAction;
	 * trafficuplinkTotal and trafficdownlinkTotal take either the WiFi or the mobile pair, chosen
	 * by trafficnetwork, and keep their previous values when trafficnetwork is none of the four
	 * codes.
	 */
	private double trafficuplinkWifiTotal = 0.0;
	private double trafficdownlinkWifiTotal = 0.0;
	private double trafficuplinkMobileTotal = 0.0;
	private double trafficdownlinkMobileTotal = 0.0;
	private double trafficuplinkTotal = 0.0;
	private double trafficdownlinkTotal = 0.0;
	
	/**
	 * Per-network share of this run's traffic in KB; at most one uplink/downlink pair is non-zero
	 * after recordEndingAction, and these are summed into the day's TTrafficInfo row.
	 */
	private double trafficuplink2G = 0.0;
	private double trafficdownlink2G = 0.0;
	private double trafficuplink3G = 0.0;
	private double trafficdownlink3G = 0.0;
	private double trafficuplinkLTE = 0.0;
	private double trafficdownlinkLTE = 0.0;
	private double trafficuplinkWIFI = 0.0;
	private double trafficdownlinkWIFI = 0.0;

	/**
	 * KPI strings already written by insertKpiToDB; a repeated string is skipped, and clear()
	 * empties the list so the same string can be written again.
	 */
	private ArrayList<String> insertDBResList = null;
	
	/**
	 * Parsed values of the most recent insertKpiToDB call, whose meaning depends on the test type;
	 * recordResultIntoDB copies them into TToolRecordInfo. They are not reset between runs, so a
	 * run with no KPI insert reuses the previous run's values.
	 */
	private double p1 = 0.0, p2 = 0.0, p3 = 0.0, p4 = 0.0;
	private double kpi = 0.0;
	
	/**
	 * 获取Context
	 * @return mContext 上下文参数
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * 获取开始时间
	 * @return startTime 开始时间
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 获取持续时间
	 * @return duration 持续时间（单位：s）
	 */
	public long getDuration() {
		// Milliseconds are truncated to whole seconds, for example 2999 ms gives 2; the 2G, 3G and
		// LTE getters below do the same.
		return duration / 1000;
	}

	/**
	 * 获取2G持续时间
	 * @return durationStay2G 2G持续时间（单位：s）
	 */
	public long getDurationStay2G() {
		return durationStay2G / 1000;
	}
	
	/**
	 * 获取3G持续时间
	 * @return durationStay3G 3G持续时间（单位：s）
	 */
	public long getDurationStay3G() {
		return durationStay3G / 1000;
	}
	
	/**
	 * 获取LTE持续时间
	 * @return durationStayLTE LTE持续时间（单位：s）
	 */
	public long getDurationStayLTE() {
		return durationStayLTE / 1000;
	}

	/**
	 * 获取类别
	 * @return type 类别（如下载等）
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * 获取驻留网络类型
	 * @return stayNetwork 驻留网络类型
	 */
	public String getStayNetwork() {
		return stayNetwork;
	}

	/**
	 * 获取流量网络类型
	 * @return trafficnetwork 流量网络类型
	 */
	public String getTrafficnetwork() {
		return trafficnetwork;
	}

	/**
	 * 获取WiFi上传流量开始值
	 * @return trafficuplinkWifiStart 上传流量开始值
	 */
	public long getTrafficuplinkWifiStart() {
		return trafficuplinkWifiStart;
	}

	/**
	 * 获取WiFi下载流量开始值
	 * @return trafficdownlinkWifiStart 下载流量开始值
	 */
	public long getTrafficdownlinkWifiStart() {
		return trafficdownlinkWifiStart;
	}

	/**
	 * 获取WiFi上传流量结束值
	 * @return trafficuplinkWifiEnd 上传流量结束值
	 */
	public long getTrafficuplinkWifiEnd() {
		return trafficuplinkWifiEnd;
	}

	/**
	 * 获取WiFi下载流量结束值
	 * @return trafficdownlinkWifiEnd 下载流量结束值
	 */
	public long getTrafficdownlinkWifiEnd() {
		return trafficdownlinkWifiEnd;
	}

	/**
	 * 获取上传流量开始值
	 * @return trafficuplinkMobileStart 上传流量开始值
	 */
	public long getTrafficuplinkMobileStart() {
		return trafficuplinkMobileStart;
	}

	/**
	 * 获取下载流量开始值
	 * @return trafficdownlinkMobileStart 下载流量开始值
	 */
	public long getTrafficdownlinkMobileStart() {
		return trafficdownlinkMobileStart;
	}

	/**
	 * 获取上传流量结束值
	 * @return trafficuplinkMobileEnd 上传流量结束值
	 */
	public long getTrafficuplinkMobileEnd() {
		return trafficuplinkMobileEnd;
	}

	/**
	 * 获取下载流量结束值
	 * @return trafficdownlinkMobileEnd 下载流量结束值
	 */
	public long getTrafficdownlinkMobileEnd() {
		return trafficdownlinkMobileEnd;
	}

	/**
	 * 获取WiFi上传总流量
	 * @return trafficuplinkWifiTotal 上传总流量
	 */
	public double getTrafficuplinkWifiTotal() {
		return trafficuplinkWifiTotal;
	}

	/**
	 * 获取WiFi下传总流量
	 * @return trafficdownlinkWifiTotal 下载总流量
	 */
	public double getTrafficdownlinkWifiTotal() {
		return trafficdownlinkWifiTotal;
	}

	/**
	 * 获取上传总流量
	 * @return trafficuplinkMobileTotal 上传总流量
	 */
	public double getTrafficuplinkMobileTotal() {
		return trafficuplinkMobileTotal;
	}

	/**
	 * 获取下载总流量
	 * @return trafficdownlinkMobileTotal 下载总流量
	 */
	public double getTrafficdownlinkMobileTotal() {
		return trafficdownlinkMobileTotal;
	}

	/**
	 * 获取上传总流量
	 * @return trafficuplinkTotal 上传总流量
	 */
	public double getTrafficuplinkTotal() {
		return trafficuplinkTotal;
	}

	/**
	 * 获取下传总流量
	 * @return trafficdownlinkTotal 下载总流量
	 */
	public double getTrafficdownlinkTotal() {
		return trafficdownlinkTotal;
	}
	
	public double getTrafficuplink2G() {
		return trafficuplink2G;
	}

	public double getTrafficdownlink2G() {
		return trafficdownlink2G;
	}

	public double getTrafficuplink3G() {
		return trafficuplink3G;
	}

	public double getTrafficdownlink3G() {
		return trafficdownlink3G;
	}

	public double getTrafficuplinkLTE() {
		return trafficuplinkLTE;
	}

	public double getTrafficdownlinkLTE() {
		return trafficdownlinkLTE;
	}
	public double getTrafficuplinkWIFI() {
		return trafficuplinkWIFI;
	}

	public double getTrafficdownlinkWIFI() {
		return trafficdownlinkWIFI;
	}
	
	/**
	 * Records to the database by default.
	 */
	public UserBehaviorMonitor(Context context) {
		this(context, true);
	}

	public UserBehaviorMonitor(Context context, boolean isRecordToDB) {
		this.mContext = context;
		this.isRecordToDB = isRecordToDB;
		insertDBResList = new ArrayList<String>();
	}

	/**
	 * 获取记录开始时间
	 * @param typeID 记录开始操作的类别
	 */
	public void recordBeginningAction(String typeID) {
		// Start time in epoch milliseconds; recordEndingAction measures duration from it, and
		// recordResultIntoDB uses it as the record time and to pick the day's date.
		startTime = System.currentTimeMillis();
		type = typeID;
		
		// recordEndingAction reads the same four getters, and each total is end minus start, so
		// both calls must use the same getter for each direction.
		trafficdownlinkWifiStart = TrafficStatsUtil.getWifiDownFlux();
		trafficuplinkWifiStart = TrafficStatsUtil.getWifiFlux();
		trafficdownlinkMobileStart = TrafficStatsUtil.getMobileDownFlux();
		trafficuplinkMobileStart = TrafficStatsUtil.getMobileUpFlux();
		
		String currentNetwork = NetworkUtil.getCurrentInUseNetworkType(mContext);
		// Maps the in-use network to the codes 1, 2 and 3 that recordEndingAction compares; any
		// other network type leaves stayNetwork unchanged from the previous run.
		if (currentNetwork.equals("2G")) {
			stayNetwork = "1";
		} else if (currentNetwork.equals("3G")) {
			stayNetwork = "2";
		} else if (currentNetwork.equals("LTE")) {
			stayNetwork = "3";
		}
		// WiFi wins over mobile when both report connected, giving code 4; with mobile only,
		// traffic takes the same code as stayNetwork, and with neither, trafficnetwork keeps its
		// earlier value.
		if(NetworkUtil.isWifiConnected(mContext)){
			trafficnetwork="4";
		}else if(NetworkUtil.isMobileConnected(mContext)){
			trafficnetwork=stayNetwork;
		}
	}

	/**
	 * 获取记录开始时间，并指定测试类型
	 * @param typeID 记录开始操作的类别
	 * @param recordType 记录测试类型
	 * @param appID 记录APPID
	 */
	public void recordBeginningAction(String typeID, int recordType, String appID) {
		// These are stored before the one-argument form runs, which does not touch them.
		this.recordType = recordType;
		this.appID = appID;
		recordBeginningAction(typeID);
	}

	/**
	 * 获取记录结束时间
	 * @return instance 是否完成操作
	 */
	public boolean recordEndingAction() {
		// Must follow recordBeginningAction; without it startTime is 0 and duration becomes the
		// whole epoch time.
		duration = System.currentTimeMillis() - startTime;
		
		trafficdownlinkWifiEnd = TrafficStatsUtil.getWifiDownFlux();
		trafficuplinkWifiEnd = TrafficStatsUtil.getWifiFlux();
		trafficdownlinkMobileEnd = TrafficStatsUtil.getMobileDownFlux();
		trafficuplinkMobileEnd = TrafficStatsUtil.getMobileUpFlux();
		
		// Byte differences are divided as longs, so KB is truncated before widening to double:
		// 3000 bytes gives 2.0, not about 2.93.
		trafficdownlinkWifiTotal = (trafficdownlinkWifiEnd - trafficdownlinkWifiStart) / 1024;
		trafficuplinkWifiTotal = (trafficuplinkWifiEnd - trafficuplinkWifiStart) / 1024;
		trafficdownlinkMobileTotal = (trafficdownlinkMobileEnd - trafficdownlinkMobileStart) / 1024;
		trafficuplinkMobileTotal = (trafficuplinkMobileEnd - trafficuplinkMobileStart) / 1024;

		// Only the branch for the network captured at start is written. Per-network fields and
		// stay durations start from 0 on each run, so an earlier run on another network adds
		// nothing again. WiFi sets no stay duration.
		trafficdownlink2G = trafficuplink2G = trafficdownlink3G = trafficuplink3G = 0;
		trafficdownlinkLTE = trafficuplinkLTE = trafficdownlinkWIFI = trafficuplinkWIFI = 0;
		durationStay2G = durationStay3G = durationStayLTE = 0;
		if (trafficnetwork.equals("1")) {
			trafficdownlinkTotal = trafficdownlinkMobileTotal;
			trafficuplinkTotal = trafficuplinkMobileTotal;
			trafficdownlink2G = trafficdownlinkMobileTotal;
			trafficuplink2G = trafficuplinkMobileTotal;
			durationStay2G = duration;
		} else if (trafficnetwork.equals("2")) {
			trafficdownlinkTotal = trafficdownlinkMobileTotal;
			trafficuplinkTotal = trafficuplinkMobileTotal;
			trafficdownlink3G = trafficdownlinkMobileTotal;
			trafficuplink3G = trafficuplinkMobileTotal;
			durationStay3G = duration;
		} else if (trafficnetwork.equals("3")) {
			trafficdownlinkTotal = trafficdownlinkMobileTotal;
			trafficuplinkTotal = trafficuplinkMobileTotal;
			trafficdownlinkLTE = trafficdownlinkMobileTotal;
			trafficuplinkLTE = trafficuplinkMobileTotal;
			durationStayLTE = duration;
		} else if (trafficnetwork.equals("4")) {
			trafficdownlinkTotal = trafficdownlinkWifiTotal;
			trafficuplinkTotal = trafficuplinkWifiTotal;
			trafficdownlinkWIFI = trafficdownlinkWifiTotal;
			trafficuplinkWIFI = trafficuplinkWifiTotal;
		}

		// Always returns true, so recordEndingActionIntoDB writes or not depending only on
		// isRecordToDB.
		return true;
	}

	/**
	 * 执行获取记录结束时间方法，并将结果写入数据库
	 * @param reportPaths 报告路径
	 */
	public void recordEndingActionIntoDB(String[] reportPaths) {
		// With isRecordToDB false, the measurements are still taken and can be read from the
		// getters.
		if (recordEndingAction()) {
			if (isRecordToDB) {
				recordResultIntoDB(reportPaths);
			}
		}
	}
	
	/**
	 * Scans result lines of the form prefix|result|payload|kpi and writes each payload through
	 * insertKpiToDB, stamped with the run's startTime; nothing happens when isRecordToDB is false.
	 */
	public synchronized void insertKpiToDBWithFilter(CaseObject object,
			ArrayList<String> resList) {

		if (isRecordToDB) {
					
			// Iterates over a copy rather than over resList itself.
			ArrayList<String> tempArray = new ArrayList<String>(resList);
			
			for (String str : tempArray) {
				String temp[] = null;

				// A line qualifies only if it is non-null, has text before the first |result, and
				// contains |kpi.
				if (null != str && str.contains("|result") && !str.split("\\|result")[0].equals("")
						&& str.contains("|kpi")) {

					// Splitting on |result| when present keeps the separating bar out of the
					// payload. Example: a|result|1(s)$2(ms)$3(Mbps)$4(Mbps)|kpi gives temp[1] as
					// 1(s)$2(ms)$3(Mbps)$4(Mbps)|kpi, and the next split cuts it to the four
					// $-separated values.
					if (str.contains("|result|")) {
						temp = str.split("\\|result\\|");
					} else {
						temp = str.split("\\|result");
					}
					
					String kpi_str = temp[1].split("\\|kpi")[0];

					insertKpiToDB(kpi_str, startTime);

				}
			}			
		}	
	}
	/**
	 * Parses one $-separated KPI string into the bean for the current type and inserts it. The
	 * type is matched by substring in a fixed order and the first match wins; an unmatched type
	 * still marks res as written but inserts nothing and leaves p1 to p4 and kpi unchanged.
	 */
	public synchronized void insertKpiToDB(String res, long startTime) {
		
		ReportDBCRUDUtil reportDBUtil = ReportDBCRUDUtil.getInstance();
		
		// A null database helper or a string already written returns at once, so a duplicate
		// string is stored only once until clear().
		if ((null == reportDBUtil) || this.insertDBResList.contains(res))
			return;
		
		// res is marked before parsing, so a string that throws while parsing is also skipped on
		// later calls.
		this.insertDBResList.add(res);
		
		
		// Every branch reads parts 0 to 3; fewer parts throw ArrayIndexOutOfBoundsException, and a
		// part that is not a number once its unit is removed throws NumberFormatException.
		String arrayTemp[] = res.split("\\$");
		
		if(type.contains("01001") || type.contains("63008")){
			// Units are stripped by plain replace before parsing:
			// 1.5(s)$20(ms)$30.2(Mbps)$5.1(Mbps) gives p1 1.5, p2 20, p3 30.2 and p4 5.1, and kpi
			// takes the download value 30.2.
			p1 = Double.parseDouble(arrayTemp[0].replace("(s)", ""));
			p2 = Double.parseDouble(arrayTemp[1].replace("(ms)", ""));
			p3 = Double.parseDouble(arrayTemp[2].replace("(Mbps)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(Mbps)", ""));
			
			TSpeedTest tspeedtest = new TSpeedTest();
			tspeedtest.setTime(startTime);
			tspeedtest.setDelay(p2);
			tspeedtest.setDownloadSpeed(p3);
			tspeedtest.setUploadSpeed(p4);
			tspeedtest.setDuration(p1);
			kpi = p3;
			ReportDBCRUDUtil.getInstance().insert(tspeedtest, false);
			
		}else if(type.contains("02001")|| type.contains("63009")){
			// The first part carries no unit and is parsed as it is.
			p1 = Double.parseDouble(arrayTemp[0]);
			p2 = Double.parseDouble(arrayTemp[1].replace("(%)", ""));
			p3 = Double.parseDouble(arrayTemp[2].replace("(ms)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(ms)", ""));
			
			TBrowse tbrowse = new TBrowse();
			tbrowse.setTime(startTime);
			tbrowse.setAvgDelay(p3);
			tbrowse.setAvgEightyDelay(p4);
			tbrowse.setRunTime(p1);
			tbrowse.setSuccessRate(p2);
			kpi = p3;
			ReportDBCRUDUtil.getInstance().insert(tbrowse, true);
			
		}else if(type.contains("05001")){

			p1 = Double.parseDouble(arrayTemp[0].replace("(s)", ""));
			p2 = Double.parseDouble(arrayTemp[1].replace("(s)", ""));
			p3 = Double.parseDouble(arrayTemp[2].replace("%", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(s)", ""));
			// p5 is only a copy of p4, used as the continuing time.
			double p5 = p4;
			
			TDial tdial = new TDial();
			tdial.setConnectingTime(p1);
			tdial.setContinuingTime(p5);
			tdial.setDuration(p2);
			tdial.setSuccessRate(p3);
			tdial.setTime(startTime);
			kpi = p1;
			ReportDBCRUDUtil.getInstance().insert(tdial, true);

		}else if(type.contains("05004")){
			p1 = Double.parseDouble(arrayTemp[0].replace("(s)", ""));
			// The second part is text stored as the test state, so p2 is fixed at 0.
			p2 = 0;
			p3 = Double.parseDouble(arrayTemp[2].replace("%", ""));
			p4 = Double.parseDouble(arrayTemp[3]);
			
			TAnswer tanswer = new TAnswer();
			tanswer.setCounts(p4);
			tanswer.setDuration(p1);
			tanswer.setSuccessRate(p3);
			tanswer.setTestState(arrayTemp[1]);
			tanswer.setTime(startTime);
			kpi = p3;
			ReportDBCRUDUtil.getInstance().insert(tanswer, true);
			
		}else if(type.contains("03005")){
			// The first part is the send address, stored as text, so p1 is 0.
			p1 = 0;
			p2 = Double.parseDouble(arrayTemp[1].replace("%", ""));
			p3 = Double.parseDouble(arrayTemp[2].replace("(MB)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(Mbps)", ""));

			TEmail temail = new TEmail();
			temail.setAvgSpeed(p4);
			temail.setMailSize(p3);
			temail.setSuccessRate(p2);
			temail.setSendAddress(arrayTemp[0]);
			temail.setTime(startTime);
			kpi = p4;
			ReportDBCRUDUtil.getInstance().insert(temail, true);
			
		}else if(type.contains("03001")){
			p1 = Double.parseDouble(arrayTemp[0].replace("(MB)", ""));
			p2 = Double.parseDouble(arrayTemp[1].replace("(ms)", ""));
			p3 = Double.parseDouble(arrayTemp[2].replace("(s)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(Mbps)", ""));

			THttpDownload tHttp=new THttpDownload();
			tHttp.setTime(startTime);
			tHttp.setAvgSpeed(p4);
			tHttp.setDelay(p2);
			tHttp.setDuration(p3);
			tHttp.setFileSize(p1);
			kpi=p4;
			ReportDBCRUDUtil.getInstance().insert(tHttp, true);
		}else if(type.contains("05003")){
			// A first part with no characters gives p1 0; the raw part is also stored as the
			// target.
			p1 = arrayTemp[0].equals("") ? 0 : Double.parseDouble(arrayTemp[0]);
			p2 = Double.parseDouble(arrayTemp[1]);
			p3 = Double.parseDouble(arrayTemp[2].replace("%", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(ms)", ""));
			
			TMms tmms=new TMms();
			tmms.setAvgDelay(p4);
			tmms.setCounts(p2);
			tmms.setSuccessRate(p3);
			tmms.setTarget(arrayTemp[0]);
			tmms.setTime(startTime);
			kpi=p4;
			ReportDBCRUDUtil.getInstance().insert(tmms, true);
			
		}else if(type.contains("05002")){
			// Unlike the MMS branch, the first part must be numeric here even though it is also
			// stored as the target.
			p1 = Double.parseDouble(arrayTemp[0]);
			p2 = Double.parseDouble(arrayTemp[1]);
			p3 = Double.parseDouble(arrayTemp[2].replace("%", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(ms)", ""));
			
			TSms tsms=new TSms();
			tsms.setAvgDelay(p4);
			tsms.setCounts(p2);
			tsms.setSuccessRate(p3);
			tsms.setTarget(arrayTemp[0]);
			tsms.setTime(startTime);
			kpi=p4;
			ReportDBCRUDUtil.getInstance().insert(tsms, true);
		} else if (type.contains("04002") || (type.contains("63010"))) {
			p1 = Double.parseDouble(arrayTemp[0]);
			p2 = Double.parseDouble(arrayTemp[1]);
			p3 = Double.parseDouble(arrayTemp[2].replace("(%)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(ms)", ""));
			TPing tping = new TPing();
			tping.setAddressCounts(p1);
			tping.setAvgDelay(p4);
			tping.setSuccessRate(p3);
			tping.setTestCounts(p2);
			tping.setTime(startTime);
			kpi=p4;
			ReportDBCRUDUtil.getInstance().insert(tping, true);
		} else if (type.contains("02011")) {
			p1 = Double.parseDouble(arrayTemp[0].replace("(ms)", ""));
			p2 = Double.parseDouble(arrayTemp[1]);
			p3 = Double.parseDouble(arrayTemp[2].replace("(s)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(s)", ""));
			TVideo tvideo = new TVideo();
			tvideo.setLoadDelay(p1);
			tvideo.setBufferCounts(p2);
			tvideo.setFirstBufferTime(p3);
			tvideo.setTotalBufferTime(p4);
			tvideo.setTime(startTime);
			kpi=p3;
			ReportDBCRUDUtil.getInstance().insert(tvideo, true);
		} else if (type.contains("04003") || (type.contains("63011"))) {
			p1 = Double.parseDouble(arrayTemp[0].replace("(ms)", ""));
			p2 = Double.parseDouble(arrayTemp[1].replace("(s)", ""));
			p3 = Double.parseDouble(arrayTemp[2].replace("(%)", ""));
			p4 = Double.parseDouble(arrayTemp[3].replace("(ms)", ""));
			TDns tdns = new TDns();
			tdns.setAddressCounts(p1);
			tdns.setDuration(p2);
			tdns.setSuccessRate(p3);
			tdns.setAvgDelay(p4);
			tdns.setTime(startTime);
			kpi=p4;
			ReportDBCRUDUtil.getInstance().insert(tdns, true);
		} else if (type.contains("04001") || type.contains("09002")) {
			p1 = Double.parseDouble(arrayTemp[0].replace("%", ""));
			p2 = Double.parseDouble(arrayTemp[1].replace("%", ""));
			p3 = Double.parseDouble(arrayTemp[2]);
			p4 = Double.parseDouble(arrayTemp[3]);
			TMonitor tmonitor = new TMonitor();
			tmonitor.setCpuAug(p1);
			tmonitor.setMemAvg(p2);
			tmonitor.setUplinkTotal(p3);
			tmonitor.setDownlinkTotal(p4);
			tmonitor.setTime(startTime);
			// Both 04001 and 09002 write TMonitor, so the full type string is stored with the row.
			tmonitor.setType(type);
			kpi=p4;
			ReportDBCRUDUtil.getInstance().insert(tmonitor, true);
		}
	}


	/**
	 * 清除已写入结果列表
	 */
	public void clear() {
		// Clears only the list of written KPI strings, not the measurements, so the same strings
		// can be stored again in a later run.
		if (insertDBResList != null) {
			insertDBResList.clear();
		}
	}

	/**
	 * 将数据记录到数据库中
	 * @param reportPaths 报告路径
	 */
	private void recordResultIntoDB(String[] reportPaths) {
		// Writes four tables in order: one TToolRecordInfo and one TTaskRecordInfo per run, then
		// adds to the per-day TTrafficInfo and TStayInfo rows. Without a database helper nothing
		// is written.
		ReportDBCRUDUtil reportDBUtil = ReportDBCRUDUtil.getInstance();
		if (reportDBUtil == null) {
			return;
		}
		String summaryReport = "";
		long reportSize  = 0;

		if (reportPaths != null && !reportPaths.equals("")) {
			// The last path whose lowercase text contains summary is chosen; only if none does is
			// the last path containing monitor used.
			for (String str : reportPaths) {
				if (str != null && !str.equals("")
						&& str.toLowerCase().contains("summary")) {
					summaryReport = str;
				}
			}

			if (summaryReport.equals("")) {
				for (String str : reportPaths) {
					if (str != null && !str.equals("")
							&& str.toLowerCase().contains("monitor")) {
						summaryReport = str;
					}
				}
			}
		}
		// If no path was chosen or it is not a regular file, reportSize stays 0; otherwise its
		// byte length is truncated to whole KB, so 1500 bytes gives 1.
		File temp = new File(summaryReport);
		if (temp.isFile()) {
			reportSize += temp.length();
		}
		reportSize=reportSize/1024;

		// p1 to p4 and kpi come from the latest insertKpiToDB call, so KPIs must be inserted
		// before this run is ended for the tool record to hold them.
		TToolRecordInfo toolRecordInfo = new TToolRecordInfo();
		toolRecordInfo.setNetwork(trafficnetwork);
		toolRecordInfo.setKpi(kpi);
		toolRecordInfo.setP1(p1);
		toolRecordInfo.setP2(p2);
		toolRecordInfo.setP3(p3);
		toolRecordInfo.setP4(p4);
		toolRecordInfo.setReportPath(summaryReport);
		toolRecordInfo.setTime(startTime);
		toolRecordInfo.setType(type);
		toolRecordInfo.setAppid(appID);
		ReportDBCRUDUtil.getInstance().insert(toolRecordInfo, false);
		
		TTaskRecordInfo taskRecordInfo = new TTaskRecordInfo();
		// Duration is stored as whole seconds in a string, and the success rate is always the
		// fixed text 100.
		taskRecordInfo.setDuration((duration/1000) + "");
		taskRecordInfo.setTime(startTime + "");
		taskRecordInfo.setType(type);
		taskRecordInfo.setDownlink(trafficdownlinkTotal);
		taskRecordInfo.setUplink(trafficuplinkTotal);
		taskRecordInfo.setTrafficnetwork(trafficnetwork);
		taskRecordInfo.setStaynetwork(stayNetwork);
		// Without a location fix the coordinate is the text N/A; otherwise it is
		// latitude,longitude.
		LocationData location = EnvironmentInfo.getInstance().getLocationData();
		taskRecordInfo.setGpscoordinate(location == null ? "N/A" : location.latitude + "," + location.longitude);
		taskRecordInfo.setStorge(reportSize);
		taskRecordInfo.setSuccessrate("100");
		taskRecordInfo.setRecordtype(recordType);
		taskRecordInfo.setAppid(appID);
		ReportDBCRUDUtil.getInstance().insert(taskRecordInfo, false);


		// Daily rows are found by this formatted date of startTime, so a run that crosses midnight
		// counts toward the day it started.
		String date = DateFormater.format5(startTime);
		List<TTrafficInfo> trafficInfos = ReportDBCRUDUtil.getInstance()
				.queryByCondition(new TTrafficInfo(), null, "date=?",
						new String[] { date }, null, null, null);
		// Only the first matching row is read; each new value is the stored one plus this run's KB
		// and is written back with updateByPrimaryKey, while a new day gets an insert holding just
		// this run. Example: 100 KB stored for LTE downlink plus 40 KB now gives 140.
		if (!trafficInfos.isEmpty()) {
			TTrafficInfo tempInfo = trafficInfos.get(0);
			TTrafficInfo trafficInfo = new TTrafficInfo();
			trafficInfo.setDate(date);
			trafficInfo.setDownlink2G(tempInfo.getDownlink2G()+trafficdownlink2G);
			trafficInfo.setUplink2G(tempInfo.getUplink2G()+ trafficuplink2G);
			trafficInfo.setDownload3G(tempInfo.getDownload3G()+ trafficdownlink3G);
			trafficInfo.setUplink3G(tempInfo.getUplink3G()+ trafficuplink3G);
			trafficInfo.setDownlink4G(tempInfo.getDownlink4G()+ trafficdownlinkLTE);
			trafficInfo.setUplink4G(tempInfo.getUplink4G()+ trafficuplinkLTE);
			trafficInfo.setDownlinkwifi(tempInfo.getDownlinkwifi()+ trafficdownlinkWIFI);
			trafficInfo.setUplinkwifi(tempInfo.getUplinkwifi()+ trafficuplinkWIFI);
			ReportDBCRUDUtil.getInstance().updateByPrimaryKey(trafficInfo, false);
		} else {
			TTrafficInfo trafficInfo = new TTrafficInfo();
			trafficInfo.setDate(date);
			trafficInfo.setDownlink2G(trafficdownlink2G);
			trafficInfo.setUplink2G(trafficuplink2G);
			trafficInfo.setDownload3G(trafficdownlink3G);
			trafficInfo.setUplink3G(trafficuplink3G);
			trafficInfo.setDownlink4G(trafficdownlinkLTE);
			trafficInfo.setUplink4G(trafficuplinkLTE);
			trafficInfo.setDownlinkwifi(trafficdownlinkWIFI);
			trafficInfo.setUplinkwifi(trafficuplinkWIFI);
			ReportDBCRUDUtil.getInstance().insert(trafficInfo, false);
		}

		List<TStayInfo> stayInfos = ReportDBCRUDUtil.getInstance()
				.queryByCondition(new TStayInfo(), null, "date=?",
						new String[] { date }, null, null, null);
		// Stay times are added in milliseconds, since the raw fields are used rather than the
		// second-based getters; WiFi runs add 0 to all three.
		if (!stayInfos.isEmpty()) {
			TStayInfo tempInfo = stayInfos.get(0);
			TStayInfo stayInfo = new TStayInfo();
			stayInfo.setDate(date);
			stayInfo.setStay2G(tempInfo.getStay2G() + durationStay2G);
			stayInfo.setStay3G(tempInfo.getStay3G() + durationStay3G);
			stayInfo.setStayLTE(tempInfo.getStayLTE() + durationStayLTE);
			ReportDBCRUDUtil.getInstance().updateByPrimaryKey(stayInfo, false);
		} else {
			TStayInfo stayInfo = new TStayInfo();
			stayInfo.setDate(date);
			stayInfo.setStay2G(durationStay2G);
			stayInfo.setStay3G(durationStay3G);
			stayInfo.setStayLTE(durationStayLTE);
			ReportDBCRUDUtil.getInstance().insert(stayInfo, false);
		}
	}

}
