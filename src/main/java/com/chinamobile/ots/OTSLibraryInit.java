/*
 * Sets up and tears down an embedded test SDK for a host app through one lazily created singleton.
 * The public init fills in defaults, and the private init then prepares directories, picks server
 * addresses, fills third-party user info and starts environment monitoring, uploads, an optional
 * report database and license checks. It then logs in, collects device info, and starts a silent
 * background monitor and built-in basic test cases. A successful login triggers automatic
 * registration, either at once or after a one-minute location lookup. close stops these modules,
 * waits in a background thread for the monitor flag, then closes the service-test, database and
 * upload parts and drops the singleton.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorItem;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.proxy.ProxyManager;
import com.chinamobile.ots.proxy.i.AdditionalReporsListener;
import com.chinamobile.ots.saga.license.LicenseApply;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.login.LoginBean;
import com.chinamobile.ots.saga.login.LoginListener;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.moscheck.IMosCheckLoopListener;
import com.chinamobile.ots.saga.moscheck.MosBean;
import com.chinamobile.ots.saga.moscheck.MosCheckManager;
import com.chinamobile.ots.saga.register.RegisterInfoObtain;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.report.uploadwav.IUploadWavListener;
import com.chinamobile.ots.saga.synccases.SyncCaseGetListener;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.gps.BDWebServiceUtil;
import com.chinamobile.ots.util.gps.LocationData;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：ots测试平台入口类
 */
public class OTSLibraryInit
{
	/**
	 * Callback for stopMonitorInThread, invoked on that worker thread after stopMonitor has
	 * returned.
	 */
	public interface MonitorStopListener
	{
		void onStop();
	}
	
	private Context mContext;
	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * object; close resets it to null so a later getInstance builds a fresh one.
	 */
	private static volatile OTSLibraryInit instance = null;
	/**
	 * Set by the public init from the init info before the private init runs. It names the per-app
	 * report directory and is passed to every upload, login, sync and license call.
	 */
	private String appID = "";
	/**
	 * Guards close: it is true only from the end of a successful private init until close runs.
	 */
	private boolean isInit = false;
	/*第三方的信息*/
	private OTSLibraryInitInfo mInitInfo;
	/**
	 * Starts true and is set false only by startMonitor. The close thread keeps polling until
	 * stopMonitor sets it back to true, so the service-test helper is not stopped while a monitor
	 * is still running.
	 */
	private volatile boolean isMonitorStop = true;
	private AutoEngineManager engineController = null;
	/*轻量级存档第三方的注册信息*/
	private static final String SPFILENAME = "OTSSDKLibrarySP";
	/**
	 * Created at the start of the private init, before getOTSRegisterObject is used there, and
	 * nulled by close. Saved registration info is unreadable outside that window.
	 */
	private OTSSharedPreferencesUtil spUtil = null;
	/*初始化的时间*/
	private long initTime = 0;
	/**
	 * Holds the one-minute delayed registration timer. Any previous timer is cancelled before a
	 * new one is scheduled, and close cancels it too.
	 */
	private Timer regiserTimer = null;
	/**
	 * Created once per instance in the private init. Every service-quality method checks it for
	 * null, so those calls silently do nothing before init.
	 */
	private ServiceTestConnectionUtil serviceTestUtil;
	/*
	 * 单例模式
	 */
	private OTSLibraryInit()
	{
		
	}
	
	/*
	 * 单例模式
	 */
	public static OTSLibraryInit getInstance()
	{
		// The first null check avoids taking the lock on every call, and the second, inside the
		// lock, stops two threads that both saw null from each creating an instance.
		if (instance == null)
		{
				synchronized (OTSLibraryInit.class)
				{
					if (instance == null)
						instance = new OTSLibraryInit();
				}
		}
		return instance;
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 * @param appid	app的唯一id
	 */
	private String init(Context context, String appid)
	{
		/*轻量级存档第三方的注册信息*/
		mContext = context;
		// Must come before getOTSRegisterObject further down, which returns null while spUtil is
		// null.
		spUtil = new OTSSharedPreferencesUtil(mContext, SPFILENAME);
		// Built from the field appID, which the public init has already set. The local parameter
		// appid is only checked below to fall back to the package name.
		String appIDPath = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appID;
		/*初始化OTS根目录*/
		OTSDirManager.initOTSRootDir();
		// Runs after initOTSRootDir, so the report root exists before the per-app subdirectory is
		// checked.
		OTSDirManager.checkDir(appIDPath);
		/*清除临时执行目录*/
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL));
		
