/*
 * Boots the testing library on the device: it prepares folders and files, starts background
 * services, picks the CTP server, and starts silent monitoring plus a ping-only basic test.
 * initSystem drives the sequence. It checks the root folder, empties the case, plan and monitor
 * execute folders, and migrates the report database. It then hands service setup to a
 * HandlerWorkingManager. Next it loads preferences, copies capability packages, config files and
 * zipped cases from assets, refreshes the device list and resolves the server. init must come
 * first, because every step reads mContext. clear, called from the exit manager, stops the
 * monitor, the test and the worker.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.GlobalConf.BasicConfiguration;
import com.chinamobile.ots.conf.GlobalConf.PrivateConfiguration;
import com.chinamobile.ots.conf.LanguageSettingManager;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SlientMonitor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorItem;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseMetaData;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.updateres.OTSCTPServerCheckManager;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.installedpackage.InstalledPackageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class OTSLaunchManager {

    private OTSLaunchManager() {
    }

    public static OTSLaunchManager getInstance() {
        return OTSLaunchManagerContainer.instance;
    }

    private static class OTSLaunchManagerContainer {
        private static OTSLaunchManager instance = new OTSLaunchManager();
    }

    /**
     * Must be called before initSystem; it sets the context on the shared singleton and returns
     * that singleton for chaining.
     */
    public OTSLaunchManager init(Context context) {
        OTSLaunchManager.getInstance().setContext(context);
        return OTSLaunchManager.getInstance();
    }

    private void setContext(Context context) {
        // Both a weak reference and a strong mContext are kept, and the methods read mContext, so
        // the Context is held strongly until clear nulls both.
        contextWR = new WeakReference<Context>(context);
        mContext = contextWR.get();
    }

    /**
     * Stops the silent monitor and the basic test first, then quits the init worker if
     * initOTSServers created one. Each step is null-guarded, so clear is harmless when initSystem
     * never ran.
     */
    public void clear() {
        stopSlientMonitor();
        stopBasicTest();
        if (initWorkLooper != null) {
            initWorkLooper.quite();
        }
        mContext = null;
        contextWR = null;
    }

    private WeakReference<Context> contextWR = null;
    /**
     * Created by initOTSServers; stays null until then and is what clear shuts down.
     */
    private HandlerWorkingManager initWorkLooper = null;
    private Context mContext = null;
    /**
     * Replaced on each startSlientMonitor call; stopSlientMonitor acts only on the latest
     * instance.
     */
    private SlientMonitor slientMonitor = null;
    /**
     * Replaced on each startBasicTest call; stopBasicTest acts only on the latest engine.
     */
    private AutoEngineManager autoEngine = null;

    /**
     * Returns false when the root folder cannot be created or any step in the try block throws.
     * Returns true only after the basic test has been started. The listener is passed on to the
     * service worker, which calls onLaunch.
     */
    public boolean initSystem(final AdditionalOTSServiceInitListener listener) {
        // 初始化参数/文件准备/测试用例准备。
        if (checkDeviceMemory()) {
            // checkOTSDir already shows a toast on failure, so nothing else is reported here.
            if (!checkOTSDir()) {
                return false;
            }
            // 测试引擎执行用例前删除存储测试用例以及测试计划的文件夹下的所有内容。
            FileUtils.delAllFile(OTSDirManager
                    .getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
            FileUtils.delAllFile(OTSDirManager
                    .getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
            FileUtils
                    .delAllFile(OTSDirManager
                            .getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL));

            // Runs before initOTSServers, so any old report database is copied to its new name
            // before ReportDBCRUDUtil.init is invoked in the worker.
            initReportDB();

            initOTSServers(listener);

            deleteTempFiles();
            try {
                // Must precede copyConfingFiles, which reads the license file paths that this call
                // stores in LicenseMetaData.
                initGlobalParams();
                // 优先加载配置文件
                setGlobalConfigure();
                // 准备能力包文件
                copyCapability();
                // 准备配置文件
                copyConfingFiles();
                // 准备Buildin.zip等压缩的测试用例文件
                copyTestData();
                initLicense();
                uploadCrashFiles();
                // 更新各服务器地址及端口信息
                updateInfosFromServers();
                // 设置ctp服务器
                setOptimumServer();

                // 开启静默监控
                List<SystemMonitorItem> monitorConfig = new ArrayList<SystemMonitorItem>();
                // A single monitor entry that names this app by its own package name.
                SystemMonitorItem item = new SystemMonitorItem();
                item.setMonitorConsumeName("OpenTestingSystem_V2.0");
                item.setMonitorConsumePackageName(mContext.getPackageName());
                monitorConfig.add(item);
                startSlientMonitor(
                        LanguageSettingManager.getInstance(mContext)
                        .getCurrentLanguageValue(),
                        monitorConfig);
                // 开启只有ping的测试用例
                String pingCase = OTSDirManager
                        .getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN)
                                + File.separator
                                + "OSQ.V1.0-04002.9003.zip";
                ArrayList<String> caseList = new ArrayList<String>();
                caseList.add(pingCase);
                startBasicTest(
                        LanguageSettingManager.getInstance(mContext)
                                .getCurrentLanguageValue(), caseList);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached only when checkDeviceMemory reports false.
        return false;
    }

    /**
     * 开启基础测试（只有ping测试的用例）
     * 
     * @param language
     */
    public void startBasicTest(String language, ArrayList<String> casePaths) {
        // A new engine is built on every call, so only the most recent one is reachable for
        // stopBasicTest.
        autoEngine = new AutoEngineManager(mContext);
        autoEngine.setLanguage(language);
        autoEngine.startTestEngine("", casePaths, false);
    }

    /**
     * 停止基础测试
     */
    public void stopBasicTest() {
        // Does nothing until startBasicTest has run at least once.
        if (autoEngine != null) {
            autoEngine.stopTestEngine();
        }
    }

    /**
     * 作用：修改数据库名称
     */
    private void initReportDB() {
        // The old file is copied, not moved, and only when the new file is missing, so an existing
        // report_db is never overwritten. For example, old present and new absent means copy; both
        // present means nothing happens.
        String oldDbPath = OTSDirManager
                .getFullPath(OTSDirManager.OTS_OLD_REPORT_DB_FILE);
        String newDbpath = OTSDirManager
                .getFullPath(OTSDirManager.OTS_DB_DIR) + File.separator
                + "report_db";
        File newDbFile = new File(newDbpath);
        File oldDbFile = new File(oldDbPath);
        if (oldDbFile.exists() && !newDbFile.exists()) {
            FileUtils.copyFile(oldDbPath, newDbpath);
        }
    }

    /**
     * 作用：初始化插桩OTS-Service服务
     */
    private void initOTSServers(final AdditionalOTSServiceInitListener listener) {
        // The callback first calls the listener's onLaunch, then registers the receiver and
        // initialises device info, monitoring, version checks, uploads, case configuration,
        // package checks, the report database and license checking, in that order.
        initWorkLooper = new HandlerWorkingManager(new OnHandlerWorking() {

            @Override
            public Object handlerWorking(Object[] objs) {
                if (listener != null) {
                    listener.onLaunch();
                }
                // 注册网络状态监听
                ServerStateListener.getInstance().registerServerStateReceiver();
                // 获取设备信息
                DeviceInfoManager.getInstance().initDeviceBean(mContext);
                // 环境监测
                EnvironmentMonitorManager.getInstance().init(mContext).start();
                // 检查版本更新
                VersionManager.getInstance().init(mContext).startCheck();
                // 初始化UploadReportManager
                UploadReportManager.getInstance().init(mContext, "");
                // 初始化测试配置CaseExecutorConf
                CaseExecutorConf.getInstance().init(mContext);
                // 应用校准
                InstalledPackageUtil.getInstance().init(mContext)
                        .checkInstalledPackage();
                // 初始化数据库单例
                ReportDBCRUDUtil.init(mContext, "");
                // 初始化许可证检查单例
                LicenseStateChecker.getInstance().init(mContext);
                return true;
            }
        });
        // Starts the worker at once; clear later quits it through initWorkLooper.
        initWorkLooper.work(-1, false, null);
    }

    /**
     * 作用：检查设备内存是否够用（当前始终视为够用）
     * 
     * @return
     */
    private boolean checkDeviceMemory() {
        return true;
    }


    private void openWarnDialog(String hintShowMsgValue) {
    }

    /**
     * 作用：检查OTS文件夹
     */
    private boolean checkOTSDir() {
        // Returns true only when OTSDirManager reports that the root folder exists or was created;
        // on false the caller stops initSystem.
        boolean result = false;
        if (!OTSDirManager.initOTSRootDir()) {
            ToastUtil
                    .getInstance(mContext)
                    .showToast(
                            mContext.getString(
                                    R.string.open_testing_system_sdcard_folder_create_fail),
                            Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    private void deleteTempFiles() {

    }

    /**
     * 用来保存产品的License文件等
     */
    private void initGlobalParams() {
        // All three license-related files live under the app's private files directory.
        // LicenseHelper is initialised with the license and public-key paths just stored.
        LicenseMetaData
                .getInstance()
                .setFunction_capacities_file_path(
                        mContext.getFilesDir() + File.separator
                                + "license_capacities.xml");
        LicenseMetaData.getInstance().setLicense_file_path(
                mContext.getFilesDir() + File.separator + "lic_ctp.out");
        LicenseMetaData
                .getInstance()
                .setPublic_key_for_license_file_path(
                        mContext.getFilesDir() + File.separator
                                + "ctp_pubring.asc");
        LicenseHelper
                .getInstance()
                .init(LicenseMetaData.getInstance().getLicense_file_path(),
                        LicenseMetaData.getInstance()
                                .getPublic_key_for_license_file_path());
    }

    private void initLicense() throws Exception {

    }

    /**
     * 作用：将配置文件从Assets文件夹复制到手机端
     * 
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void copyConfingFiles() throws IOException, XmlPullParserException {
        // license_capacities.xml is copied from assets on every launch, replacing any earlier
        // copy.
        AssertUtils.copyDateFromAssetToPhone(mContext,
                "license_capacities.xml", LicenseMetaData.getInstance()
                        .getFunction_capacities_file_path());
        // ctp_pubring.asc只在文件不存在时复制
        if (!new File(LicenseMetaData.getInstance()
                .getPublic_key_for_license_file_path()).exists()) {
            AssertUtils.copyDateFromAssetToPhone(mContext,
                    "ctp_pubring.asc", LicenseMetaData.getInstance()
                            .getPublic_key_for_license_file_path());
        }
    }

    /**
     * 将OTS Test 插桩的测试用例复制到手机端（从Assets文件夹）
     */
    public void copyTestData() {
        // 内置用例
        copyTestDataFromAPK2Phone("buildin.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN),
                true);
        // 推荐用例
        copyTestDataFromAPK2Phone(
                "recommendedcases.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager
                        .getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_ZH),
                false);

        copyTestDataFromAPK2Phone(
                "recommendedcases_en.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager
                        .getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_EN),
                false);

        // ad
        copyTestDataFromAPK2Phone(
                "ad.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR), true);
    }

    private void checkSelectionData() {

    }

    /**
     * 作用：将OTS Test 插桩的测试用例复制到手机端（从Assets文件夹）
     * 
     * @param copyFileName
     *            copy文件fileName
     * @param copyTargetFolder
     *            复制到目标文件夹
     * @param unzipTargetFolderPath
     *            解压到目标路径
     * @param dataExistPath
     *            文件目标地址
     * @param isCopyIfExist
     *            目标地址文件存在时是否copy
     */
    public void copyTestDataFromAPK2Phone(String copyFileName,
            String copyTargetFolder, String unzipTargetFolderPath,
            String dataExistPath, boolean isCopyIfExist) {
        // Skip rules when isCopyIfExist is false: an existing regular file returns at once, and an
        // existing directory returns when it lists at least one entry. A missing path, an empty
        // directory, or true for isCopyIfExist all go on to copy and unzip.
        File file_temp = new File(dataExistPath);
        if (file_temp.exists() && !isCopyIfExist) {
            if (file_temp.isFile()) {
                return;
            }
            // 目标文件夹非空时不再复制
            File[] files = file_temp.listFiles();
            // listFiles can return null, for example on an I/O error, and that case is treated
            // like an empty folder, so the copy goes ahead.
            if (files != null && files.length != 0) {
                System.out.println("---");
                return;
            }
        }
        String copyTargetFilePath = "";
        // Avoids a doubled separator; for example "/tmp/" plus "a.zip" and "/tmp" plus "a.zip"
        // both give "/tmp/a.zip".
        if (copyTargetFolder.endsWith(File.separator)) {
            copyTargetFilePath = copyTargetFolder + copyFileName;
        } else {
            copyTargetFilePath = copyTargetFolder + File.separator
                    + copyFileName;
        }
        try {
            AssertUtils.copyDateFromAssetToPhone(mContext,
                    copyFileName, copyTargetFilePath);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        ZipUtil.unZip(copyTargetFolder + File.separator + copyFileName,
                unzipTargetFolderPath);
    }

    /**
     * 加载配置文件
     * 
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void setGlobalConfigure() throws XmlPullParserException, IOException {
        // Reads the private "configuration" preferences into static config fields. The defaults
        // apply when a key was never saved: automatic upload, upload on any network, auto-start
        // test on boot and default speedtest servers are on; monitoring, packet capture and app
        // auto-start are off; progress is 80.
        SharedPreferences configurationSP = mContext.getSharedPreferences(
                "configuration", Context.MODE_PRIVATE);
        BasicConfiguration.isUploadReportAuto = configurationSP.getBoolean(
                "isUploadReportAuto_key", true);
        BasicConfiguration.isUploadAnyNetwork = configurationSP.getBoolean(
                "isUploadAnyNetwork_key", true);
        BasicConfiguration.isMonitorWhenTesting = configurationSP.getBoolean(
                "isMonitorWhenTesting_key", false);
        BasicConfiguration.isCapturePacketWhenTesting = configurationSP
                .getBoolean("isCapturePacketWhenTesting_key", false);
        BasicConfiguration.isAutoStartAppWhenBooting_value = configurationSP
                .getBoolean("isAutoStartAppWhenBooting_key", false);

        BasicConfiguration.isAutoStartTestWhenBooting_value = configurationSP
                .getBoolean("isAutoStartTestWhenBooting_key", true);

        BasicConfiguration.showRateOfProgress = configurationSP.getInt(
                "showRateOfProgress", 80);
        PrivateConfiguration.isUseDefaultSpeedtestServers = configurationSP
                .getBoolean("isUseDefaultSpeedtestServers_key", true);
        // The current static value serves as the default, so the built-in sync user and password
        // stay in force until a preference is saved.
        PrivateConfiguration.syncCaseUser = configurationSP.getString("syncCaseUser_key",
                PrivateConfiguration.syncCaseUser);
        PrivateConfiguration.syncCasePassword = configurationSP.getString("syncCasePassword_key",
                PrivateConfiguration.syncCasePassword);

        BasicConfiguration.selfphonenumber = configurationSP.getString("selfphonenumber_key", "");
        BasicConfiguration.targetphonenumber = configurationSP.getString("targetphonenumber_key", "");
	}

	/**
     * 作用：copy能力包文件到手机
     */
    public void copyCapability() throws Exception {
        // Nothing is copied unless GlobalConf.isUseInnerCapacity is set.
        if (GlobalConf.isUseInnerCapacity) {
            copyCapacity("Ots_ping.apk", "Ots_speedtest.apk",
                    "OTS_Monitor.apk", "Ots_http.apk", "Ots_ftp.apk",
                    "Ots_browse.apk", "OTS_SMS.apk", "OTS_MMS.apk",
                    "OTS_Phone.apk", "OTS_Phone.apk", "OTS_MOSPhone.apk",
                    "OTS_MOSPhone.apk", "Ots_email.apk", "OTS_PCAP.apk",
                    "OTS_TraceRoute.jar", "OTS_DnsPlug.jar","OTS_NewPhone.apk",
                    "OTS_SMSQuery.apk","OTS_Applist.apk");
        }
    }

    /**
     * 作用：将从抽取的能力包复制到files文件下
     * 
     * @param capacityNames
     * @throws Exception
     */
    private void copyCapacity(String... capacityNames) throws Exception {
        // Each name is copied from assets to the same name under the app's files directory. The
        // first IOException stops the loop and is rethrown as a plain Exception, so the files
        // after it are not copied.
        for (String capacityName : capacityNames) {
            String capacityPath = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + capacityName;
            try {
                AssertUtils.copyDateFromAssetToPhone(mContext,
                        capacityName, capacityPath);
            } catch (IOException e) {
                throw new Exception("复制能力到手机失败！");
            }

        }
    }

    private void uploadCrashFiles() {

    }

    /**
     * 作用：更新各服务器地址及端口信息
     */
    private void updateInfosFromServers() {
        // 更新设备列表json串
        ResourceUpdateManager rum = ResourceUpdateManager.getInstance().init(
                mContext);
        rum.updateDeviceListJsonStr();
    }

    /**
     * 作用：set optimum server
     */
    public void setOptimumServer() {
        // DebugCTPType 0 and 1 pin a fixed address and port. Any other value picks a server from a
        // list and probes it.
        String ip = "";
        String port = "";
        switch (GlobalConf.DebugCTPType) {
        case 0:
            ip = "203.0.113.10";
            port = "8080";
            SagaUrl.updateIPAndPort(ip, port);
            SagaUrl.ResourceUpdateUrl.updateResourceUrl(ip, port);
            SagaUrl.updateRemoteTaskState(ip, port);
            break;
        case 1:
            ip = "203.0.113.20";
            port = "80";
            SagaUrl.updateIPAndPort(ip, port);
            SagaUrl.ResourceUpdateUrl.updateResourceUrl(ip, port);
            SagaUrl.updateRemoteTaskState(ip, port);
            break;
        default:
            String optimumServer = "";

            List<String> ctpServers = new ArrayList<String>();

            // When default servers are not forced, the "ctp" entries of the cloud server JSON are
            // used, with the bundled ctpServer_list as fallback when none are found. When they are
            // forced, only the bundled list is used.
            if (!GlobalConf.isUseDefaultCTPServers) {
                ResourceUpdateManager resourceUpdateManager = ResourceUpdateManager
                        .getInstance();
                String ctpServerJsonStr = resourceUpdateManager.updateCloudServerJsonStr();
                List<ResourceUpdateManager.ServerObject> serverObjects = resourceUpdateManager.queryServerObjects(
                        ctpServerJsonStr, "ctp");
                for (ResourceUpdateManager.ServerObject so : serverObjects) {
                    ctpServers.add(so.value);
                }

                if (ctpServers.isEmpty()) {
                    ctpServers = Arrays.asList(mContext.getResources()
                            .getStringArray(R.array.ctpServer_list));
                }
            } else {
                ctpServers = Arrays.asList(mContext.getResources()
                        .getStringArray(R.array.ctpServer_list));
            }

            // The chosen entry may carry a port. For example, "host:8080" gives ip "host" and port
            // "8080", while "host" alone leaves port empty.
            optimumServer = OTSCTPServerCheckManager
                    .getAvailableServer(ctpServers);

            ip = optimumServer;

            if (optimumServer.contains(":")) {
                String[] temp = optimumServer.split(":");
                ip = temp[0].trim();
                port = temp[1].trim();
            }

            // Empty values leave SagaUrl.IP and SagaUrl.PORT unchanged. So when no server is
            // found, or no port is given, the earlier address or port stays in use.
            if (!ip.equals("")) {
                SagaUrl.IP = ip;
            }
            if (!port.equals("")) {
                SagaUrl.PORT = port;
            }

            // The three URL groups are rebuilt from SagaUrl's fields, not from the local values,
            // so unchanged parts keep their earlier settings.
            SagaUrl.updateIPAndPort(SagaUrl.IP, SagaUrl.PORT);
            SagaUrl.ResourceUpdateUrl
                    .updateResourceUrl(SagaUrl.IP, SagaUrl.PORT);
            SagaUrl.updateRemoteTaskState(SagaUrl.IP, SagaUrl.PORT);
            break;
        }
    }

    private void updateBuildInCases() {
    }

    /**
     * 开启静默监控
     * 
     * @param language
     * @param monitorConfig
     */
    public void startSlientMonitor(String language,
            List<SystemMonitorItem> monitorConfig) {
        // A new monitor replaces any earlier reference; a previous monitor that was still running
        // is not stopped here.
        slientMonitor = new SlientMonitor(mContext);
        slientMonitor.setMonitorConfig(monitorConfig);
        slientMonitor.startSlientMonitor(language);
    }

    /**
     * 停止静默监控
     */
    public void stopSlientMonitor() {
        // Does nothing before startSlientMonitor has run.
        if (slientMonitor != null) {
            slientMonitor.stopSlientMonitor();
        }
    }

    /**
     * onLaunch is called from the init worker before any background service is started.
     */
    public interface AdditionalOTSServiceInitListener {
        public void onLaunch();
    }
}
