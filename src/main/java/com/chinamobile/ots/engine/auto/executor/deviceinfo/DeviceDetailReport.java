/*
 * Base for report writers that keep a MonitorInfo header describing the device, SIM, network and
 * location. fillHeader gathers values from device and network utilities and from EnvironmentInfo
 * snapshots into mheader, putting "N/A" where data is missing. Subclasses supply reset and flush
 * and can write text through gb2312Write. The expected order is construct, call fillHeader per
 * record, then clear once at the end.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CSVFormatUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.gps.LocationData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public abstract class DeviceDetailReport {
	public static final String tag = DeviceDetailReport.class.getSimpleName();

	/**
	 * Public and read by subclasses after fillHeader; set to null by clear.
	 */
	public MonitorInfo mheader;
	public Context context;
	private WeakReference<Context> contextWR;


	/**
	 * 复位mheader信息
	 */
	public abstract void reset();

	/**
	 * 刷新文件流
	 */
	public abstract void flush();

	public DeviceDetailReport(Context context) {
		contextWR = new WeakReference<Context>(context);
		// context is a strong reference taken from the weak one, so the Context stays reachable
		// until clear() drops it.
		this.context = contextWR.get();
		mheader = new MonitorInfo();
	}

	/**
	 * Overwrites every header field on each call. After clear() has run, mheader and context are
	 * null, so this call fails.
	 */
	public void fillHeader(long time) {
		// 获取位置信息
		LocationData location = EnvironmentInfo.getInstance().getLocationData();
		mheader.model = android.os.Build.MODEL;
		mheader.macAddr = DeviceInfoUtil.getMacAddress(context);
		mheader.network_name = NetworkUtil.getWifiSSID(context);
		mheader.systemtype = "Android";
		mheader.mobileVersion = DeviceInfoUtil.getOSVersionName();
		mheader.currentVersion = ComponentUtil.getAPPVersionName(context,
				context.getPackageName());

		// The time comes from the caller, so the header records that moment rather than the time
		// this method runs.
		mheader.time = DateFormater.format7(time);
		mheader.network = NetworkUtil.getCurrentConnectedNetworkType(context);
		mheader.localIp = NetworkUtil.getLocalIP();
		// The same SagaUrl.IP is used to look up the public address and is stored as the server
		// field below.
		mheader.publicIp = NetworkUtil.getExternalIP(SagaUrl.IP);
		mheader.firmware = DeviceInfoUtil.getOSVersionName();
		mheader.server = SagaUrl.IP;
		mheader.operation = SIMUtil.getOperatorInfo(context);
		mheader.imei = DeviceInfoUtil.getIMEI(context);
		// CPU name and current frequency are joined by a comma and the whole string goes through
		// the CSV helper, since the comma sits inside one field.
		mheader.cpu = CSVFormatUtil.formatCommaAndQuoToken(DeviceInfoUtil
				.getCpuName()
				+ "," + DeviceInfoUtil.getCurCpuFreq());
		mheader.resolution = DeviceInfoUtil.getResolution(context);

		// Total and available RAM are rendered in readable size units by the Android Formatter and
		// combined into one field with a comma, so it also goes through the CSV helper.
		mheader.storage = CSVFormatUtil.formatCommaAndQuoToken("总内存: "
				+ android.text.format.Formatter.formatFileSize(context,
						DeviceInfoUtil.getTotalRAMMemory())
				+ ", 可用: "
				+ android.text.format.Formatter.formatFileSize(context,
						DeviceInfoUtil.getAvailRAMMemory(context)));
		mheader.baseVersion = DeviceInfoUtil.getBaseVersion();
		mheader.coreVersion = DeviceInfoUtil.getKernelVersion();
		mheader.insideVersion = DeviceInfoUtil.getInternalVersion();
		mheader.manufacturer = DeviceInfoUtil.getManufacturer();
		mheader.simSerialnum = SIMUtil.getSimSerialNumber(context);
		mheader.simStatus = SIMUtil.getSIMStatus(context);

		// These nine defaults survive unless network info exists and the in-use type matches one
		// of the checks below.
		String cell1 = "N/A";
		String cell2 = "N/A";
		String network1 = "N/A";
		String network2 = "N/A";
		String rssi1 = "N/A";
		String rssi2 = "N/A";
		String sinr1 = "N/A";
		String sinr2 = "N/A";
		String wifiRssi = "N/A";

		NetworkStandbyUtil.NetworkInfo networkInfo = EnvironmentInfo.getInstance()
				.getNetworkInfo();

		// With no network snapshot every cell, standard, signal, SINR and Wi-Fi value stays "N/A".
		if (networkInfo != null) {
			boolean isDual = networkInfo.isDualStandby();
			String currentNetwork = NetworkUtil
					.getCurrentInUseNetworkType(context);
			// In dual standby slot 1 holds the in-use network and slot 2 the GSM one; LTE cells
			// are written as tac/pci, others as lac/cid, e.g. tac 1234 and pci 56 give "1234/56".
			if (isDual) {

				// Checks run LTE, then 3G, then 2G by substring, so a type string containing none
				// of them leaves every slot at "N/A".
				if (currentNetwork
						.contains("LTE")) {
					cell1 = networkInfo.letNetworkInfo.tac + "/" + networkInfo.letNetworkInfo.pci;
					cell2 = networkInfo.gsmNetworkInfo.lac + "/" + networkInfo.gsmNetworkInfo.cid;
					network1 = networkInfo.letNetworkInfo.networkType;
					network2 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.letNetworkInfo.signal;
					rssi2 = networkInfo.gsmNetworkInfo.signal;
					sinr1 = networkInfo.letNetworkInfo.sinr;
					// Only the LTE side has a SINR value; the GSM slot never does.
					sinr2 = "N/A";

				} else if (currentNetwork
						.contains("3G")) {
					cell1 = networkInfo.g3NetworkInfo.lac + "/" + networkInfo.g3NetworkInfo.cid;
					cell2 = networkInfo.gsmNetworkInfo.lac + "/" + networkInfo.gsmNetworkInfo.cid;
					network1 = networkInfo.g3NetworkInfo.networkType;
					network2 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.g3NetworkInfo.signal;
					rssi2 = networkInfo.gsmNetworkInfo.signal;
					sinr1 = "N/A";
					sinr2 = "N/A";

				} else if (currentNetwork
						.contains("2G")) {
					// A dual-standby phone on 2G fills slot 1 only, leaving slot 2 at "N/A".
					cell1 = networkInfo.gsmNetworkInfo.lac + "/" + networkInfo.gsmNetworkInfo.cid;
					cell2 = "N/A";
					network1 = networkInfo.gsmNetworkInfo.networkType;
					network2 = "N/A";
					rssi1 = networkInfo.gsmNetworkInfo.signal;
					rssi2 = "N/A";
					sinr1 = "N/A";
					sinr2 = "N/A";

				}

			} else {

				// Single standby fills slot 1 only; every slot 2 field stays "N/A".
				if (currentNetwork
						.contains("LTE")) {
					cell1 = networkInfo.letNetworkInfo.tac + "/" + networkInfo.letNetworkInfo.pci;
					network1 = networkInfo.letNetworkInfo.networkType;
					rssi1 = networkInfo.letNetworkInfo.signal;
					sinr1 = networkInfo.letNetworkInfo.sinr;

				} else if (currentNetwork
						.contains("3G")) {
					cell1 = networkInfo.g3NetworkInfo.lac + "/" + networkInfo.g3NetworkInfo.cid;
					network1 = networkInfo.g3NetworkInfo.networkType;
					rssi1 = networkInfo.g3NetworkInfo.signal;
					sinr1 = "N/A";

				} else if (currentNetwork
						.contains("2G")) {
					cell1 = networkInfo.gsmNetworkInfo.lac + "/" + networkInfo.gsmNetworkInfo.cid;
					network1 = networkInfo.gsmNetworkInfo.networkType;
					rssi1 = networkInfo.gsmNetworkInfo.signal;
					sinr1 = "N/A";

				}
			}

			// Wi-Fi signal is read only when Wi-Fi is connected, and only inside the non-null
			// snapshot branch.
			if (NetworkUtil.isWifiConnected(context)) {
				wifiRssi = networkInfo.wifiNetworkInfo.signal;
			}

		}

		mheader.cell1 = cell1;
		mheader.cell2 = cell2;
		mheader.net1standard = network1;
		mheader.net2standard = network2;
		mheader.rssi1 = rssi1;
		mheader.rssi2 = rssi2;
		mheader.net1sinr = sinr1;
		mheader.net2sinr = sinr2;
		mheader.wifiRssi = wifiRssi;

		mheader.netWorkType = NetworkUtil.getNetWorkTypes(context);
		mheader.nwStatus = NetworkUtil.getDataState(context);
		// Any value other than exactly "no_roaming" is reported as roaming.
		if ("no_roaming"
				.equals(SIMUtil.getNetworkRoamingInfo(context))) {
			mheader.romingStatus = "无漫游";
		} else {
			mheader.romingStatus = "正在漫游";
		}

		mheader.imsi = SIMUtil.getIMSI(context);
		// Likewise, any service state other than the exact no-service string is reported as in
		// service.
		if ("无服务".equals(NetworkUtil
				.getNetworkServiceState(context))) {
			mheader.serviceStatus = "无服务";
		} else
			mheader.serviceStatus = "服务中";
		// Same source as nwStatus above, so both fields always hold the same value.
		mheader.dateStatus = NetworkUtil.getDataState(context);
		mheader.callStatus = NetworkUtil
				.getCallState(context);

		// Latitude and longitude are joined with a comma and passed through the CSV helper; with
		// no location both gps and streetInfo are "N/A".
		mheader.gps = (location == null ? "N/A" : CSVFormatUtil
				.formatCommaAndQuoToken(location.latitude + ","
						+ location.longitude));

		// An empty address string is also reported as "N/A".
		mheader.streetInfo = (location == null ? "N/A" : (TextUtils.isEmpty(location.addrStr) ? "N/A" : location.addrStr));
		// APN类型
		mheader.apnt = NetworkUtil.getAPNType(context) + "";
		// mnc字段
		mheader.mnc = SIMUtil.getMNCByIMSI(SIMUtil.getIMSI(context), "--");
		// 手机号、省份信息
		EnvironmentInfo.SIMInfo simInfo = EnvironmentInfo.getInstance().getSimInfo();

		// Phone number and area code fall back to "N/A" one at a time when empty, or together when
		// there is no SIM info.
		if (simInfo != null) {

			mheader.phoneNum = (TextUtils.isEmpty(simInfo.getPhoneNum()) ? "N/A" : simInfo.getPhoneNum());
			mheader.provinceCode = (TextUtils.isEmpty(simInfo.getAreaCode()) ? "N/A" : simInfo.getAreaCode());

		}

		else {
			mheader.phoneNum = "N/A";
			mheader.provinceCode = "N/A";
		}
	}

	/**
	 * Encodes in GB2312 and ignores encoding and I/O errors, so a failed write is silent; the
	 * stream is neither flushed nor closed here, leaving that to the caller.
	 */
	protected void gb2312Write(String str, FileOutputStream fp) {
		try {
			fp.write(str.getBytes("GB2312"));
		} catch (UnsupportedEncodingException e1) {
		} catch (IOException e) {
		}
	}

	/**
	 * 清空一些变量
	 */
	public void clear() {
		context = null;
		contextWR = null;
		// Subclasses that read mheader after this see null.
		mheader = null;
	}

	public class resultFileSuffix {
	}
}