		if (appid == null || appid.equals(""))
		{
			this.appID = mContext.getPackageName();
		} 
		
		/*初始化 OTSSDKCrashManager*/
		OTSCrashManager.enable(mContext);
		//复制依赖库
		try
		{
			// A failure while copying capabilities is only printed, and init goes on to copy the
			// built-in test data.
			OTSLaunchManager.getInstance().init(mContext).copyCapability();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		/*添加测试用例内置包*/
		OTSLaunchManager.getInstance().copyTestData();
		
		
		//根据调试类型切换服务器地址
		switch (GlobalConf.DebugCTPType)
		{
			// Each case points the main, resource-update and remote-task-state URLs at one host
			// and port. Any other DebugCTPType value leaves the URLs in SagaUrl as they were.
			case 0:
			{
				SagaUrl.updateIPAndPort("203.0.113.10", "8080");
				SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.10", "8080");
				SagaUrl.updateRemoteTaskState("203.0.113.10", "8080");
				break;
			}
			case 1:
			{//公网
				SagaUrl.updateIPAndPort("203.0.113.20", "80");
				SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.20", "80");
				SagaUrl.updateRemoteTaskState("203.0.113.20", "80");
				break;
			}
		}
		
		
		/*进行插入deviceBean表格数据操作*/
		DeviceInfoManager.getInstance().initDeviceBean(mContext);
		
		/*启动环境监控*/
		EnvironmentMonitorManager.getInstance().init(mContext).start();
		
		/*设置第三方注册信息相关*/
		
		EnvironmentInfo.getInstance().getSimInfo().setPhoneNum(mInitInfo == null ? "N/A" : mInitInfo.getPhoneNum());
		// Here and in the line above, "N/A" stands in when no init info was supplied.
		EnvironmentInfo.getInstance().getSimInfo().setAreaCode(mInitInfo == null ? "N/A" : mInitInfo.getProvince());

		OTSRegister register = getOTSRegisterObject();
		// The two branches are exact complements. If the caller gave none of phone, province or
		// district, the saved registration (or "N/A" when none is saved) fills the user info;
		// otherwise the caller's values are used as given.
		if(mInitInfo == null || (TextUtils.isEmpty(mInitInfo.getPhoneNum()) && TextUtils.isEmpty(mInitInfo.getProvince()) && TextUtils.isEmpty(mInitInfo.getDistrict())))
		{//没有给第三方去赋值 从文件中读取并填充到环境信息中
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(register == null ? "N/A" : register.getPhoneNum());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(register == null ? "N/A" : register.getProvince());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(register == null ? "N/A" : register.getDistrict());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(register == null ? "N/A" : register.getDescription());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(register == null ? "N/A" : register.getUserRole());
		}
		else if(mInitInfo != null && (!TextUtils.isEmpty(mInitInfo.getPhoneNum()) || !TextUtils.isEmpty(mInitInfo.getProvince()) || !TextUtils.isEmpty(mInitInfo.getDistrict())))
		{
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(mInitInfo == null ? "N/A" : mInitInfo.getPhoneNum());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(mInitInfo == null ? "N/A" : mInitInfo.getProvince());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(mInitInfo == null ? "N/A" : mInitInfo.getDistrict());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(mInitInfo == null ? "N/A" : mInitInfo.getDescription());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(mInitInfo == null ? "N/A" : mInitInfo.getUserRole());
		}
	
		
		/*设置是否加载DefaultConfiguration.xml的项目配置信息*/
		CaseExecutorConf.getInstance().init(mContext).setDeviceInfoWhenTesting(false);
		/*1.配置上传网络环境(任意网络或者wifi)*/
		UploadReportManager.getInstance().init(mContext, this.appID);
		// Copies the library switch into the global configuration that the upload manager reads,
		// after the manager has been initialized with the app ID.
		GlobalConf.BasicConfiguration.isUploadAnyNetwork = OTSLibraryConf.isUploadReportAnyNetwork;
		
		/*2.是否启用报告*数据库*/
		CaseExecutorConf.getInstance().setRecordToDB(OTSLibraryConf.isRecordDB);
		// The report database is opened only when recording is enabled. close later checks the
		// same flag before closing it.
		if (OTSLibraryConf.isRecordDB)
		{
			ReportDBCRUDUtil.init(mContext, "");
		}
		if(OTSLibraryConf.isCheckLicense)
		{
			LicenseStateChecker.getInstance().init(mContext);
		}
		
		/*设置app信息给服务器*/
		LoginManager.getInstance().setAppID(this.appID);
		// Reads mInitInfo directly, so this path relies on the public init having stored it.
		LoginManager.getInstance().setAppName(mInitInfo.getAppName());
		LoginManager.getInstance().setAppVersion(mInitInfo.getAppVersion());
		/*3.登录和自动申请和注册*/
		LoginManager.getInstance().login(mContext, false, OTSLibraryConf.isCheckLicense, loginListener);
		
		/*启动服务测试模块*/
		this.initTime = System.currentTimeMillis();
		String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
		// Created only if absent, using initTime formatted as the report time. The same initTime
		// later builds the event-log and monitor file names.
		if (serviceTestUtil == null)
		{
			serviceTestUtil = new ServiceTestConnectionUtil(mContext, reportPath, DateFormater.format4(this.initTime), null);
		}
		// Must follow the creation of serviceTestUtil, because doDeviceInfo does nothing while it
		// is null.
		doDeviceInfo();
		/*启动后台监控*/
		List<SystemMonitorItem> monitorConfig = new ArrayList<SystemMonitorItem>();
		SystemMonitorItem item = new SystemMonitorItem();
		// The silent monitor gets one item: the host app's name and package.
		item.setMonitorConsumeName(this.mInitInfo.getAppName());
		item.setMonitorConsumePackageName(mContext.getPackageName());
		monitorConfig.add(item);
		OTSLaunchManager.getInstance().startSlientMonitor("zh", monitorConfig);
		/*启动基础测试任务*/
		String pingCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator + "OSQ.V1.0-04002.9003.zip";
		String browseCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator + "OSQ.V1.0-02001.9003.zip";
		ArrayList<String> caseList = new ArrayList<String>();
		caseList.add(pingCase);
		// The ping case always runs; the browse case is added only for one specific app ID,
		// compared ignoring case.
		if(this.appID.equalsIgnoreCase("zz.dela.cmcc.traffic")) 
		{
			caseList.add(browseCase);
		}
		OTSLaunchManager.getInstance().startBasicTest("zh", caseList);
		// Set only after every start-up step has run, so close returns at once if init threw
		// part-way.
		this.isInit = true;
		return appIDPath;
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 * @param initInfo 第三方的信息
	 * @return String 第三方app的报告存放地址
	 */
	public String init(Context context, OTSLibraryInitInfo initInfo)
	{
		// A null info is replaced by an empty one, so the defaults below can be filled in.
		if(initInfo == null)
		{
			initInfo = new OTSLibraryInitInfo();
		}
		String packName = "";
		if(context != null)
		{
			packName = context.getPackageName();
		}
		// Missing app ID and version default to the package name and its version name. With a null
		// context the package name stays empty.
		if(TextUtils.isEmpty(initInfo.getAppID()))
		{
			initInfo.setAppID(packName);
		}
		if(TextUtils.isEmpty(initInfo.getAppVersion()))
		{
			initInfo.setAppVersion(ComponentUtil.getAPPVersionName(context, packName));
		}
    		
		this.mInitInfo = initInfo;
		this.appID = mInitInfo.getAppID();
		/*填充projectCode*/
		String project_code = "";
		// Each listed app ID maps to an empty project code, so a caller that gives no project code
		// ends up with an empty one.
		if(this.appID.equals("com.example.datiba.servey")) 
		{
			project_code = "";
		}
		else if(this.appID.equals("net.zdsoft.szxy.android")) 
		{
			project_code = "";
		}
		else if(this.appID.equals("zz.dela.cmcc.traffic"))
		{
			project_code = "";
		}
		if(TextUtils.isEmpty(initInfo.getProjectCode()))
		{
			this.mInitInfo.setProjectCode(project_code);
		}
		/*-------------------------------------------*/
		return init(context, appID);
	}
	
	/**调用OTSLibraryInit.init的app最后调用此方法，停止所有服务，释放资源
	 */
	public void close()
	{
		// Makes close a no-op before init and on a second call.
		if (this.isInit == false)
		{
			return;
		}
		/*关闭设备信息*/
		stopDeviceInfo();
		/*关闭测试任务模块*/
		OTSLaunchManager.getInstance().stopBasicTest();
		/*关闭后台监控模块*/
		OTSLaunchManager.getInstance().stopSlientMonitor();
		/*关闭环境监控模块*/
		EnvironmentMonitorManager.getInstance().stop();
		/*关闭发送报告消息模块*/
		UploadReportManager.getInstance().stopTestReportUploadThread();
		// Logs out before closing the login manager.
		LoginManager.getInstance().logout();
		LoginManager.getInstance().close();
		/*关闭license检查模块*/
		if (OTSLibraryConf.isCheckLicense)
		{
			LicenseStateChecker.getInstance().close();
		}
		/**关闭资源文件*/
		OTSLaunchManager.getInstance().clear();
		
		/*关闭服务测试模块 等待后台监控模块关闭再关闭*/
		new Thread() {
			public void run()
			{
				// Polls every 80 ms until stopMonitor sets the flag back to true. The service-test
				// helper, database and upload manager are closed only after that, and an interrupt
				// just continues the loop.
				while (isMonitorStop == false)
				{
					try
					{
						sleep(80);
					} catch (InterruptedException e)
					{
					}
				}
				if (serviceTestUtil != null)
				{
					serviceTestUtil.stopAll();
				}
				/*关闭上报数据库任务*/
				if (OTSLibraryConf.isRecordDB)
				{
					ReportDBCRUDUtil.getInstance().close();
				}
				UploadReportManager.getInstance().close();
			}
		}.start();
		
		// Cancel and purge stop a pending delayed registration from running after close.
		if(regiserTimer != null)
		{
			regiserTimer.cancel();
			regiserTimer.purge();
			regiserTimer = null;
		}
		
		mContext = null;
		// Dropping the singleton means the next getInstance returns a new object, and init must be
		// called on it again.
		instance = null;
		spUtil = null;
		this.isInit = false;
	}
	
	/*1、登录成功回调*/
	private  LoginListener loginListener = new LoginListener() {
		
		// Runs only when init info exists. For one specific app ID it copies the built-in case
		// package into that app's sync-case directory and delays registration until location is
		// known; every other app registers at once. A failed login does nothing.
		@Override
		public void onSuccess(String result)
		{
			if (mInitInfo != null)
			{//说明第三方有进行传值
				
				//指定app直接使用内置案例包 定位后再注册
				if (mInitInfo.getAppID() != null && mInitInfo.getAppID().equals("com.example.datiba.servey"))
				{
					String path = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR + File.separator + mInitInfo.getAppID());
					OTSLaunchManager.getInstance().copyTestDataFromAPK2Phone("buildin.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), path, path, true);
					// 1分钟后根据定位地址重新注册
					if(regiserTimer != null)
					{
						regiserTimer.cancel();
						regiserTimer.purge();
						regiserTimer = null;
					}
					regiserTimer = new Timer();
					// The delay is 1 × 60 × 1000 = 60000 ms.
					regiserTimer.schedule(new RegisterTimerTask(), 1 * 60 * 1000);
				}
				else
				{
					registerCTPAuto();
				}
			}
		}
		
		@Override
		public void onFailuer(String reason)
		{
			
		}
	};
	
	/**
	 * 延时1分钟执行
	 * 根据定位经纬度获取省份和城市 然后自动注册
	 */
	private class RegisterTimerTask extends TimerTask
	{
		/**
		 * Reads the current location and reverse-geocodes it using the "wgs84ll" coordinate type.
		 * It stores the province and city on the init info and re-runs automatic registration. If
		 * reading the location throws, lat and lng stay null, and TextUtils.isEmpty treats null as
		 * empty, so nothing is requested.
		 */
		@Override
		public void run()
		{
			String lat = null;
			String lng = null;
			try
			{
				LocationData ld = EnvironmentInfo.getInstance().getLocationData();
				lat = ld.latitude + "";
				lng = ld.longitude + "";
			} catch (Exception e1)
			{
			}
			OTSLog.e("", "111----lng-->"+lng+"---lat-->"+lat);
			if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng))
			{
				BDWebServiceUtil.obtainAddressInfoByCoordinate(lng, lat,"wgs84ll", new BDWebServiceUtil.InverseGeocoderListener() {
					
					@Override
					public void onSuccess(String content)
					{
						OTSLog.d("", "111--obtainAddressInfoByCoordinate-onSuccess-response-->"+content);
						/*省份地址 市地址*/
						String city = "";
						String province = "";
						try
						{
							// If parsing fails, any field not yet read stays an empty string and
							// registration still proceeds with it.
							JSONObject addressComponentObj = new JSONObject(content).getJSONObject("result").getJSONObject("addressComponent");
							city = addressComponentObj.getString("city");
							province  = addressComponentObj.getString("province");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						// replace removes every occurrence, not only a trailing one. For example,
						// province "广东省" becomes "广东" and "北京市" becomes "北京".
						if(province.contains("省"))
						{
							province = province.replace("省", "");
						}
						if(province.contains("市"))
						{
							province = province.replace("市", "");
						}
						if(province.contains("自治区"))
						{
							province = province.replace("自治区", "");
						}

						// City names are stripped of 省, 市 and 盟, while provinces are stripped of
						// 省, 市 and 自治区.
						if(city.contains("省"))
						{
							city = city.replace("省", "");
						}
						if(city.contains("市"))
						{
							city = city.replace("市", "");
						}
						if(city.contains("盟"))
						{
							city = city.replace("盟", "");
						}
						mInitInfo.setProvince(province);
						mInitInfo.setDistrict(city);
						/*重新注册*/
						registerCTPAuto();
						
					}
					
					@Override
					public void onFailure(String reason)
					{
						OTSLog.e("", "111--obtainAddressInfoByCoordinate-onFailure-response-->"+reason);
						
					}
				} );
			}			
			
		}
	}
	
