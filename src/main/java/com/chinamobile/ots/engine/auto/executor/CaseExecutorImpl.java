/*
 * Loads a test plug-in class from a dex or jar archive and drives one case through it by
 * reflection. The constructor chooses the archive. Unless inner capacity is used, it copies the
 * archive from the shared capacity folder and keeps the copy only if it carries this app's
 * signature. It then loads the class named by the case and creates an instance with the public
 * no-argument constructor. executeCaseAction calls the plug-in's setup4test with a Bundle of paths
 * and settings, then executeTest, then starts a thread that polls isTestFinish and checkStatus2
 * each second, forwards the status and finally calls teardown4test. isTaskThreadFinish tells
 * callers such as waitForThreadEnd when that thread is done.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [功能描述]：该类用用于执行具体的脚本
 */
public class CaseExecutorImpl {
    private WeakReference<Context> contextWR;

    private CaseObject caseObject;

    /**
     * Both stay null if loading fails; every reflective call below catches the exception that
     * follows.
     */
    private Class<?> capacityClass;

    private Object instance;

    @Deprecated
    private boolean isinterrupt = false;

    /**
     * Starts as true so that a case that never ran reads as finished. It is false only between a
     * successful setup and the end of the polling thread.
     */
    private boolean isTaskThreadFinish = true;

    private String dexpath;

    private String dexoutputpath;


    /**
     * These fields are filled when a method is used and are nulled by clear(); every call site
     * looks its method up again instead of reusing them.
     */
    private Method teardown = null;

    private Method setupTest = null;

    private Method stopExecute = null;

    private Method executeTest = null;

    private Method isFinishMethod = null;

    private Method checkStatus = null;

    private Bundle paramBundle4Test;

    private AutoEngineManager manager = null;

    public CaseExecutorImpl(Context context, CaseObject caseObject, AutoEngineManager manager) {
        this.contextWR = new WeakReference<Context>(context);
        this.caseObject = caseObject;
        this.manager = manager;
        isinterrupt = false;
        isTaskThreadFinish = true;
        // With GlobalConf.isUseInnerCapacity set, the archive is read from the app's own files
        // folder and no signature check is made.
        String tempPath = context.getFilesDir().getAbsolutePath();
        if (GlobalConf.isUseInnerCapacity == false) {
            // Other apps can write the shared capacity folder, so its plug-in is copied into a
            // private folder and that copy is loaded only when it is signed as this app is.
            String sharedPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR)
                    + File.separator + caseObject.getCaseCapacityFileName();
            // The private folder is reached through getDir with MODE_PRIVATE, so the copy lives
            // outside the shared folder.
            tempPath = context.getDir("capacity", Context.MODE_PRIVATE).getAbsolutePath();
            String privatePath = tempPath + File.separator + caseObject.getCaseCapacityFileName();
            FileUtils.copyFile(sharedPath, privatePath);
            // A copy not signed as this app is deleted, so loading finds no file and capacityClass
            // stays null.
            if (!isSignedAsThisApp(context, privatePath)) {
                new File(privatePath).delete();
            }
        }

