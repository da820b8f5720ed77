/*
 * Periodically samples cell, SIM, device, battery, CPU, signal, network and location data into the
 * shared EnvironmentInfo singleton. The manager is a lazily created singleton. init must run
 * before start, because start uses the context and battery receiver that init stores. start
 * registers the battery receiver and the signal and location sources, then schedules a Timer task
 * that copies the current readings into EnvironmentInfo on each tick; stop cancels the timer and
 * unregisters those sources. The battery receiver caches the last percentage string, and the timer
 * task reads that cache instead of querying the battery itself.
 */
package com.chinamobile.ots.monitor.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CPUUtil;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileSizeFormatter;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.gps.AndroidLocationUtil;
import com.chinamobile.ots.util.signalInfo.manager.SignalInfoManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 环境监控管理器 定时采集设备信息、信号信息、基站信息、网络可用性、定位信息
 *
 */
public class EnvironmentMonitorManager {
	/**
	 * Interval between samples in milliseconds. Only reStartSampleWithPeriod changes it, and the
	 * new value applies from the next start.
	 */
	private long samplePeriod = 10*1000;// ms 10s

	private Context context = null;
	private Timer timer = null;
	private BatteryReceiver batteryReceiver = null;//电量监听广播
	private AndroidLocationUtil androidLocationUtil=null;
	/**
	 * When false, init creates the location helper, start and stop drive it, and each tick copies
	 * its location data.
	 */
	private boolean locationByBD=false;//true使用北斗定位 false使用网络定位
	
	/**
	 * Runs on the Timer's background thread and overwrites the EnvironmentInfo fields on every
	 * tick, so readers see the latest sample, not a history.
	 */
	private class EnvironmenMonitorTask extends TimerTask {
		@Override
		public void run() {
			EnvironmentInfo.getInstance().getCellInfo().setBid(CellUtil.getBID(context));
			EnvironmentInfo.getInstance().getCellInfo().setCi(CellUtil.getCi(context));
			EnvironmentInfo.getInstance().getCellInfo().setCid(CellUtil.getCid(context));
			EnvironmentInfo.getInstance().getCellInfo().setLac(CellUtil.getLac(context));
			EnvironmentInfo.getInstance().getCellInfo().setPci(CellUtil.getPci(context));
			EnvironmentInfo.getInstance().getCellInfo().setTac(CellUtil.getTac(context));
			EnvironmentInfo.getInstance().getSimInfo().setImsi(SIMUtil.getIMSI(context));
			// init sets the device info, but if it is still null here it is filled from the device
			// info manager before the setters below dereference it.
			if (EnvironmentInfo.getInstance().getDeviceInfo() == null) {
				EnvironmentInfo.getInstance().setDeviceInfo(DeviceInfoManager.getInstance().getDeviceBean(context));
			}
			EnvironmentInfo.getInstance().getDeviceInfo()
					.setFreeRAM(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getAvailRAMMemory(context)));
			EnvironmentInfo.getInstance().getDeviceInfo()
					.setOccupyRAM(FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getOccupyRAMMemory(context)));
			// Reads the receiver's cached string, which stays "N/A" until the first battery
			// broadcast arrives.
			EnvironmentInfo.getInstance().getDeviceInfo().setBattery(getBatteryReceiver().getPower());
			EnvironmentInfo.getInstance().getDeviceInfo().setCpuPercent(CPUUtil.getCPUPercent());