	/**
	 * 注册信息并申请license 成功后保存注册信息
	 * @param register 注册信息
	 * @param licenseApplyListener 申请结果监听器 可为空
	 */
	public void registerCTP(OTSRegister register, LiscenseApplyListener licenseApplyListener)
	{
		// A null register does nothing, and the listener is never called. Otherwise the values go
		// into the environment user info and the login bean, and a license application is started
		// with them.
		if(register != null)
		{
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(register.getPhoneNum());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(register.getProvince());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(register.getDistrict());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(register.getDescription());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(register.getUserRole());
			LoginBean loginBean = LoginManager.getInstance().getLoginBean(mContext);
        	loginBean.setPhoneNo(register.getPhoneNum());
        	loginBean.setDescription(register.getDescription());
        	loginBean.setBelongInfo(register.getProvince());
        	loginBean.setDistrictInfo(register.getDistrict());
        	loginBean.setDepartment(register.getDepartment());
        	loginBean.setSubDepartment(register.getSubDepartment());
        	loginBean.setTestProject(register.getProjectCode());
        	loginBean.setOrgCode(register.getOrgCode());
        	loginBean.setOrgName(register.getOrgName());
			
			LicenseApply licenseApply = new LicenseApply(mContext, loginBean, appID);
			licenseApply.setOnApplyListener(new LiscenseApplyListener()
			{
				
				@Override
				public void onSuccess(String res)
				{
					/*保存注册信息到sp*/
					spUtil.setPreferencesObject(register);
					OTSLog.d("", "111-----registerInfo saved!");
					if(licenseApplyListener != null)
					{
						licenseApplyListener.onSuccess(res);
					}
				}
				
				@Override
				public void onFailure(String reason)
				{
					if(licenseApplyListener != null)
					{
						licenseApplyListener.onFailure(reason);
					}
				}
			});
			licenseApply.start();
		}

	}
	/**
	 * 返回注册信息对象 如果为空 则读取失败
	 * @return OTSRegister
	 */
	public OTSRegister getOTSRegisterObject()
	{
		/*读取注册信息*/
		OTSRegister res = null;
		// Returns null before init, after close, or when nothing has been saved yet.
		if(spUtil != null)
		{
			res= spUtil.getPreferencesObject(OTSRegister.class);
		}
		return res;
	}
	
