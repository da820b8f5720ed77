/*
 * A single cached DeviceBean is shared across the process. getDeviceBean reads the facts through
 * DeviceInfoUtil on first use and hands back the same object afterwards, while initDeviceBean
 * forces a fresh read. Both methods lock the instance, so two threads never build a bean at once.
 */
package com.chinamobile.ots.device;

import android.content.Context;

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
        bean.setMfr(DeviceInfoUtil.getManufacturer());
        bean.setModel(DeviceInfoUtil.getDeviceModel());
        bean.setOsVer(DeviceInfoUtil.getOSVersionName());
        bean.setCpu(DeviceInfoUtil.getCpuName());
        bean.setDistinguish(DeviceInfoUtil.getResolution(context));
        // The total RAM is stored as display text from FileSizeFormatter, so later code cannot do
        // arithmetic on it.
        bean.setMemory(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getTotalRAMMemory()));
        bean.setImei(DeviceInfoUtil.getIMEI(context));
        // The bean is replaced whole, so a caller that still holds an older bean keeps its old
        // values.
        deviceBean = bean;
        return bean;
    }

    /** The kept bean, read first when there is none. */
    public synchronized DeviceBean getDeviceBean(Context context) {
        // Because this calls initDeviceBean while already holding the same lock, the re-entry is
        // allowed.
        return deviceBean == null ? initDeviceBean(context) : deviceBean;
    }
}
