/*
 * Tracks connectivity changes through one lazily created broadcast receiver registered for
 * CONNECTIVITY_CHANGE on the application context. Each broadcast updates the static availability
 * flag and network type, then publishes both through OTSObserveDispatcher under NET_OBSERVER_NAME,
 * which callers subscribe to with registerObserver. All state is static, so every caller sees the
 * values from the latest broadcast.
 */
package com.chinamobile.ots.util.netstatelistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.observer.OTSBaseObserver;
import com.chinamobile.ots.util.observer.OTSObserveDispatcher;

/**
 * @ClassName NetworkStateReceiver
 * @Description 注册网络状态监听的广播接收器
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkStateReceiver.class.getSimpleName();
    public static final String NET_OBSERVER_NAME = "netstateobserver";          //网络状态变更的观察者名称
    private final static String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Shared by register and unregister so that both act on the same instance; it is only created,
     * or replaced in onReceive, and is never cleared.
     */
    private static BroadcastReceiver receiver = null;
    /**
     * Stays false until the first broadcast arrives, even if the device is already online.
     */
    private static Boolean isNetworkAvailable = false;//网络状态
    /**
     * Null until the first connected broadcast, and it keeps its last value after the network
     * drops.
     */
    private static String netType;//网络类型  wifi  GPRS

    private static BroadcastReceiver getReceiver() {
        if (receiver == null) {
            receiver = new NetworkStateReceiver();
        }
        return receiver;
    }

    public static void registerNetworkStateReceiver(Context mContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANDROID_NET_CHANGE_ACTION);
        // Registering on the application context means the receiver is not tied to the lifetime of
        // the Context passed in; unRegister must therefore also use the application context.
        mContext.getApplicationContext().registerReceiver(getReceiver(), filter);
    }

    /**
     * Does nothing if register was never called. Android throws IllegalArgumentException when a
     * receiver is not registered; that exception is caught here and only printed, and receiver is
     * not reset.
     */
    public static void unRegisterNetworkStateReceiver(Context mContext) {
        if (receiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断网络是否连接
     */
    public static Boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    /**
     * 动态获取网络类型
     */
    public static String getAPNType() {
        return netType;
    }

    private void notifyObserver() {
        // Passes the flag and type as the notification arguments, so a disconnect still carries
        // the last known netType.
        OTSObserveDispatcher.getInstance().notify(NET_OBSERVER_NAME, isNetworkAvailable, netType);
    }

    public static void registerObserver(OTSBaseObserver observer) {
        OTSObserveDispatcher.getInstance().registerListener(NET_OBSERVER_NAME, observer);
    }

    public static void removeRegisterObserver(OTSBaseObserver observer) {
        OTSObserveDispatcher.getInstance().unregisterListener(NET_OBSERVER_NAME, observer);
    }

    public static void removeAllRegisterObservers() {
        // Removes every observer under this name, including ones registered by other callers.
        OTSObserveDispatcher.getInstance().unregisterListener(NET_OBSERVER_NAME);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Makes an instance created by the system the shared receiver, so that
        // unRegisterNetworkStateReceiver works on it.
        receiver = this;
        // The action is compared without regard to case, and only this action changes the state or
        // notifies observers.
        if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {
            OTSLog.e(TAG, "网络状态改变");
            if (!NetworkUtil.isNetworkAvailable(context)) {
                OTSLog.e(TAG, "没有网络连接");
                isNetworkAvailable = false;
            } else {
                OTSLog.e(TAG, "网络连接成功");
                netType = NetworkUtil.getAPNType(context);
                isNetworkAvailable = true;
            }
            notifyObserver();
        }
    }
}
