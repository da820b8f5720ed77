/*
 * Reads the SIM's identity and state from the telephony service and maps them to display strings.
 * Readers that need phone-state permission catch the failure and return "N/A"; getSIMStatus and
 * getNetworkRoamingInfo read without a try. getOperatorInfo's names are the ones
 * NetworkUtil.getNetWorkTypes looks for. getMNCByIMSI works on the string alone and needs no
 * Context.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's subscriber and operator. With no SIM, or no permission, they read "N/A".
 */
public class SIMUtil {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMSI(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            // A null or empty subscriber id, as given with no SIM, reads "N/A".
            return imsi == null || imsi.isEmpty() ? "N/A" : imsi;
        } catch (RuntimeException e) {
            return "N/A";
        }
    }

    /** "CMCC", "CUCC", "CTCC" or "CMPAK" by the SIM's MCC and MNC; another operator's code; "N/A" without a SIM. */
    public static String getOperatorInfo(Context context) {
        String code;
        try {
            // getSimOperator gives the MCC and MNC run together as one digit string.
            code = telephony(context).getSimOperator();
        } catch (RuntimeException e) {
            code = null;
        }
        if (code == null || code.isEmpty()) {
            return "N/A";
        }
        // Listed codes map to the names that NetworkUtil.getNetWorkTypes matches; any other code,
        // including a six-digit one, is returned unchanged, so callers see either a name or raw
        // digits.
        switch (code) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            case "41006":
                return "CMPAK";
            default:
                return code;
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            String serial = telephony(context).getSimSerialNumber();
            return serial == null || serial.isEmpty() ? "N/A" : serial;
        } catch (RuntimeException e) {
            return "N/A";
        }
    }

    /** "良好" (ready), "无卡" (absent), "锁定" (locked) or "未知". */
    public static String getSIMStatus(Context context) {
        switch (telephony(context).getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                return "良好";
            case TelephonyManager.SIM_STATE_ABSENT:
                return "无卡";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            // PIN, PUK and network lock all read "锁定"; NOT_READY, PERM_DISABLED, CARD_IO_ERROR and
            // UNKNOWN fall to "未知" (unknown).
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "锁定";
            default:
                return "未知";
        }
    }

    /** "roaming" or "no_roaming". */
    public static String getNetworkRoamingInfo(Context context) {
        return telephony(context).isNetworkRoaming() ? "roaming" : "no_roaming";
    }

    /** The MNC, the 4th and 5th digits of the IMSI; dflt when there is none. */
    public static String getMNCByIMSI(String imsi, String dflt) {
        // Trace: "12345678" matches \d{5,} and substring(3, 5) gives "45"; "1234", null or a
        // string with a letter gives dflt.
        return imsi != null && imsi.matches("\\d{5,}") ? imsi.substring(3, 5) : dflt;
    }
}
