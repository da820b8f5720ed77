/*
 * Runs a system monitor in the background for at most one minute and then uploads its report.
 * setMonitorConfig must come before startSlientMonitor, which builds the monitor configuration,
 * starts a SystemMonitorExecutor and arms a one-shot Timer. Whichever comes first,
 * stopSlientMonitor or the timer task, stops the executor and uploads the report. The
 * isMonitorStop flag is checked and set under the object's lock, so only one of them does so.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.MD5Builder;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlientMonitor {

    private Context mContext;
    
    private SystemMonitorExecutor monitorCaseObject;
    
    /**
     * Starts true, so a stopSlientMonitor call before any start does nothing; startSlientMonitor
     * clears it and each stop path sets it back.
     */
    private boolean isMonitorStop = true;
    
    private Timer monitorTimer;
    
    /**
     * Read only when startSlientMonitor builds the JSON parameter, so a later setMonitorConfig
     * does not reach a monitor that is already running.
     */
    private List<SystemMonitorItem> monitorConfig = null;
    
    public SlientMonitor(Context context){
        this.mContext = context;
    }
    
    public void setMonitorConfig(List<SystemMonitorItem> monitorConfig){
        this.monitorConfig = monitorConfig;
    }
    
    public void startSlientMonitor(String language){
        String reportCreatetime = DateFormater.format4(System.currentTimeMillis());
        String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
        // The report name is this fixed prefix, then the creation time from DateFormater.format4,
        // then the .monitor.csv suffix, so each start writes a new file in the monitor report
        // directory.
        String monitorReportOutputFileName = "00000000_09002.000_0-" + reportCreatetime + ".monitor.csv";
        SystemMonitorConf  monitorConfiguration = new SystemMonitorConf();
        monitorConfiguration.reportFilePath = reportPath + File.separator + monitorReportOutputFileName;
        monitorConfiguration.reportZipDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL)+File.separator;
        monitorConfiguration.recordInterval = 10;
        monitorConfiguration.writeReportInterval = 2;
        monitorConfiguration.isconsum = true;
        monitorConfiguration.isdischarge = true;
        monitorConfiguration.isvillage = true;
        monitorConfiguration.isitemconsum = true;
        monitorConfiguration.jsonParam = getJsonParam();
        // A null or empty language falls back to "en"; anything else is lower-cased, so "ZH"
        // becomes "zh".
        monitorConfiguration.languageCode = (language!=null&&!language.equals(""))?language.toLowerCase():"en";
        monitorCaseObject = new SystemMonitorExecutor(mContext, monitorConfiguration, "09002");
        monitorCaseObject.startMonitorThread();
        isMonitorStop =false;
        monitorTimer = new Timer();
        TimerTask monitorTask = new SlientMonitorStopTask();
        // 1000*60 = 60000 ms: the stop task fires once, a minute after start, unless
        // stopSlientMonitor cancels the timer first.
        monitorTimer.schedule(monitorTask, 1000*60);
    }
    
    public synchronized void stopSlientMonitor(){
        if(!isMonitorStop){
            // Set here, under the lock the timer task takes too, so only one of them uploads.
            isMonitorStop = true;
            if(monitorTimer!=null){
                monitorTimer.cancel();
            }
            // The monitor stops, with its last samples written, and its report is then uploaded,
            // on a thread of its own, so the caller does not wait.
            new Thread(){
                public void run() {
                    stopSlientMonitorAction();
                    uploadSlientMonitorReport();
                };
            }.start();
        }
    }
    
    /**
     * Builds a JSON array with one object per item holding its name and package name. For two
     * items it gives [{...},{...}]. With a null or empty config it gives "[]".
     */
    private String getJsonParam(){
        StringBuilder jsonstr = new StringBuilder();
        try {
            jsonstr.append('[');
            if(monitorConfig !=null && !monitorConfig.isEmpty()){
                for(SystemMonitorItem item : monitorConfig){
                    jsonstr.append('{');
                    jsonstr.append("\"monitorConsumeName\":\""+ item.getMonitorConsumeName()+"\",");
                    jsonstr.append("\"monitorConsumePackageName\":\"" + item.getMonitorConsumePackageName() +"\"");
                    jsonstr.append("},");
                }
                // Drops the comma after the last object; it runs only when at least one object was
                // added, so the opening bracket is never removed.
                jsonstr.deleteCharAt(jsonstr.length() - 1);
            }
            jsonstr.append(']');
        } catch (Exception e) {
        } 
        return jsonstr.toString();
    }
    
    private class SlientMonitorStopTask extends TimerTask {
        @Override
        public void run(){
            // The timer is done with once its task fires; its thread ends with it.
            monitorTimer.cancel();
            // Same lock and same flag test as stopSlientMonitor: if that method already ran, the
            // task returns here instead of stopping and uploading a second time.
            synchronized (SlientMonitor.this) {
                if (isMonitorStop) {
                    return;
                }
                isMonitorStop = true;
            }
            stopSlientMonitorAction();
            uploadSlientMonitorReport();
        }
    }
    
    /**
     * Stops the executor's monitor thread; both callers have already set the flag, so setting it
     * here changes nothing for them.
     */
    private void stopSlientMonitorAction(){
        isMonitorStop = true;
        if(monitorCaseObject != null){
            monitorCaseObject.stopMonitorThread();
        }
    }
    
    private void uploadSlientMonitorReport(){
        // The app ID sent with the report is the MD5 of the OTS package name; if MD5 is
        // unavailable, the plain package name is sent instead.
        String appID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        try {
            appID=MD5Builder.getMD5(appID);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The paths come back from the executor's configuration, the ones set in
        // startSlientMonitor, so this needs a prior start.
        SystemMonitorConf  monitorConfiguration = monitorCaseObject.getMonitorConfiguration();
        UploadReportManager.getInstance().uploadResult(appID, "09002", monitorConfiguration.reportFilePath, monitorConfiguration.reportZipDirPath, true, true, true);
    }
    
}
