/*
 * Checks how NetworkStandbyUtil turns the SIM, radio type, signal readings, Wi-Fi state and the
 * stored server device list into standby flags and per-network type names. The @Before step sets a
 * SIM operator plus an LTE RSRP and a GSM RSSI, so both LTE and GSM have a signal. Each test
 * writes the device list into the OTSResourceUpdate preferences and then takes snapshots. Every
 * snapshot calls init on the singleton before reading, so it sees the latest preferences and radio
 * type.
 */
package com.chinamobile.ots.saga.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkStandbyUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowTelephonyManager phone;

	@Before
	public void cmccSimWithSignals() {
		// Through the shadow, the test sets the SIM operator and the data network type that the
		// util reads.
		phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setSimOperator("46000");
		EnvironmentInfo.getInstance().getSignalInfo().setLteRSRP("-98");
		EnvironmentInfo.getInstance().getSignalInfo().setGsmRSSI("-85");
	}

	/** The device list that the CTP server gave for this model. */
	private void serverDeviceList(String json) {
		// commit writes synchronously, so the next snapshot already sees the new list.
		app.getSharedPreferences("OTSResourceUpdate", Context.MODE_PRIVATE).edit().putString("deviceList", json).commit();
	}

	private void wifi(boolean connected) {
		// Passing null clears the active network, which is how Wi-Fi off is shown.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED) : null);
	}

	/** "standby LTE,3G,2G,WIFI | LTE type | 3G type | 2G type" */
	private String snapshot(int radio) {
		phone.setDataNetworkType(radio);
		NetworkStandbyUtil.NetworkInfo net = NetworkStandbyUtil.getInstance().init(app).getNetworkInfo();
		return (net.isDualStandby() ? "dual " : "single ") + net.isStandByLTE() + "," + net.isStandBy3G() + ","
				+ net.isStandBy2G() + "," + net.isStandbyWIFI() + " | " + net.letNetworkInfo.networkType + " | "
				+ net.g3NetworkInfo.networkType + " | " + net.gsmNetworkInfo.networkType;
	}

	@Test
	public void theStandbyFollowsTheRadioAndWhetherThePhoneIsDualStandby() {
		// With an empty device list the phone is single standby, so only the current radio's flag
		// is true.
		serverDeviceList("");
		wifi(false);
		assertEquals("single true,false,false,false | LTE | null | null", snapshot(TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("single false,true,false,false | null | TD-SCDMA | null", snapshot(TelephonyManager.NETWORK_TYPE_TD_SCDMA));
		assertEquals("single false,false,true,false | null | null | GSM", snapshot(TelephonyManager.NETWORK_TYPE_EDGE));
		// no radio type, but an LTE signal: the operator names the LTE type
		assertEquals("single false,false,false,false | TD-LTE | null | null", snapshot(TelephonyManager.NETWORK_TYPE_UNKNOWN));

		serverDeviceList("[{\"voicemode\":\"DSB\"}]");
		// Dual standby with an LTE radio also keeps 2G standby from the GSM RSSI, and the LTE type
		// becomes TD-LTE.
		assertEquals("dual true,false,true,false | TD-LTE | null | GSM", snapshot(TelephonyManager.NETWORK_TYPE_LTE));
		// With no radio type, dual standby sets no flag and reports the GSM type as N/A.
		assertEquals("dual false,false,false,false | TD-LTE | null | N/A", snapshot(TelephonyManager.NETWORK_TYPE_UNKNOWN));
		wifi(true);
		// With Wi-Fi connected, only the Wi-Fi flag is set and both the 3G and GSM types read N/A.
		assertEquals("dual false,false,false,true | TD-LTE | N/A | N/A", snapshot(TelephonyManager.NETWORK_TYPE_UNKNOWN));
		assertEquals("WIFI", NetworkStandbyUtil.getInstance().getNetworkInfo().wifiNetworkInfo.networkType);
	}

	@Test
	public void theServerListDecidesDualStandbyByItsLastEntryElseTheBuiltInModels() {
		wifi(false);
		// The last entry decides, so a non-DSB mode there gives single even though the first entry
		// is DSB.
		serverDeviceList("[{\"voicemode\":\"DSB\"},{\"voicemode\":\"单待\"}]");
		assertEquals("single", snapshot(TelephonyManager.NETWORK_TYPE_LTE).split(" ")[0]);
		// This voice mode counts as dual, just as DSB does.
		serverDeviceList("[{\"voicemode\":\"双待单通\"}]");
		assertEquals("dual", snapshot(TelephonyManager.NETWORK_TYPE_LTE).split(" ")[0]);
		// An entry without voicemode leaves this model single.
		serverDeviceList("[{\"model\":\"x\"}]");
		assertEquals("single", snapshot(TelephonyManager.NETWORK_TYPE_LTE).split(" ")[0]);
	}
}