        this.dexpath = tempPath + File.separator + caseObject.getCaseCapacityFileName();
        // Optimized dex output always goes to the files folder, whichever folder the archive came
        // from.
        this.dexoutputpath = context.getFilesDir().getAbsolutePath() + File.separator;
        LoadAPK(context, dexpath, dexoutputpath);
    }

    /**
     * Compares the archive's signature array with this app's, element by element and in order. The
     * check fails when the archive cannot be parsed, has no signatures, or this app's own package
     * lookup throws NameNotFoundException.
     */
    private static boolean isSignedAsThisApp(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo plugin = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        try {
            Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return plugin != null && plugin.signatures != null && plugin.signatures.length > 0
                    && Arrays.equals(plugin.signatures, own);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void executeCase() {
        executeCaseAction();
    }

    /**
     * The setup result decides what happens. A non-null result without "fail" in any letter case,
     * such as "ok", leads to execution and polling. A null result or one like "Setup FAIL" marks
     * the task finished without running it.
     */
    public void executeCaseAction() {
        String errmes = "";
        String pres = setupForTask();
        if (pres != null && !pres.toLowerCase().contains("fail")) {
            this.isinterrupt = false;
            isTaskThreadFinish = false;
            executeImp();
            checkExecuteStatus();
        } else {
            isinterrupt = true;
            isTaskThreadFinish = true;
            // The text before the first '|' is taken as the reason, so "no sim|fail" gives the
            // current time formatted, then ": no sim".
            if (pres != null && pres.contains("|fail")) {
                errmes = DateFormater.format11(System.currentTimeMillis()) + ": " + pres.split("\\|")[0];
            }
        }
    }

    /**
     * Returns "fail" when the plug-in has no setup4test(Context, Bundle) declared on its own class
     * or when that method throws. getDeclaredMethod does not find inherited methods.
     */
    private String setupForTask() {
        String pres = "fail";
        try {
            setupTest = capacityClass.getDeclaredMethod("setup4test", Context.class, Bundle.class);
            setupTest.setAccessible(true);
            paramBundle4Test = getSettings();
            pres = (String) setupTest.invoke(instance, contextWR.get(),
                    paramBundle4Test);

        } catch (Exception e) {
        }
        return pres;
    }


    /**
     * Looks up stopTask on every call; any failure is only printed.
     */
    public void stopTask() {
        try {
            stopExecute = capacityClass.getDeclaredMethod("stopTask");
            stopExecute.setAccessible(true);
            stopExecute.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getMethod, so teardown4test must be public, though it may be inherited.
     */
    private void clear4Task() {
        try {
            teardown = capacityClass.getMethod("teardown4test");
            teardown.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Bundle that setup4test receives, with the key strings given here.
     */
    private Bundle getSettings() {
        Bundle paramBundle = new Bundle();
        EnvironmentInfo.ThirdPartUserInfo tpui = null;

        paramBundle.putString("taskItemChildFileName", caseObject.getCaseItem().getChildFileName());
        paramBundle.putString("taskItemParamPath", caseObject.getCaseItem().getCaseParamPath());
        paramBundle.putString("taskItemParam", caseObject.getCaseItem().getCaseParam());
        paramBundle.putString("taskItemScriptPath", caseObject.getCaseItem().getCaseScriptPath());
        paramBundle.putString("taskItemOutputPath", caseObject.getCaseAbstractReportFilePathAbsolute());
        paramBundle.putString("taskItemOutputDetailReportPath", caseObject.getCaseDetailReportFilePathAbsolute());
        String result = "";
        // The temp path is the manager's download folder when that is non-empty; otherwise it is
        // the case's own temp path.
        if (manager != null) {
            result = this.manager.getDownloadFolder();
        }

        if (TextUtils.isEmpty(result)) {
            result = caseObject.getCaseTempPath();
        }
        paramBundle.putString("taskItemTempPath", result);
        paramBundle.putString("taskItemDataPath", caseObject.getCaseDataPath());
        paramBundle.putString("taskItemLogPath", caseObject.getCaseLogPath());
        paramBundle.putString("OTSPackageName", contextWR.get().getPackageName());
        paramBundle.putString("OTSVersionName", ComponentUtil.getSelfVersionName(contextWR.get()));

        paramBundle.putString("baseStandardNum", caseObject.getCaseItem().getBaseStandardNum());
        paramBundle.putString("localPhoneNum", GlobalConf.BasicConfiguration.selfphonenumber);
        paramBundle.putString("targetPhoneNum", GlobalConf.BasicConfiguration.targetphonenumber);
        paramBundle.putString("OTSCloudServerIP", SagaUrl.IP);
        paramBundle.putString("OTSCloudServerPort", SagaUrl.PORT);
        paramBundle.putString("DetailReportPath", OTSDirManager.OTS_REPORT_DIR);
        paramBundle.putString("OTSLanguageCode", caseObject.getLanguage());

        // The environment lookups may throw. A failure leaves the third-party fields, or
        // DualStandby, out of the Bundle.
        try {
            tpui = EnvironmentInfo.getInstance().getThirdPartUserInfo();
        } catch (Exception e) {
        }

        if (tpui != null) {
            // Each empty or null field becomes "N/A", so once tpui exists every one of these keys
            // has a value.
            paramBundle.putString("TestPhoneNumber", TextUtils.isEmpty(tpui.getPhoneNum()) ? "N/A" : tpui.getPhoneNum());
            paramBundle.putString("TestProvince", TextUtils.isEmpty(tpui.getProvince()) ? "N/A" : tpui.getProvince());
            paramBundle.putString("TestDistrict", TextUtils.isEmpty(tpui.getDistrict()) ? "N/A" : tpui.getDistrict());
            paramBundle.putString("TestDescription", TextUtils.isEmpty(tpui.getDescription()) ? "N/A" : tpui.getDescription());
            paramBundle.putString("UserRole", TextUtils.isEmpty(tpui.getUserRole()) ? "N/A" : tpui.getUserRole());
        }
        try {
            paramBundle.putBoolean("DualStandby", EnvironmentInfo.getInstance().getNetworkInfo().isDualStandby());
        } catch (Exception e) {
        }
        return paramBundle;
    }

    private void executeImp() {
        try {
            executeTest = capacityClass.getDeclaredMethod("executeTest");
            executeTest.setAccessible(true);
            executeTest.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A ".jar" archive gets the app's class loader as parent so it can resolve this app's classes.
     * Any other archive gets the system class loader.
     */
    private void LoadAPK(Context context, String dexpath, String dexoutputpath) {
        ClassLoader parent = ClassLoader.getSystemClassLoader();
        if (dexpath.endsWith(".jar")) {
            parent = context.getClassLoader();
        }
        DexClassLoader classLoader = new DexClassLoader(dexpath, dexoutputpath, null, parent);
        try {
            capacityClass = classLoader.loadClass(caseObject.getCaseCapacityClassName());
            Constructor<?> constructor = capacityClass.getConstructor();
            instance = constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling runs on its own thread so executeCaseAction returns at once; it waits one second
     * before its first check.
     */
    private void checkExecuteStatus() {
        Thread checkThread = new Thread(new Runnable() {

            @Override
            public void run() {
                //每秒轮询一次，直到测试结束
                boolean flag = false;
                List<String> statusList = null;


                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                try {
                    isFinishMethod = capacityClass.getMethod("isTestFinish");
                } catch (Exception e1) {

                    e1.printStackTrace();
                }

                // The loop ends only when isTestFinish returns true. If checkStatus2 fails in a
                // round, the previous round's list is sent again.
                while (flag == false) {
                    try {
                        flag = (Boolean) isFinishMethod.invoke(instance);
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }

                    try {
                        checkStatus = capacityClass.getMethod("checkStatus2");
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }
                    try {
                        statusList = (List<String>) checkStatus.invoke(instance);
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }
                    sendEventChange(statusList);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                    }
                }
                // teardown4test runs before the flag is set, so waitForThreadEnd returns only
                // after teardown.
                clear4Task();
                setTaskThreadFinish(true);
            }
        });
        checkThread.start();
    }


    public synchronized boolean isTaskThreadFinish() {
        return isTaskThreadFinish;
    }

    private synchronized void setTaskThreadFinish(boolean isTaskThreadFinish) {
        this.isTaskThreadFinish = isTaskThreadFinish;
    }

    private void sendEventChange(List<String> statusList) {
        // The plug-in must return an ArrayList, or null, for this cast to succeed.
        AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseProgress(manager, caseObject, (ArrayList<String>) statusList);
    }

    /**
     * Polls once a second and ignores interrupts, so only the finish flag ends the wait.
     */
    public void waitForThreadEnd() {
        while (!isTaskThreadFinish()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Call this only after the polling thread has finished, because that thread reads
     * capacityClass, instance and caseObject.
     */
    public void clear() {
        capacityClass = null;
        instance = null;
        paramBundle4Test = null;
        if (caseObject != null) {
            caseObject.clear();
            caseObject = null;
        }
        teardown = null;
        setupTest = null;
        stopExecute = null;
        executeTest = null;
        isFinishMethod = null;
        checkStatus = null;
    }

}