			EnvironmentInfo.getInstance().getSignalInfo()
					.setCdmaRSSI(SignalInfoManager.getInstance().getCDMASignal().getCDMA_RSSI());
			EnvironmentInfo.getInstance().getSignalInfo()
					.setGsmRSSI(SignalInfoManager.getInstance().getGSMSignal().getGSM_RSSI());
			EnvironmentInfo.getInstance().getSignalInfo()
					.setLteRSRP(SignalInfoManager.getInstance().getLTESignal().getLTE_RSRP());
			EnvironmentInfo.getInstance().getSignalInfo()
					.setLteSINR(SignalInfoManager.getInstance().getLTESignal().getLTE_SNR());
			EnvironmentInfo.getInstance().setNetworkInfo(NetworkStandbyUtil.getInstance().getNetworkInfo());
			// The location helper is created in init, so this branch relies on init having run
			// first.
			if(!locationByBD){
				//采用网络定位方式获取数据
				EnvironmentInfo.getInstance().setLocationData(androidLocationUtil.getLocationData());
			}
		}
	}

	private class BatteryReceiver extends BroadcastReceiver {
		private String power = "N/A";

		public String getPower() {
			return power;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 剩余电量
				int level = intent.getIntExtra("level", -1);
				// 总电量
				int scale = intent.getIntExtra("scale", -1);

				// 获得当前电量
				int currentBatteryPower = -1;
				// Guards against missing extras (-1) and division by zero, in which case the
				// string becomes "-1%". Example: level 45 and scale 50 give 45*100/50 = 90, stored
				// as "90%"; integer division truncates, so level 1 of scale 3 gives 33.
				if (level >= 0 && scale > 0) {
					currentBatteryPower = level * 100 / scale;
				}
				power = currentBatteryPower + "%";
			} else {
				// Any other action resets the cached value to "N/A".
				power = "N/A";
			}
		}
	}

	private EnvironmentMonitorManager() {
		super();
	}

	/**
	 * The JVM creates the instance when getInstance first touches this holder class, which makes
	 * creation lazy and thread-safe without locking.
	 */
	private static class EnvironmentMonitorContainer {
		private static EnvironmentMonitorManager instance = new EnvironmentMonitorManager();
	}

	public static EnvironmentMonitorManager getInstance() {
		return EnvironmentMonitorContainer.instance;
	}
	
	/**
	 * Stop then start, so that the new Timer picks up the new period; Timer.schedule rejects a
	 * period of zero or less with IllegalArgumentException.
	 */
	public void reStartSampleWithPeriod(long period) {
		setSamplePeriod(period);
		stop();
		start();
	}
	
	/**
	 * Writes into the singleton rather than this object and returns the singleton for chaining; it
	 * also builds the device bean, records the app's version info and initialises the signal
	 * manager.
	 */
	public EnvironmentMonitorManager init(Context context) {
		getInstance().setContext(context);
		getInstance().setBatteryReceiver(new BatteryReceiver());
		DeviceBean deviceBean = DeviceInfoManager.getInstance().initDeviceBean(context);
		EnvironmentInfo.getInstance().setDeviceInfo(deviceBean);
		EnvironmentInfo.getInstance().getOtsInfo().setOtsRevision(ComponentUtil.getSelfRevision(context));
		EnvironmentInfo.getInstance().getOtsInfo().setOtsVersion(ComponentUtil.getSelfVersionName(context));
		EnvironmentInfo.getInstance().getOtsInfo().setOtsPackageName(context.getPackageName());
		SignalInfoManager.getInstance().init(context);
		if(!locationByBD){
			androidLocationUtil = new AndroidLocationUtil(getContext());
		}
		
		return getInstance();
	}

	public void start() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// to the receiver right away.
		getInstance().getContext().registerReceiver(getInstance().getBatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		SignalInfoManager.getInstance().register();
		NetworkStandbyUtil.getInstance().init(context);
		if(!locationByBD &&androidLocationUtil!=null ){
			androidLocationUtil.startLocate();
		}
		// Cancelling any earlier timer keeps a second start from running two sampling tasks at
		// once.
		if (getInstance().getTimer() != null) {
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		getInstance().setTimer(new Timer());
		// The first sample runs after 10 ms, then the task repeats with a fixed delay of
		// samplePeriod between runs.
		getInstance().getTimer().schedule(new EnvironmenMonitorTask(), 10, getSamplePeriod());
	}

	public void stop() {
		if (getInstance().getTimer() != null) {
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		// unregisterReceiver throws if the receiver is not registered, as when stop runs before
		// start or twice; the exception is ignored so the rest of the teardown still runs.
		try {
			getInstance().getContext().unregisterReceiver(getInstance().getBatteryReceiver());
		} catch (Exception e) {
		}
		
		SignalInfoManager.getInstance().unregister();
		if(!locationByBD&&androidLocationUtil!=null){
		androidLocationUtil.stopLocate();
		}
	}

	private Context getContext() {
		return context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private Timer getTimer() {
		return timer;
	}

	private void setTimer(Timer timer) {
		this.timer = timer;
	}

	private BatteryReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	private void setBatteryReceiver(BatteryReceiver batteryReceiver) {
		this.batteryReceiver = batteryReceiver;
	}

	private long getSamplePeriod() {
		return samplePeriod;
	}

	private void setSamplePeriod(long samplePeriod) {
		this.samplePeriod = samplePeriod;
	}
}
