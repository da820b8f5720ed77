/*
 * Checks the connectivity broadcast path and the reverse geocoder. While the ServerStateListener
 * receiver is registered, CONNECTIVITY_ACTION broadcasts reach NetworkStateReceiver, which hands
 * each change to the registered OTSBaseObservers as a connected flag and a type name; after
 * unregistering they no longer arrive. The geocoder test points SagaUrl.BAUDU_WEB_API_URL at a
 * local GeocoderServer and reads province and city from its JSON answer. It then stops that server
 * to get the failure callback.
 */
package com.chinamobile.ots.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.util.gps.BDWebServiceUtil;
import com.chinamobile.ots.util.netstatelistener.NetworkStateReceiver;
import com.chinamobile.ots.util.observer.OTSBaseObserver;
import com.cmcc.datiba.DatibaTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.geocoder.GeocoderServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateAndGeocoderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aConnectivityChangeReachesTheObserversWhileTheReceiverIsRegistered() {
		List<Object> seen = new ArrayList<Object>();
		// The observer's arguments are flattened into one list, so each delivered broadcast adds
		// exactly two items.
		OTSBaseObserver observer = args -> seen.addAll(Arrays.asList(args));
		NetworkStateReceiver.registerObserver(observer);
		ServerStateListener.getInstance().registerServerStateReceiver();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Broadcasts are delivered on the main looper, so it is idled before each check.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(true, "wifi"), seen);

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// With no active network the flag turns false, but the type stays wifi.
		assertEquals(Arrays.asList(true, "wifi", false, "wifi"), seen);
		assertEquals(false, NetworkStateReceiver.isNetworkAvailable());

		// After unregistering, a further broadcast must add nothing, so seen stays at four items.
		ServerStateListener.getInstance().unRegisterServerStateReceiver();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// registerObserver is static, so the observer is removed here to keep it from hearing
		// later broadcasts.
		NetworkStateReceiver.removeAllRegisterObservers();
		assertEquals(4, seen.size());
	}

	@Test
	public void theGeocoderAnswersTheProvinceAndCityOfALocationOrTheListenerHearsTheFailure() throws Exception {
		GeocoderServer geocoder = new GeocoderServer(new File("stubs/server/geocoder-data.json"));
		// start(0) serves on a free port and returns the base URL that the geocoder calls use.
		SagaUrl.BAUDU_WEB_API_URL = geocoder.start(0);
		List<String> answers = new ArrayList<String>();
		BDWebServiceUtil.InverseGeocoderListener listener = new BDWebServiceUtil.InverseGeocoderListener() {
			// Both callbacks append, so the list size counts answers of either kind.
			@Override
			public void onSuccess(String result) {
				answers.add(result);
			}

			@Override
			public void onFailure(String result) {
				answers.add(result);
			}
		};
		// Longitude comes first and then latitude, the same point that AppStart's walk feeds as
		// its location fix.
		BDWebServiceUtil.obtainAddressInfoByCoordinate("114.06", "22.54", BDWebServiceUtil.WGS84LL, listener);
		DatibaTestCase.waitUntil(() -> answers.size() == 1);
		JSONObject address = new JSONObject(answers.get(0)).getJSONObject("result").getJSONObject("addressComponent");
		assertEquals("广东省", address.getString("province"));
		assertEquals("深圳市", address.getString("city"));

		geocoder.stop();
		BDWebServiceUtil.obtainAddressInfoByCoordinate("114.06", "22.54", BDWebServiceUtil.WGS84LL, listener);
		DatibaTestCase.waitUntil(() -> answers.size() == 2);
		// Once the server is gone, the failure text must start with failure: and end with the
		// unresolved-host content.
		assertTrue(answers.get(1), answers.get(1).startsWith("failure: ") && answers.get(1).endsWith("content: can't resolve host"));
	}
}
