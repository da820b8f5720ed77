/*
 * Binds to one of three external services chosen by a type code and exchanges Messenger messages
 * with it, turning its state messages into local recording and report collection. register sets
 * the report directory, timestamp and case type, appends a report-name string to the test data,
 * and binds. On connection, message 65 is sent with this side's Messenger in replyTo, followed by
 * 129. LocalHandler then handles what 323 messages: 324 starts a ServiceTestConnectionUtil, 325
 * forwards progress, and 326 merges report lists, notifies ServiceExecutionStateNotifier and calls
 * unregister. The handler reads fields that register writes, so register must run first.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.servicetest.observer.ServiceExecutionStateNotifier;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceTestConnection {
    /**
     * Remote endpoint, null until onServiceConnected and again after unregister or disconnection;
     * sendMsg drops every message while it is null.
     */
    private Messenger mService = null;
    /**
     * Sent as replyTo so the service can post its state messages back to LocalHandler.
     */
    private Messenger mMessenger = null;
    private Context context = null;
    /**
     * reportPath, reportCreateTime and caseTypeID are written by register and read only when
     * message 324 builds the util.
     */
    private String reportPath = null;
    private String reportCreateTime = null;
    private String caseTypeID = "";

    public ServiceTestConnection(Context c) {
        context = c;
        mService = null;
        // The no-argument Handler constructor binds to the calling thread's Looper, so this object
        // must be built on a thread that has one, and replies are handled on that thread.
        mMessenger = new Messenger(new LocalHandler());
    }

    /**
     * 建立第三方test与ots之间的通信服务
     * 
     * @param type
     *            通信服务
     * @param testData
     *            测试内容
     */
    public void register(String appID, int type, String[] testData) {
        String action = null;

        // Only types 1 to 3 bind; any other type returns before an Intent is built.
        switch (type) {
        case 1:
            action = "com.chinamobile.heshipin.ProxyService";
            // With appID "X", reportPath is the third-party report directory, then a separator,
            // then "X"; cases 2 and 3 build it the same way.
            reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) +
                    File.separator
                    + appID;
            reportCreateTime = DateFormater.format4(System.currentTimeMillis());
            caseTypeID = "02200";
            break;
        case 2:
            action = "com.chinamobile.fetion.ProxyService";
            reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) +
                    File.separator
                    + appID;
            reportCreateTime = DateFormater.format4(System.currentTimeMillis());
            caseTypeID = "02100";
            break;
        case 3:
            action = "com.chinamobile.hecomic.ProxyService";
            reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) +
                    File.separator
                    + appID;
            reportCreateTime = DateFormater.format4(System.currentTimeMillis());
            caseTypeID = "02300";
            break;
        default:
            return;
        }

        Intent service = new Intent();
        String[] testDataTemp = null;
        if (testData != null) {
            // The copy is one slot longer so the report name can go last; for type 2 it ends in
            // "00000000_02100.000_0-" plus the timestamp. With null testData no "0510" extra is
            // sent.
            testDataTemp = new String[testData.length + 1];
            System.arraycopy(testData, 0, testDataTemp, 0, testData.length);
            testDataTemp[testData.length] = reportPath + File.separator
                    + "00000000" + "_" + caseTypeID + ".000" + "_0-"
                    + reportCreateTime;

            service.putExtra("0510", testDataTemp);
        }
        service.setAction(action);
        // A service is bound by an explicit intent: the third-party app's package names the action.
        service.setPackage(action.substring(0, action.lastIndexOf('.')));

        // The bind result is not checked; all later work starts from the mConnection callbacks.
        context.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 注销与第三方程序之间的通信
     */
    public void unregister() {
        // 停止第三方程序
        stopThirdService();
        // 停止ots与第三方程序之间的通信
        sendMsg(66);

        // unbindService throws IllegalArgumentException when nothing is bound, for example after
        // an unknown type or a second unregister; catching it lets mService still be cleared.
        try {
            context.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // From here on, sendMsg calls do nothing until a new connection arrives.
        mService = null;
    }

    /**
     * 启动第三方服务
     */
    public void startThirdService() {
        sendMsg(129);
    }

    /**
     * 停止第三方服务
     */
    public void stopThirdService() {
        sendMsg(131);
    }

    private void sendMsg(int id) {
        // Messages sent before the connection or after teardown are dropped silently, not queued.
        if (mService == null) {
            return;
        }

        Message msg = obtainMessage(id);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * The overloads set missing args to -1, and every message carries an empty Bundle.
     */
    private Message obtainMessage(int id) {
        return obtainMessage(id, -1, -1);
    }

    private Message obtainMessage(int id, int arg1) {
        return obtainMessage(id, arg1, -1);
    }

    private Message obtainMessage(int id, int arg1, int arg2) {
        Message msg = Message.obtain(null, id, arg1, arg2);

        Bundle data = new Bundle();
        msg.setData(data);
        return msg;
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Stored first, so that startThirdService below finds a non-null mService.
            mService = new Messenger(service);

            // Message 65 carries the reply Messenger and is sent before 129, which
            // startThirdService sends.
            Message msg = obtainMessage(65, -1);
            msg.replyTo = mMessenger;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // 启动第三方服务
            startThirdService();

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // The finally block clears mService even if sendMsg throws an unchecked exception;
            // RemoteException is already caught inside sendMsg.
            try {
                sendMsg(66);
            } finally {
                mService = null;
            }
        }
    };

    private class LocalHandler extends Handler {

        /**
         * Created on state 324 and reused on 326; if 326 comes without 324, util is null and
         * notifyOnFinish receives null.
         */
        private ServiceTestConnectionUtil util;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 323:

                int state = msg.arg1;

                switch (state) {
                case 324:
                    // 测试初始化：记录设备信息并启动系统信息监控
                    util = new ServiceTestConnectionUtil(context, reportPath,
                            reportCreateTime,
                            caseTypeID);
                    util.doDeviceInfo("zh", null);

                    // 系统信息监控
                    util.doMonitor("zh", "04001");

                    // Only a value containing '|' is split; "329|7" runs doAction(329), starting
                    // capture, then doAction(7), which does nothing, while a lone "329" runs no
                    // action.
                    String str = msg.getData().getString("0507");
                    String[] strTemp = null;
                    if (str != null && str.contains("|")) {
                        strTemp = str.split("\\|");
                    }

                    if (strTemp != null) {
                        for (String action : strTemp) {
                            int type = 0;
                            try {
                                // An unparsable entry leaves type at 0, which doAction ignores.
                                type = Integer.parseInt(action);
                            } catch (NumberFormatException e) {

                            }

                            doAction(type, util);
                        }
                    }
                    return;
                case 325:
                    // 测试进行中
                    String string = msg.getData().getString("0508");
                    ServiceExecutionStateNotifier.getInstance().notifyOnDetailProgress(string);
                    return;
                case 326:
                    // 测试结束：合并第三方报告与ots报告
                    String[] thirdReportArray = msg.getData().getStringArray("0509");
                    String[] allReports = null;
                    // Recorders are stopped before their paths are read, so the device-info and
                    // issue writers have been waited on.
                    if (util != null) {
                        util.stopAll();

                        List<String> otsReports = util.getAllReportPath();
                        // A finish message may come without a report array.
                        List<String> thirdReports = thirdReportArray == null ? new ArrayList<String>() : Arrays.asList(thirdReportArray);

                        // Third-party reports come first, then the local ones: ["a"] plus
                        // ["m.csv","d.csv"] gives [a, m.csv, d.csv].
                        List<String> all = new ArrayList<String>();
                        all.addAll(thirdReports);
                        all.addAll(otsReports);
                        allReports = all.toArray(new String[all.size()]);
                    }

                    ServiceExecutionStateNotifier.getInstance().notifyOnFinish(allReports);
                    // Teardown happens only after listeners have the report list.
                    unregister();
                    return;
                default:
                    return;
                }

            default:
                super.handleMessage(msg);
                break;
            }

        }

        /**
         * Only code 329 does anything: it starts packet capture on the current util.
         */
        private void doAction(int type, ServiceTestConnectionUtil util) {

            switch (type) {
            case 329:

                util.doPacap();

                break;
            default:
                break;
            }
        }

    }
}
