/*
 * Robolectric tests that put fake telephony, battery and location state into the platform shadows.
 * They then check what the EnvironmentMonitorManager and SignalInfoManager singletons publish,
 * most of it into the EnvironmentInfo singleton. Each monitor test sets up the shadows, starts
 * sampling with a period of 100, pushes a signal strength, and polls with DatibaTestCase.waitUntil
 * until a sample shows it, because sampling runs off the test thread. EnvironmentInfo and the
 * managers are shared across tests, so the monitor is stopped after each one, and stale fields are
 * cleared or overwritten before waiting. Values that cannot be read come out as "N/A".
 */
package com.chinamobile.ots.monitor.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.signalInfo.manager.SignalInfoManager;
import com.cmcc.datiba.DatibaTestCase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentMonitorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final EnvironmentInfo env = EnvironmentInfo.getInstance();
	private ShadowTelephonyManager phone;

	@Before
	public void phone() {
		// Shadow of the app's TelephonyManager; all cell, SIM and signal data below is set through
		// it.
		phone = shadowOf(app.getSystemService(TelephonyManager.class));
	}

	@After
	public void stopMonitor() {
		EnvironmentMonitorManager.getInstance().stop();
	}

	private void signal(CellSignalStrength... cells) {
		// Replaces the current signal strength with one built from the given cells; with no
		// arguments it holds no cells.
		phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(cells)).build());
	}

	@Test
	public void theMonitorFillsTheEnvironmentFromAnLteCell() {
		phone.setSubscriberId("460001234567890");
		phone.setSimOperator("46000");
		phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		phone.setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(12345).setPci(77).setTac(4321).build()).build()));
		// A sticky battery broadcast with level 45 on a scale of 50, which is expected to read as
		// 90% (45 / 50 = 0.9).
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		// Sampling is started before the signal and the location fix are set, so the wait below
		// shows that updates reach a monitor already running.
		EnvironmentMonitorManager.getInstance().init(app).reStartSampleWithPeriod(100);
		signal(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-98).setRssnr(12).build());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// The wait ends only once location, LTE RSRP, battery and CPU have all been sampled; CPU
		// reads N/A until its first sample.
		DatibaTestCase.waitUntil(() -> env.getLocationData() != null && "-98".equals(env.getSignalInfo().getLteRSRP())
				&& "90%".equals(env.getDeviceInfo().getBattery()) && !"N/A".equals(env.getDeviceInfo().getCpuPercent()));

		assertEquals(Build.MANUFACTURER, env.getDeviceInfo().getMfr());
		assertEquals(Build.MODEL, env.getDeviceInfo().getModel());
		assertTrue(env.getDeviceInfo().getCpuPercent().matches("\\d+%"));
		assertTrue(env.getDeviceInfo().getFreeRAM().matches("[\\d.]+ \\S*B"));
		// Occupied RAM must be the same in the device info and the resource-consumption info.
		assertEquals(env.getDeviceInfo().getOccupyRAM(), env.getResConsumeInfo().getRamOccupty());
		assertEquals("460001234567890", env.getSimInfo().getImsi());
		// The LTE cell fills ci, pci and tac; cid comes only from a GSM cell, so it stays N/A.
		assertEquals(Arrays.asList("12345", "77", "4321", "N/A"), Arrays.asList(env.getCellInfo().getCi(),
				env.getCellInfo().getPci(), env.getCellInfo().getTac(), env.getCellInfo().getCid()));
		assertEquals("12", env.getSignalInfo().getLteSINR());
		assertEquals("N/A", env.getSignalInfo().getGsmRSSI());
		NetworkStandbyUtil.NetworkInfo net = env.getNetworkInfo();
		assertTrue(net.isStandByLTE());
		// The LTE summary joins RSRP and SINR from the signal strength with the registered cell's
		// ids.
		assertEquals("networkType:LTE, signal:-98, sinr:12, pci:77, tac:4321, ci:12345", net.letNetworkInfo.toString());
		assertEquals(22.54, env.getLocationData().latitude, 1e-9);
		assertEquals(114.06, env.getLocationData().longitude, 1e-9);
	}

	@Test
	public void aDualStandbyPhoneKeepsTheIdsOfItsLteAndItsGsmCell() {
		// A stored device list with voicemode DSB is what makes this phone count as dual standby.
		app.getSharedPreferences("OTSResourceUpdate", Context.MODE_PRIVATE).edit()
				.putString("deviceList", "[{\"voicemode\":\"DSB\"}]").commit();
		phone.setSimOperator("46000");
		phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		phone.setAllCellInfo(Arrays.asList(
				CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
						CellIdentityLteBuilder.newBuilder().setCi(135790).setPci(88).setTac(4455).build()).build(),
				CellInfoGsmBuilder.newBuilder().setRegistered(true).setCellIdentity(
						CellIdentityGsmBuilder.newBuilder().setLac(9021).setCid(33001).build()).build()));
		// Clears network info left over from an earlier test, so the wait below passes only on a
		// fresh sample.
		env.setNetworkInfo(null);

		EnvironmentMonitorManager.getInstance().init(app).reStartSampleWithPeriod(100);
		signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build());
		DatibaTestCase.waitUntil(() -> env.getNetworkInfo() != null && "-83".equals(env.getNetworkInfo().gsmNetworkInfo.signal));
		NetworkStandbyUtil.NetworkInfo net = env.getNetworkInfo();
		assertTrue(net.isDualStandby() && net.isStandByLTE() && net.isStandBy2G());
		// Only a GSM strength was pushed, so the LTE entry has its cell ids but N/A for signal and
		// SINR; its type reads TD-LTE here.
		assertEquals("networkType:TD-LTE, signal:N/A, sinr:N/A, pci:88, tac:4455, ci:135790", net.letNetworkInfo.toString());
		// The GSM entry takes RSSI -83 from the signal strength and cid and lac from the
		// registered GSM cell.
		assertEquals("networkType:GSM, signal:-83, cid:33001, lac:9021", net.gsmNetworkInfo.toString());
	}

	@Test
	public void withNoSimAndNoPermissionsTheValuesReadNotAvailableAndTheTimerGoesOn() {
		// No phone-state permission, no SIM operator, an unknown data type, no cells and no
		// location permission, so every reading must fall back.
		phone.setReadPhoneStatePermission(false);
		phone.setSimOperator("");
		phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		phone.setAllCellInfo(Collections.emptyList());
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

		EnvironmentMonitorManager.getInstance().init(app).reStartSampleWithPeriod(100);
		signal();
		for (int tick = 0; tick < 2; tick++) {
			// Each pass plants a stale ci and clears network info, and the wait passes only once a
			// new sample has replaced both. Two passes show the timer keeps firing after a sample
			// where nothing could be read.
			env.getCellInfo().setCi("stale");
			env.setNetworkInfo(null);
			DatibaTestCase.waitUntil(() -> env.getNetworkInfo() != null && "N/A".equals(env.getNetworkInfo().letNetworkInfo.ci));
		}
		assertEquals("N/A", env.getSimInfo().getImsi());
		assertEquals("N/A", env.getCellInfo().getCi());
		assertEquals("N/A", env.getSignalInfo().getLteRSRP());
		assertEquals("N/A", env.getDeviceInfo().getBattery());
		assertEquals("networkType:N/A, signal:N/A, sinr:N/A, pci:N/A, tac:N/A, ci:N/A", env.getNetworkInfo().letNetworkInfo.toString());
		// Location permission is denied, so no location data is ever stored.
		assertNull(env.getLocationData());
	}

	@Test
	public void signalValuesOfGsmAndCdmaCellsReachTheManagersReaders() {
		SignalInfoManager signals = SignalInfoManager.getInstance();
		// init followed by register starts listening for signal changes; unregister below stops
		// it.
		signals.init(app);
		signals.register();
		signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).setBer(3).build(),
				new CellSignalStrengthCdma(-90, -120, -100, -130, 6));
		// Only the GSM value is waited for; the CDMA value came in the same signal strength, so it
		// is read afterwards.
		DatibaTestCase.waitUntil(() -> "-85".equals(signals.getGSMSignal().getGSM_RSSI()));
		signals.unregister();
		assertEquals("-90", signals.getCDMASignal().getCDMA_RSSI());
		// No LTE cell was pushed, so LTE RSRP stays N/A.
		assertEquals("N/A", signals.getLTESignal().getLTE_RSRP());
	}
}