	/**
	 * 异步获取注册信息
	 * @param listener 注册信息回调
	 */
	public void obtainRegisterInfoAsync(RegisterInfoObtain.OnRegisterInfoListener listener)
	{
		// Each call creates a new obtainer with the current app ID and the license-check switch.
		RegisterInfoObtain obtain = new RegisterInfoObtain(mContext);
		obtain.setAppid(appID);
		obtain.setCheckLicenseState(OTSLibraryConf.isCheckLicense);
		obtain.getRegisterInfoAsync(listener);
	}
	
	/**
	 * 返回注册数据的projectCode数据 同步 不需要判断null
	 * @return String 
	 */
	public String obtainProjectCodeOfRegisterInfoSync()
	{
		/*读取注册信息*/
		String res = "";
		RegisterInfoObtain obtain = new RegisterInfoObtain(mContext);
		obtain.setAppid(appID);
		obtain.setCheckLicenseState(OTSLibraryConf.isCheckLicense);
		// The project code is taken as the third "||"-separated field of the registered
		// description. For example "a||b||PRJ" gives "PRJ". The pipes are escaped because split
		// takes a regex. With fewer than three fields, the index error is caught and "" is
		// returned.
		RegisterInfoObtain.RegisteredInfo registerInfo = obtain.parseRegisterInfoJsonStr(obtain.getRegisterInfo());
		if(registerInfo != null)
		{
			String desc = registerInfo.description;
			if(desc != null && desc.contains("||"))
			{
				try
				{
					res = desc.split("\\|\\|")[2];
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	
	/**
	 * 返回事件日志报告文件名前缀 类似于 00000000_09000.000_0-初始化时间
	 * @return String 文件名前缀
	 */
	public String getPrefixOfEventLoggerReportName()
	{
		
		// Before init, initTime is 0, so the time part is the formatted value of 0 ms.
		return "00000000_09000.000_0" + "-" + DateFormater.format4(initTime);
	}
	
	/**
	 * 手动打开服务质量测试模块
	 * @return 返回监控报告文件名
	 */
	public String startMonitor()
	{
		// The returned name uses the same initTime as the service-test helper. It is returned even
		// when the helper is null and no monitor has started.
		String fileName = "00000000_09002.000_0" + "-" + DateFormater.format4(initTime);
		if (serviceTestUtil != null)
		{
			serviceTestUtil.doMonitor("zh", "09002");
			// Cleared only when a monitor really starts, which makes close's background thread
			// wait for stopMonitor.
			this.isMonitorStop = false;
		}
		return fileName;
	}
	
	/**
	 * 手动关闭服务质量测试模块
	 * @return 返回关闭时间
	 */
	public long stopMonitor()
	{
		if (serviceTestUtil != null)
		{
			serviceTestUtil.stopMonitor();
			// External storage root plus the relative monitor execution directory, ending with a
			// separator.
			String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
			String reportPath = serviceTestUtil.getMonitorReportPath();
			UploadReportManager.getInstance().uploadResult(this.appID, "monitor", reportPath, monitor_report_upload_path, true, true, false);
		}
		// Set true even when the helper is null, which releases any close thread that is waiting.
		this.isMonitorStop = true;
		return System.currentTimeMillis();
	}
	
	/**
	 * 手动关闭服务质量测试模块 
	 * 开线程
	 * @param listener
	 */
	public void stopMonitorInThread(final MonitorStopListener listener)
	{
		// Runs the monitor stop and report upload off the caller's thread, then notifies the
		// listener if one was given.
		Thread t = new Thread() {
				public void run()
				{
					stopMonitor();
					if(listener != null)
					{
						listener.onStop();
					}
				}
		};
		t.start();
	}
	
	/**
	 * 实例化engine引擎 
	 * @return AutoEngineManager
	 */
	public AutoEngineManager getAutoEngineManager()
	{
		// Each call builds a new engine and replaces the stored one. It is set to the current app
		// ID and Chinese language.
		engineController = new AutoEngineManager(mContext);
		engineController.setAppID(this.appID);
		engineController.setLanguage("zh");
		return engineController;
	}
	
    /**
     * 同步自动化测试案例
     * @param syncCaseProgressListener 同步过程的监听器
     * @param syncCaseSuccessListener 同步成功的监听器
     */
	public void doSyncCases(ISyncCaseListener syncCaseProgressListener, SyncCaseGetListener syncCaseSuccessListener)
	{
		// Cases are fetched from a URL built for the app ID and saved under the sync-case
		// directory for that app ID.
		SyncCaseManager util = new SyncCaseManager();
		util.setAppID(appID);
		/*远程请求案例的url*/
		String url = util.createSyncCaseUrl();
		/*注册进度监听器*/
		util.setListener(syncCaseProgressListener);
		/*同步之后的保存地址*/
		String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR + File.separator + appID);
		/*进行同步案例操作*/
		util.doSyncCase(url, savePath, syncCaseSuccessListener);	
	}
	
	/*********服务质量部分***********/
	/*获取设备信息*/
	public void doDeviceInfo()
	{
		// Does nothing before init. When the device-info CSV is written, it is uploaded as type
		// "deviceInfo", using the path from the helper rather than the one passed to the callback.
		if (serviceTestUtil != null)
		{
			serviceTestUtil.doDeviceInfo("zh", new DevicewriteCsv.DeviceInfoWriterListener()
			{
				
				@Override
				public void onDeviceInfoWrite(String reportPath)
				{
					String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
					// Same call as the monitor and feedback uploads, except that the last flag is
					// true here.
					UploadReportManager.getInstance().uploadResult(OTSLibraryInit.this.appID, "deviceInfo", OTSLibraryInit.this.serviceTestUtil
							.getDeviceInfoReportPath(), monitor_report_upload_path, true, true, true);
				}
			});
		}
	}
	
	/*停止获取设备信息线程*/
	public void stopDeviceInfo()
	{
		if (serviceTestUtil != null)
		{
			serviceTestUtil.stopDeviceInfo();
		}
	}
	
	/**
	 * 反馈问题报告
	 * @param feedbackMap 反馈内容
	 */
	public void reportFeedback(Map<String, String> feedbackMap)
	{
		// Does nothing without the helper. Otherwise the feedback map is written as an issue
		// report and uploaded as type "feedback".
		if (serviceTestUtil != null)
		{
			serviceTestUtil.doIssueReportInfo("zh", feedbackMap, new IssueReportWriterCsv.IssueReportListener()
			{
				
				@Override
				public void onIssueReport(String reportPath)
				{
					String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
					UploadReportManager.getInstance().uploadResult(OTSLibraryInit.this.appID, "feedback", OTSLibraryInit.this.serviceTestUtil
							.getIssueReportPath(), monitor_report_upload_path, true, true, false);
				}
			});
		}
	}
	
	/*******手动测试时的附加部分*******/
	/**
	 * 手动测试创建附加报告
	 * @param testType 测试类型
	 * @param testData 测试数据
	 * @return ProxyManager
	 */
	public ProxyManager createAdditionalReport(int testType,
			String[] testData)
	{
		// The caller must keep the returned manager and pass it to stopAdditionalReport to end
		// this report.
		ProxyManager pm = new ProxyManager(mContext);
		pm.createAdditionalReport(appID, testType, testData);
		return pm;
	}
	
	/**
	 * 停止附加报告
	 * @param pm ProxyManager
	 */
	public void stopAdditionalReport(ProxyManager pm, AdditionalReporsListener additionalReporsListener)
	{
		// A null manager is ignored, and the listener is not called.
		if(pm != null)
		{
			pm.stopAdditionalReport(additionalReporsListener);
		}
	}
	
	/********MOS值检测模块*******/
   /**
    * MOS值检测模块 只检测一次的模块 用于短连接
    * @param testData
    * @return List<MosBean>
    */
   public List<MosBean> checkMosOnce(String [] testData)
   {
	   // All MOS calls go through the MosCheckManager instance obtained with the stored context.
	   return MosCheckManager.getInstance(mContext).getMos(testData);
   }
   
   /**
    * MOS值检测模块 开始循环检测
    * @param listener
    */
   public void checkMosLoopStart(IMosCheckLoopListener listener)
   {
	   MosCheckManager.getInstance(mContext).startMosCheckThread(appID, listener);
   }
   
   /**
    * MOS值检测模块 结束循环检测
    */
   public void checkMosLoopStop()
   {
	   MosCheckManager.getInstance(mContext).stopMosCheckThread();
   }
   
   /**
    * 注册录音wave文件的上传状态监听器
    * @param listener
    */
   public void checkMosWavUploadSate(IUploadWavListener listener)
   {
	   UploadReportManager.getInstance().setOnUploadWavListener(listener);
   }
		
	
	
	/**
	 * 手动测试上传报告重载
	 * @param reportArray 报告路径集合
	 */
	public void uploadReports(String...reportArray)
	{
		// Arrays.asList wraps the varargs array in a fixed-size list. The reports are uploaded as
		// type "manualtask" through the temp directory.
		List<String> reports = Arrays.asList(reportArray); 
		UploadReportManager.getInstance().uploadResult(this.appID, "manualtask", reports, OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), true, true, false);
	}
	
	
	/***************************************************************************************/
	/***************注册信息自动获取模块*****begin************/
	private void registerCTPAuto()
	{
		/*第三方进行主动传值时 用传入的信息自动注册*/
		if (mInitInfo != null && (!TextUtils.isEmpty(mInitInfo.getPhoneNum()) || !TextUtils.isEmpty(mInitInfo.getProvince()) || !TextUtils.isEmpty(mInitInfo.getDistrict())))
		{
			// Department, sub-department and org fields are sent empty. The other fields come from
			// the init info, which the delayed location task may have updated.
			final OTSRegister ri = new OTSRegister();
			ri.setDepartment("");
			ri.setDescription(mInitInfo.getDescription());
			ri.setDistrict(mInitInfo.getDistrict());
			ri.setOrgCode("");
			ri.setOrgName("");
			ri.setPhoneNum(mInitInfo.getPhoneNum());
			ri.setProjectCode(mInitInfo.getProjectCode());
			ri.setProvince(mInitInfo.getProvince());
			ri.setSubDepartment("");
			// isNeverRegister and isRegisterInfoChanged never both return true. Together they
			// register directly when nothing is saved or the saved record differs; otherwise the
			// server record is checked.
			OTSRegister registerInfo = getOTSRegisterObject();

			/*1.没有注册信息的 2.注册信息与第三方传的不一样的 直接注册
			 * 否则远程获取注册信息 名称含public时重新注册*/
			if (isNeverRegister(registerInfo) || isRegisterInfoChanged(registerInfo))
			{
				registerCTP(ri, null);
			}
			else
			{
				RegisterInfoObtain obtain = new RegisterInfoObtain(mContext);
				obtain.setAppid(appID);
				obtain.setCheckLicenseState(OTSLibraryConf.isCheckLicense);
				obtain.getRegisterInfoAsync(new RegisterInfoObtain.OnRegisterInfoListener() {
					@Override
					public void onRegisterObtain(String jsonStr)
					{
						if (jsonStr != null && !jsonStr.equals(""))
						{
							String name = "";
							try
							{
								JSONObject json = new JSONObject(jsonStr);
								name = json.getString("name");
							} catch (Exception e)
							{
							}
							// Re-registers only when the server record's name contains "public",
							// in any case. A parse failure leaves name empty, so nothing happens.
							if (name.toLowerCase().contains("public"))
							{
								registerCTP(ri, null);
							}
						}
					}
				});
			}
		}
	}
	
	private boolean isNeverRegister(OTSRegister registerInfo)
	{
		// Counts as unregistered when the record is null or phone, province and district are all
		// empty.
		if (registerInfo == null || (TextUtils.isEmpty(registerInfo.getPhoneNum()) && TextUtils.isEmpty(registerInfo.getProvince()) && TextUtils.isEmpty(registerInfo.getDistrict())))
		{
			return true;
		}
		return false;
	}
	
	private boolean isRegisterInfoChanged(OTSRegister registerInfo)
	{
		if (isNeverRegister(registerInfo))
		{
			return false;
		}
		else
		{
			// Province is compared ignoring case, while phone and district must match exactly. For
			// example, a saved "Guangdong" against a given "guangdong" with the same phone and
			// district counts as unchanged.
			if (!registerInfo.getProvince().equalsIgnoreCase(mInitInfo.getProvince()) || !registerInfo.getPhoneNum().equals(mInitInfo.getPhoneNum())
					|| !registerInfo.getDistrict().equals(mInitInfo.getDistrict()))
			{
				return true;
			}
		}
		return false;
	}
	/***************注册信息自动获取模块*****end************/
}
