package com.chinamobile.ots.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileSizeFormatter;

/**
 * Reads the device's fixed facts once and keeps them in one DeviceBean.
 */
public class DeviceInfoManager {
    private static final DeviceInfoManager instance = new DeviceInfoManager();

    private DeviceBean deviceBean = null;

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    /** Reads the facts anew into a new bean, which is kept and returned. */
    public synchronized DeviceBean initDeviceBean(Context context) {
        DeviceBean bean = new DeviceBean();
        bean.setMfr(Build.MANUFACTURER);
        bean.setModel(Build.MODEL);
        bean.setOsVer(Build.VERSION.RELEASE);
        bean.setCpu(Build.HARDWARE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        bean.setDistinguish(metrics.widthPixels + "x" + metrics.heightPixels);
        bean.setMemory(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getTotalRAMMemory(context)));
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            if (imei != null && !imei.isEmpty()) {
                bean.setImei(imei);
            }
        } catch (RuntimeException e) {
            // no permission to read the phone state
        }
        deviceBean = bean;
        return bean;
    }

    /** The kept bean, read first when there is none. */
    public synchronized DeviceBean getDeviceBean(Context context) {
        return deviceBean == null ? initDeviceBean(context) : deviceBean;
    }
}
