/*
 * Builds runnable test-case executors and task descriptions out of zipped packages or JSON held in
 * memory. For a case, parseCaseFile(File) unzips the package under executePath, keeps the unpacked
 * folder in filePathWithoutSuffix and reads case.json into a CaseItem. createCaseObject then wraps
 * that item in a CaseObject with the plan, execute and task identifiers, configuration flags,
 * timestamped report paths, optional monitor and packet-capture helpers, and a plugin file and
 * class picked from the task item name. The setters only affect parses made after them, because
 * createCaseObject reads the fields at that moment. filePathWithoutSuffix is shared state: a
 * JSON-only parse reuses the folder left by the last file parse.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapConfiguration;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExternalSettings;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseFileParser {

	/**
	 * Held weakly, so context.get() can return null once the Context is collected, and that null
	 * is then handed to the executors and helpers built below.
	 */
	private WeakReference<Context> context;
	/**
	 * Stays null when the one-argument constructor is used; it is passed unchanged to every
	 * CaseExecutorThread.
	 */
	private AutoEngineManager manager;
	
	/**
	 * These defaults appear in report directories and monitor or pcap file names until setPlanID,
	 * setExecuteID or setTaskName replace them.
	 */
	private String planID = "00000000";
	private String executeID = "0";
	private String taskName = "";
	/**
	 * Stays empty until parseCaseFile(File) runs; while it is empty, parseCaseJson leaves the
	 * parameter and script paths empty.
	 */
	private String filePathWithoutSuffix;
	
	/**
	 * Read only in createCaseObject, where its flags decide upload behaviour and whether monitor
	 * and capture helpers get built.
	 */
	private CaseExecutorConf conf = null;
	private String executePath;
	private String reportPath;
	
	public CaseFileParser(Context context,AutoEngineManager manager) {
		this(context);
		this.manager = manager;
	}
	
	public CaseFileParser(Context context) {
		this.context = new WeakReference<Context>(context);
		conf = CaseExecutorConf.getInstance().init(context);
		// Default locations, replaced by setExecutePath and setReportPath; the unzip target and
		// report root both come from these two values.
		executePath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
		reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT);
		filePathWithoutSuffix = "";
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
	public void setExecutePath(String executePath) {
		this.executePath = executePath;
	}
	
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * Unzips and parses the file again on each repetition, so each thread gets its own CaseObject
	 * and its own timestamped report path. A repeatTime of zero or less gives an empty list, and a
	 * repetition whose CaseObject comes back null is skipped.
	 */
	public ArrayList<CaseExecutorThread> parseCaseFile(File file , int fileIndex , int repeatTime , String language , String appID){
		ArrayList<CaseExecutorThread> caseExecuteManagerThreads = new ArrayList<CaseExecutorThread>();
		
		for(int i = 0 ; i < repeatTime ; i ++){
			CaseObject caseObject = parseFileToCaseObject(file, fileIndex , language , appID);
			if(caseObject!=null)
			{
				CaseExecutorThread caseExecutorThread=getCaseExecuteThreadObject(caseObject);
			    caseExecuteManagerThreads.add(caseExecutorThread);
			}
			
		}
		
		return caseExecuteManagerThreads;
	}
	
	/**
	 * Works like the file variant but never unzips; parameter and script paths still come from
	 * whatever folder the last file parse left in filePathWithoutSuffix.
	 */
	public ArrayList<CaseExecutorThread> parseCaseJsonObject(CaseJsonBean caseJsonBean, int fileIndex , int repeatTime , String language , String appID){
		ArrayList<CaseExecutorThread> caseExecuteManagerThreads = new ArrayList<CaseExecutorThread>();
		
		for(int i = 0 ; i < repeatTime ; i ++){
			CaseObject caseObject = parseJsonToCaseObject(caseJsonBean, fileIndex , language , appID);
			if(caseObject!=null)
			{
				CaseExecutorThread caseExecutorThread=getCaseExecuteThreadObject(caseObject);
			    caseExecuteManagerThreads.add(caseExecutorThread);
			}
			
		}
		
		return caseExecuteManagerThreads;
	}

	public CaseItem parseCaseFile(File caseFile) {

		// This unzip target drops every ".zip" in the name, while the line that sets
		// filePathWithoutSuffix cuts the last four characters; both give "a" for "a.zip", so names
		// are expected to end in ".zip" exactly once.
		String fileName = caseFile.getName().replace(".zip", "");
		ZipUtil.unZip(caseFile.getAbsolutePath(), executePath + File.separator + fileName);
		
		filePathWithoutSuffix = executePath+File.separator+caseFile.getName().substring(0, caseFile.getName().length()-".zip".length());
		System.out.println("---filePathWithoutSuffix-case.json->"+filePathWithoutSuffix+"/case.json");
		// case.json is expected at the root of the unpacked folder.
		String filecontent = FileUtils.ReadFile(filePathWithoutSuffix+"/case.json", "");		
		System.out.println("---filecontent-case->"+filecontent);
		CaseItem caseItem = parseCaseJson(filecontent);

		return caseItem;
	}

	/**
	 * Keys are matched without regard to case and unknown keys are ignored; a missing key leaves
	 * its "" or false default.
	 */
	public CaseItem parseCaseJson(String caseJson) {

		String baseStandardNum = "";
		String childFileName = "";
		boolean configflag = false;
		String createtime = "";
		String taskitemname = "";
		String testDomain = "";
		String version = "";
		String caseNumber = "";

		CaseItem caseItem = new CaseItem();
		try {
			JSONObject caseJsonObject = new JSONObject(caseJson);

			Iterator<?> iter = caseJsonObject.keys();
			while (iter.hasNext()) {

				String key = (String) iter.next();
				if (key.equalsIgnoreCase("basestandardnum")) {
					// The casts need the matching JSON type: a number where a string is expected
					// throws ClassCastException, which the outer catch swallows before any setter
					// on caseItem has run.
					baseStandardNum = (String) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("childfilename")) {
					childFileName = (String) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("configflag")) {
					configflag = (Boolean) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("createtime")) {
					createtime = (String) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("taskitemname")) {
					taskitemname = (String) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("testdomain")) {
					testDomain = (String) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("version")) {
					version = (String) caseJsonObject.get(key);
					continue;
				}
				if (key.equalsIgnoreCase("casenumber")) {
					caseNumber = (String) caseJsonObject.get(key);
					continue;
				}
			}
			
			// For example, folder "/e/abc" and taskitemname "ping" give "/e/abc/Caseping.json"
			// here and "/e/abc/pingscript.txt" below.
			String caseParamPath = TextUtils.isEmpty(filePathWithoutSuffix)?"":(filePathWithoutSuffix
									+File.separator+"Case"+taskitemname+".json");

			String caseScriptPath = TextUtils.isEmpty(filePathWithoutSuffix)?"":(filePathWithoutSuffix
									+File.separator+taskitemname+"script.txt");

			// A taskitemname containing ".." could resolve above the unpacked folder, so such
			// paths are cleared to "" instead of being kept.
			if (!TextUtils.isEmpty(caseParamPath) && !isInsideDir(filePathWithoutSuffix, caseParamPath)) {
				caseParamPath = "";
			}
			if (!TextUtils.isEmpty(caseScriptPath) && !isInsideDir(filePathWithoutSuffix, caseScriptPath)) {
				caseScriptPath = "";
			}

			caseItem.setBaseStandardNum(baseStandardNum);
			caseItem.setChildFileName(childFileName);
			caseItem.setConfigflag(configflag);
			caseItem.setCreatetime(createtime);
			caseItem.setTaskitemname(taskitemname);
			caseItem.setTestDomain(testDomain);
			caseItem.setVersion(version);
			caseItem.setCasenumber(caseNumber);
			caseItem.setCaseParamPath(caseParamPath);
			caseItem.setCaseScriptPath(caseScriptPath);

		} catch (JSONException e) {
		} catch (Exception e) {
		}

		// Always non-null: when parsing fails the item is returned with whatever setters ran
		// before the failure, possibly none.
		return caseItem;
	}

	/**
	 * One TaskObject per file, in input order; elements are never null because
	 * parseFileToTaskObject always returns an object.
	 */
	public List<TaskObject> parseFilesToTaskObjects(List<File> taskFiles){
		List<TaskObject> taskObjects = new ArrayList<TaskObject>();
		for(File taskFile : taskFiles){
			TaskObject obj = parseFileToTaskObject(taskFile);
			taskObjects.add(obj);
		}
		return taskObjects;
	}

	/**
	 * Unzips into the plan execute directory and reads Task.json from the unpacked folder,
	 * following the same name handling as parseCaseFile(File).
	 */
	public TaskObject parseFileToTaskObject(File taskFile) {

		String plan_execute_path = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL);
		String plan_report_path = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT);
		
		String fileName = taskFile.getName().replace(".zip", "");
		ZipUtil.unZip(taskFile.getAbsolutePath(), plan_execute_path + File.separator + fileName);

		String filePathWithoutSuffix = plan_execute_path+File.separator+taskFile.getName().substring(0, taskFile.getName().length()-".zip".length());
		System.out.println("---filePathWithoutSuffix-->"+filePathWithoutSuffix);
		String filecontent = FileUtils.ReadFile(filePathWithoutSuffix+"/Task.json", null);
		System.out.println("---filecontent-->"+filecontent);

		TaskObject taskObject = new TaskObject();
		taskObject.setFilePath(taskFile.getAbsolutePath());
		
		JSONObject taskJsonObject;
		long taskId_long;
		String taskname_str;
		int exectype_int;
		long exectime_long;
		int resultType_int;
		int interval_int;
		int execorder_int;
		int repeattimes_int;
		int taskitemnum_int;
		int excuteid_int;
		int excute_heartbeat;
		int heartbeat_interval;
		try {
			taskJsonObject = new JSONObject(filecontent);

			//taskid
			taskId_long = 0;
			// Each field sits in its own try, so a missing or wrongly typed field keeps its
			// default without stopping the others; interval, execorder and repeattimes default to
			// 1 and the rest to 0.
			try{
		    	taskId_long = taskJsonObject.getLong("taskid");
		    }catch(Exception ex){
		    }
			//taskname
			taskname_str = "";
			try{
		    	taskname_str = taskJsonObject.getString("taskname");
		    }catch(Exception ex){
		    }
	    	//exectype
			exectype_int = 0;
			try{
		    	exectype_int = taskJsonObject.getInt("exectype");
		    }catch(Exception ex){
		    }
			//exectime
			exectime_long = 0;
			try{
		    	exectime_long = taskJsonObject.getLong("exectime");
		    }catch(Exception ex){
		    }
			//resultType
			resultType_int = 0;
			try{
		    	resultType_int = taskJsonObject.getInt("resultType");
		    }catch(Exception ex){
		    }
			//interval
			interval_int = 1;
			try{
		    	interval_int = taskJsonObject.getInt("interval");
		    }catch(Exception ex){
		    }
			//execorder
			execorder_int = 1;
			try{
		    	execorder_int = taskJsonObject.getInt("execorder");
		    }catch(Exception ex){
		    }
			//repeattimes
			repeattimes_int = 1;
			try{
				repeattimes_int = taskJsonObject.getInt("repeattimes");
		    }catch(Exception ex){
		    }
			//taskitemnum ，测试项数量
			taskitemnum_int = 0;
			try{
				taskitemnum_int = taskJsonObject.getInt("taskitemnum");
		    }catch(Exception ex){
		    }
			//excuteid
			excuteid_int = 0;
			try{
				excuteid_int = taskJsonObject.getInt("excuteid");
		    }catch(Exception ex){
		    }
			//heartbeat
			excute_heartbeat = 0;
			try{
				excute_heartbeat = taskJsonObject.getInt("heartbeat");
		    }catch(Exception ex){
		    }
			//hbinterval
			heartbeat_interval = 0;
			try{
				heartbeat_interval = taskJsonObject.getInt("hbinterval");
		    }catch(Exception ex){
		    }
			
			taskObject.setTaskID(taskId_long);
			taskObject.setTaskname(taskname_str);
			taskObject.setExectype(exectype_int);
			taskObject.setExectime(exectime_long);
			taskObject.setResultType(resultType_int);
			taskObject.setInterval(interval_int);
			taskObject.setExecorder(execorder_int);
			taskObject.setRepeattimes(repeattimes_int);
			taskObject.setTaskitemnum(taskitemnum_int);
			taskObject.setExcuteid(excuteid_int);
			taskObject.setHeartbeat(excute_heartbeat);
			taskObject.setHeartbeatInterval(heartbeat_interval);
			taskObject.setReportPath(plan_report_path);
			taskObject.setZipLogPath(plan_execute_path+File.separator);
			// A missing "taskitem" array throws JSONException, caught below, leaving the scalar
			// fields set and the item list empty.
			JSONArray taskItemArray = taskJsonObject.getJSONArray("taskitem");
			for(int i = 0 ;i < taskItemArray.length();i++){
				TaskObject.TaskItem ti = taskObject.new TaskItem();

				JSONObject taskitem = (JSONObject)taskItemArray.opt(i);
				// taskItemid must be a JSON string holding an integer: a JSON number fails the
				// cast, and text such as "x" makes parseInt throw NumberFormatException; neither
				// exception is a JSONException, so both leave this method.
				String taskItemid = (String) taskitem.get("taskItemid");
				String taskitemname = (String) taskitem.get("taskitemname");
				String scriptitem = taskitem.getString("scriptitem");
				ti.taskID = taskObject.getTaskID();
				ti.taskItemid = Integer.parseInt(taskItemid);
				ti.taskitemname = taskitemname;
				ti.scriptitem = scriptitem;
				// The script package is looked up by scriptitem name in the task directory and
				// kept only if it exists and resolves inside that directory; otherwise scriptFile
				// is null, and users of the item must handle that.
				String caseFileDir_path = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
				String caseFile_path = caseFileDir_path+File.separator+ti.scriptitem+".zip";
				File caseFile = new File(caseFile_path);
				if(caseFile.exists() && isInsideDir(caseFileDir_path, caseFile_path)){
					ti.scriptFile = caseFile;
				}else{
					ti.scriptFile = null;
				}

				taskObject.taskItemList.add(ti);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return taskObject;
	}

	private CaseObject parseFileToCaseObject(File taskFile, int caseIndexID , String language,String appID) {

		CaseItem caseItem = parseCaseFile(taskFile);
		// Reached only if parseCaseFile returns null; parseCaseJson as shown always returns an
		// item.
		if (caseItem == null) {
			return null;
		} else {
			return createCaseObject(caseItem , caseIndexID , language , appID);
		}
	}

	private CaseObject parseJsonToCaseObject(CaseJsonBean caseJsonBean, int caseIndexID , String language , String appID) {

		CaseItem caseItem = parseCaseJson(caseJsonBean.getCaseJson());
		if (caseItem == null) {
			return null;
		} else {
			// The parameter JSON comes from the bean, because no Case<name>.json file exists on
			// this path.
			caseItem.setCaseParam(caseJsonBean.getCaseParamJson());
			return createCaseObject(caseItem , caseIndexID , language , appID);
		}
	}

	/**
	 * Returns null when the report path falls outside reportPath or when dispathCaseCapacity
	 * cannot read the task item name; otherwise returns the filled CaseObject.
	 */
	private CaseObject createCaseObject(CaseItem caseItem, int caseIndexID, String language,String appID){

		CaseObject caseObject = new CaseObject();
		caseObject.setAppID(appID);
		caseObject.setLanguage(language);
		caseObject.setCaseItem(caseItem);
		caseObject.setPlanID(planID);
		caseObject.setExecuteID(executeID);
		caseObject.setTaskName(taskName);
		caseObject.setCaseIndexID(caseIndexID);
		caseObject.setUploadReportAnyNW(conf.isUploadAnyNetwork());
		caseObject.setUploadReportAuto(conf.isUploadReportAuto());
		caseObject.setMonitorCase(conf.isMonitorWhenTesting());
		caseObject.setCapturePacket(conf.isCapturePacketWhenTesting());
		caseObject.setDeviceInfo(conf.isDeviceInfoWhenTesting());

		//报告导出路径
		long time = System.currentTimeMillis();
		// For example, reportPath "/r", planID "00000000" and childFileName "c1" give
		// "/r/00000000/c1/" followed by format5(time).
		String caseReportOutputPath = reportPath + File.separator + planID + File.separator + caseObject.getCaseItem().getChildFileName() + File.separator
				+ DateFormater.format5(time);
		// A planID or childFileName containing ".." can point this path outside reportPath; the
		// case is then dropped, and the callers skip the null.
		if (!isInsideDir(reportPath, caseReportOutputPath)) {
			return null;
		}

		caseObject.setCaseReportOutputPath(caseReportOutputPath);
		// The same directory holds the unpacked test package and the zipped report.
		caseObject.setCaseReportZipPath(executePath + File.separator);//压缩报告路径 和 测试包解压路径
		caseObject.setCaseTempPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_TEMP_DIR);
		caseObject.setCaseDataPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_DATA_DIR);
		caseObject.setCaseLogPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_LOG_DIR);
		
		
		if(caseObject.isMonitorCase()){
			// For example, planID "00000000", baseStandardNum "B1" and executeID "0" give
			// "00000000_B1_0-" followed by format4(time) and ".monitor.csv", placed inside the
			// case report folder.
			String monitorReportOutputFileName = planID + "_" + caseItem.getBaseStandardNum() + "_" + executeID + "-"
					+ DateFormater.format4(time)+".monitor.csv";
			SystemMonitorConf monitorConfiguration = new SystemMonitorConf();
			monitorConfiguration.reportFilePath = caseReportOutputPath + File.separator + monitorReportOutputFileName;
			monitorConfiguration.reportZipDirPath = executePath + File.separator;
			monitorConfiguration.recordInterval = SystemMonitorExternalSettings.monitor_interval;
			monitorConfiguration.writeReportInterval = 2;
			monitorConfiguration.isconsum =true;
			monitorConfiguration.isdischarge = true;
			monitorConfiguration.isvillage =true;
			monitorConfiguration.languageCode = language;
			SystemMonitorExecutor monitorCaseObject = new SystemMonitorExecutor(context.get(),monitorConfiguration);
			caseObject.setMonitorCaseObject(monitorCaseObject);
		}
		
		if(caseObject.isCapturePacket()){
			// Despite the variable name this already ends in ".pcap", so the two files below end
			// in ".pcap.pcap.detail.csv" and ".pcap.pcap.summary.csv".
			String capturePacketReportOutputFileName_withoutSuffix = planID + "_" + caseItem.getBaseStandardNum() + "_" + executeID + "-"
					+ DateFormater.format4(time)+".pcap";
			PcapConfiguration pcapConfiguration = new PcapConfiguration();
			pcapConfiguration.reportDetailFilePath = caseReportOutputPath + File.separator + capturePacketReportOutputFileName_withoutSuffix + ".pcap.detail.csv";
			pcapConfiguration.reportAbstractFilePath = caseReportOutputPath + File.separator + capturePacketReportOutputFileName_withoutSuffix + ".pcap.summary.csv";
			pcapConfiguration.reportZipDirPath = executePath + File.separator;
			PcapExecuteObject pcapExecuteObject = new PcapExecuteObject(context.get(),pcapConfiguration);
			caseObject.setPcapExecuteObject(pcapExecuteObject);
		}

		// The plugin lookup happens last and can still turn the whole result into null.
		return dispathCaseCapacity(caseObject);
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. Adding a trailing
	 * separator keeps "/a/bc" from counting as inside "/a/b". The base itself is not inside, since
	 * "/a/b" does not start with "/a/b/". Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * No report handler is supplied; each thread gets the shared context and manager.
	 */
	private CaseExecutorThread getCaseExecuteThreadObject(CaseObject caseObject){
		Handler reportHandler = null;

		return new CaseExecutorThread(context.get() , caseObject , reportHandler,manager);
	}

	/**
	 * Maps the lowercase task item name to a plugin file and entry class. Some names share a
	 * plugin: dial and answer, dialmos and answermos, newdial and newanswer. An unmatched name,
	 * including "", leaves both values as empty strings and the case object is still returned.
	 */
	private CaseObject dispathCaseCapacity(CaseObject caseObject) {

		String capacity_filename = "";
		String capacity_classname = "";

		String taskItemName;
		try {
			// Any exception here, such as a null name, makes the case unusable and yields null.
			taskItemName = caseObject.getCaseItem().getTaskitemname().toLowerCase();
		} catch (Exception e) {
			OTSLog.e("","111---dispathCaseCapacity---exception-->"+e.getMessage());
			return null;
		}
		if (taskItemName.equals("speedtest")) {
			capacity_filename = "Ots_speedtest.apk";
			capacity_classname = "com.cmri.speedtest.SpeedTestManager";
			
		} else if (taskItemName.equals("ping")) {
			capacity_filename = "Ots_ping.apk";
			capacity_classname = "com.cmri.ping.PingActivity";
			
		} else if (taskItemName.equals("ftp")) {
			capacity_filename = "Ots_ftp.apk";
			capacity_classname = "com.cmri.ftp.FtpActivity";

		} else if (taskItemName.equals("http")){
			capacity_filename = "Ots_http.apk";
			capacity_classname = "com.cmri.http.HttpActivity";

		} else if (taskItemName.equals("reside")){
			capacity_filename = "OTS_NetworkLingering.apk";
			capacity_classname = "com.cmri.networklingering.NetWorkLingeringActivity";
			
		}else if(taskItemName.equals("browse")){
			capacity_filename = "Ots_browse.apk";
			capacity_classname = "com.cmri.browse.WebActivity";
				
		} else if (taskItemName.equals("sms")) {
			capacity_filename = "OTS_SMS.apk";
			capacity_classname = "com.cmri.sms.MainActivity";

		} else if (taskItemName.equals("mms")) {
			capacity_filename = "OTS_MMS.apk";
			capacity_classname = "com.cmri.mms.MainActivity";

		} else if (taskItemName.equals("dial")) {
			capacity_filename = "OTS_Phone.apk";
			capacity_classname = "com.cmri.phone.MainActivity";
			
		} else if (taskItemName.equals("answer")) {
			capacity_filename = "OTS_Phone.apk";
			capacity_classname = "com.cmri.phone.MainActivity";
			
		} else if (taskItemName.equals("dialmos")) {
			capacity_filename = "OTS_MOSPhone.apk";
			capacity_classname = "com.chinamobile.ots.mosphone.MosMainActivity";
			
		} else if (taskItemName.equals("answermos")) {
			capacity_filename = "OTS_MOSPhone.apk";
			capacity_classname = "com.chinamobile.ots.mosphone.MosMainActivity";
		} else if (taskItemName.equals("email")){
			capacity_filename = "Ots_email.apk";
			capacity_classname = "com.cmri.email.EmailActivity";
				
		} else if (taskItemName.equals("ifly")) {
			capacity_filename = "OTS_Lingxi.apk";
			capacity_classname = "com.cmri.lingxi.LingxiActivity";
			
		} else if (taskItemName.equals("pcap")) {
			capacity_filename = "OTS_PCAP.apk";
			capacity_classname = "com.cmri.ots_cap.MainActivity";
			
		} else if(taskItemName.equalsIgnoreCase("traceroute")){
			capacity_filename = "OTS_TraceRoute.jar";
			capacity_classname = "com.cmri.ots.plugin.traceroute.OTSTraceRoutePlug";
			
		} else if(taskItemName.equalsIgnoreCase("libpcap")){
			capacity_filename = "OTS_LibPCAP.apk";
			capacity_classname = "com.chinamobile.otscatchpacket.LaunchActivity";
		
		} else if(taskItemName.equalsIgnoreCase("monitor")){
			capacity_filename = "OTS_Monitor.apk";
			capacity_classname = "com.cmri.monitor.CasesMonitor";
			
		}else if(taskItemName.equals("newdial")){
			capacity_filename = "OTS_NewPhone.apk";
			capacity_classname = "com.chinamobile.ots.newcall.MainActivity";
			
		}else if(taskItemName.equals("newanswer")){
			capacity_filename = "OTS_NewPhone.apk";
			capacity_classname = "com.chinamobile.ots.newcall.MainActivity";
			
		}else if(taskItemName.equals("smsquery")){
			capacity_filename = "OTS_SMSQuery.apk";
			capacity_classname = "com.cmri.sms.SMSQuery";
			
		}else if(taskItemName.equals("applist")){
			capacity_filename = "OTS_Applist.apk";
			capacity_classname = "com.cmri.ots.applist.ApplicationListActivity";
		}

		// Set even when they are empty, so callers see "" rather than null for an unknown task
		// item.
		caseObject.setCaseCapacityFileName(capacity_filename);
		caseObject.setCaseCapacityClassName(capacity_classname);

		return caseObject;
	}
}
