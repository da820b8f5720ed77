/*
 * Queries Android's connectivity, telephony and Wi-Fi services afresh on each call and turns their
 * state into display strings, with "N/A" wherever the service, permission or connection is
 * missing. Nothing is cached or shared between calls. The Wi-Fi readers all go through wifiInfo,
 * which answers only while the active network is Wi-Fi. The mobile readers build on
 * getCurrentInUseNetworkType, whose generation getNetWorkTypes refines with the operator name from
 * SIMUtil. getExternalIP and isCouldConnectToServer block the calling thread for up to three
 * seconds to connect plus three to read.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.saga.url.SagaUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Connectivity, radio and Wi-Fi state as the library reads it. What Android can't give reads
 * "N/A".
 */
public class NetworkUtil {

    /**
     * Only the active network counts; a missing service or no active network gives null, which
     * every caller treats as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi" on Wi-Fi; on mobile data the APN name, or the radio's type name. */
    public static String getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "N/A";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // An APN reported as "CMNET" comes back as "cmnet"; with no extra info, the subtype name
        // is returned as the radio reports it.
        return apn == null || apn.isEmpty() ? info.getSubtypeName() : apn.toLowerCase();
    }

    /** The radio's network generation: "LTE", "3G", "2G", or "N/A" with none. */
    public static String getCurrentInUseNetworkType(Context context) {
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The data network type comes first and the voice type is the fallback, so a phone
            // registered without data still reports a generation.
            type = tm.getDataNetworkType();
            if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                type = tm.getVoiceNetworkType();
            }
        } catch (RuntimeException e) {
            // no permission to read the phone state
        }
        // A SecurityException, or a null manager throwing inside the try, leaves type UNKNOWN,
        // which falls to the default and reads "N/A".
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, calls carried over Wi-Fi, is counted as LTE here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            default:
                return "N/A";
        }
    }

    /** The standard of the radio's network as the SIM's operator runs it. */
    public static String getNetWorkTypes(Context context) {
        // The operator is read from the SIM on every call.
        return getNetWorkTypes(context, SIMUtil.getOperatorInfo(context));
    }

    /** The standard of the radio's network as the operator runs it, e.g. "TD-LTE" for CMCC's LTE. */
    public static String getNetWorkTypes(Context context, String operator) {
        String generation = getCurrentInUseNetworkType(context);
        // A null operator becomes empty, so every contains() check fails and only generic names
        // remain: LTE stays "LTE", 3G stays "3G" and 2G becomes "GSM".
        String op = operator == null ? "" : operator;
        if (generation.equals("LTE")) {
            // Trace: operator "CUCC" on LTE gives "FDD-LTE" and "CMCC" on 3G gives "TD-SCDMA";
            // SIMUtil returns raw digits for other operators, so those get the generic names.
            return op.contains("CMCC") ? "TD-LTE" : op.contains("CUCC") || op.contains("CTCC") || op.contains("CMPAK") ? "FDD-LTE" : "LTE";
        } else if (generation.equals("3G")) {
            return op.contains("CMCC") ? "TD-SCDMA" : op.contains("CUCC") ? "WCDMA" : op.contains("CTCC") ? "CDMA2000" : "3G";
        } else if (generation.equals("2G")) {
            // Every 2G operator except "CTCC" reads "GSM", including an unknown or missing one.
            return op.contains("CTCC") ? "CDMA" : "GSM";
        }
        return "N/A";
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "CONNECTED" while Wi-Fi carries the connection, else "DISCONNECTED". */
    public static String getWifiState(Context context) {
        return isWifiConnected(context) ? "CONNECTED" : "DISCONNECTED";
    }

    private static WifiInfo wifiInfo(Context context) {
        // The active-network check stops a connection info left over from an earlier Wi-Fi session
        // from being read; WifiManager is taken from the application context.
        if (!isWifiConnected(context)) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The Wi-Fi signal in dBm. */
    public static String getWifiSingal(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? "N/A" : String.valueOf(info.getRssi());
    }

    public static String getWifiSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        // Android wraps a UTF-8 SSID in double quotes; all quotes are stripped, so "\"office\""
        // becomes office.
        return info == null || info.getSSID() == null ? "N/A" : info.getSSID().replace("\"", "");
    }

    /** The channel of the Wi-Fi frequency: 1-14 on 2.4 GHz, 36 and up on 5 GHz. */
    public static String getWifiChannel(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null || info.getFrequency() <= 0) {
            return "N/A";
        }
        int mhz = info.getFrequency();
        // Trace: 2412 MHz gives (2412-2407)/5 = 1, 2462 gives 11, 2484 is the lone channel 14 off
        // the 5 MHz grid, and 5180 gives (5180-5000)/5 = 36.
        int channel = mhz == 2484 ? 14 : mhz < 2484 ? (mhz - 2407) / 5 : (mhz - 5000) / 5;
        return String.valueOf(channel);
    }

    /** The Wi-Fi frequency in MHz. */
    public static String getWifiFrequency(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getFrequency() <= 0 ? "N/A" : String.valueOf(info.getFrequency());
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "WIFI", the radio's generation ("LTE", "3G", "2G") on mobile data, or "N/A" unconnected. */
    public static String getCurrentConnectedNetworkType(Context context) {
        if (isWifiConnected(context)) {
            return "WIFI";
        }
        // Wi-Fi is checked first; an active network that is neither Wi-Fi nor mobile, such as
        // Ethernet, reads "N/A".
        return isMobileConnected(context) ? getCurrentInUseNetworkType(context) : "N/A";
    }

    /** The network in use for the screens: "WIFI", the operator's standard such as "TD-LTE", or "N/A". */
    public static String getCurrentNetwork(Context context) {
        if (isWifiConnected(context)) {
            return "WIFI";
        }
        // Like getCurrentConnectedNetworkType, except that the generation is refined by the SIM's
        // operator, which costs one more SIM read.
        return isMobileConnected(context) ? getNetWorkTypes(context) : "N/A";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The mobile data connection: "已连接" (connected), "连接中" (connecting), "挂起" (suspended) or "未连接". */
    public static String getDataState(Context context) {
        // DATA_DISCONNECTED and any unlisted state fall to "未连接" (not connected).
        switch (telephony(context).getDataState()) {
            case TelephonyManager.DATA_CONNECTED:
                return "已连接";
            case TelephonyManager.DATA_CONNECTING:
                return "连接中";
            case TelephonyManager.DATA_SUSPENDED:
                return "挂起";
            default:
                return "未连接";
        }
    }

    /** "服务中" in service, else "无服务" (no service). */
    public static String getNetworkServiceState(Context context) {
        try {
            ServiceState state = telephony(context).getServiceState();
            // A null ServiceState, or any state other than in service (out of service, emergency
            // only, power off), reads "无服务".
            return state != null && state.getState() == ServiceState.STATE_IN_SERVICE ? "服务中" : "无服务";
        } catch (RuntimeException e) {
            return "无服务";
        }
    }

    /** "空闲" (idle), "响铃" (ringing) or "通话中" (in a call). */
    public static String getCallState(Context context) {
        try {
            switch (telephony(context).getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    return "响铃";
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    return "通话中";
                default:
                    // CALL_STATE_IDLE and unknown values read "空闲"; only a failure of the read
                    // itself gives "N/A".
                    return "空闲";
            }
        } catch (RuntimeException e) {
            return "N/A";
        }
    }

    /** The device's first IPv4 address that is not a loopback one. */
    public static String getLocalIP() {
        try {
            // Interfaces are walked in the order the platform lists them, so with Wi-Fi and mobile
            // both up the first listed wins; IPv6 addresses are skipped, and a null enumeration
            // throws inside Collections.list and ends in "N/A".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // no interfaces to read
        }
        return "N/A";
    }

    /** The public address of this device, as the OTS server at serverIp sees it. */
    public static String getExternalIP(String serverIp) {
        try {
            // The reply body is the whole answer: it is taken as the address after trimming
            // whitespace and newlines.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + serverIp + ":" + SagaUrl.PORT
                    + "/ctp/service/getClientIp.do").openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                String ip = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                // A status of 400 or above makes getInputStream throw and ends in the catch; this
                // check also rejects any other non-200 status and an empty body.
                return connection.getResponseCode() == 200 && !ip.isEmpty() ? ip : "N/A";
            }
        } catch (IOException | RuntimeException e) {
            return "N/A";
        }
    }

    /** Whether the server answers a POST of the body (text/json) with 200, within a few seconds. */
    public static boolean isCouldConnectToServer(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            // A null body throws inside getBytes and returns false through the catch.
            connection.setRequestProperty("Content-Type", "text/json");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the reply, so the read timeout bounds this wait; only
            // exactly 200 counts, so a 204 returns false.
            boolean ok = connection.getResponseCode() == 200;
            connection.disconnect();
            return ok;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
