// Stand-in for the Mob SMS SDK, which is not served.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the Mob SMS SDK (not served; a sign-in service that can't be had). It issues a
 * code per number instead of sending an SMS (lastCode holds it, as the phone would), checks a
 * submitted code against it, and tells the registered handlers on its own thread, as the SDK
 * does: RESULT_COMPLETE, or RESULT_ERROR with a Throwable whose message is
 * {"status":..,"detail":..}.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	public static volatile String lastCode;

	/**
	 * Empty in this stub; Mob's SDK sets itself up with this app key and secret.
	 */
	public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
		handler.onRegister();
	}

	public static synchronized void unregisterAllEventHandler() {
		for (EventHandler handler : HANDLERS) {
			handler.onUnregister();
		}
		HANDLERS.clear();
	}

	public static void getVerificationCode(String country, String phone, Object onSendMessageHandler) {
		String code = String.format("%04d", new Random().nextInt(10000));
		synchronized (SMSSDK.class) {
			CODES.put(country + phone, code);
		}
		lastCode = code;
		tell(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String issued;
		synchronized (SMSSDK.class) {
			issued = CODES.get(country + phone);
		}
		if (issued != null && issued.equals(code)) {
			tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	private static void tell(final int event, final int result, final Object data) {
		final List<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(HANDLERS);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
