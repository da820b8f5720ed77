/*
 * Reads cell identity values through TelephonyManager.getAllCellInfo: registeredCell finds the
 * first registered cell of the wanted identity classes, and each getter casts that identity and
 * reads one field. Every getter queries the cell list again, so two values read one after the
 * other can come from different cells after a handover. Without the location permission the query
 * throws, and every getter gives "N/A".
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The identity of the registered cell of each kind (LTE, GSM or WCDMA, CDMA): a dual-standby
 * phone is registered on two. A value that no such cell has, or that Android won't give, reads
 * "N/A".
 */
public class CellUtil {
    private static final String NA = "N/A";

    /** The first registered cell whose identity is one of the given kinds. */
    private static CellInfo registeredCell(Context context, Class<?>... kinds) {
        try {
            List<CellInfo> cells = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    for (Class<?> kind : kinds) {
                        // Cells are checked in the order getAllCellInfo lists them. For getCid and
                        // getLac, the first registered GSM or WCDMA cell wins, whichever kind it
                        // is.
                        if (cell.isRegistered() && kind.isInstance(cell.getCellIdentity())) {
                            return cell;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // no location permission
        }
        return null;
    }

    private static String value(int value) {
        // Integer.MAX_VALUE is CellInfo.UNAVAILABLE, and negative values are treated as unusable
        // too. For example, a tac of 4660 gives "4660", while MAX_VALUE gives "N/A".
        return value == Integer.MAX_VALUE || value < 0 ? NA : String.valueOf(value);
    }

    /** CDMA base station id. */
    public static String getBID(Context context) {
        CellInfo cell = registeredCell(context, CellIdentityCdma.class);
        // The cast holds because registeredCell only returns a cell whose identity is one of the
        // kinds asked for.
        return cell != null ? value(((CellIdentityCdma) cell.getCellIdentity()).getBasestationId()) : NA;
    }

    /** LTE cell identity. */
    public static String getCi(Context context) {
        CellInfo cell = registeredCell(context, CellIdentityLte.class);
        return cell != null ? value(((CellIdentityLte) cell.getCellIdentity()).getCi()) : NA;
    }

    /** LTE physical cell id. */
    public static String getPci(Context context) {
        CellInfo cell = registeredCell(context, CellIdentityLte.class);
        return cell != null ? value(((CellIdentityLte) cell.getCellIdentity()).getPci()) : NA;
    }

    /** LTE tracking area code. */
    public static String getTac(Context context) {
        CellInfo cell = registeredCell(context, CellIdentityLte.class);
        return cell != null ? value(((CellIdentityLte) cell.getCellIdentity()).getTac()) : NA;
    }

    /** GSM or WCDMA cell id. */
    public static String getCid(Context context) {
        CellInfo cell = registeredCell(context, CellIdentityGsm.class, CellIdentityWcdma.class);
        // Testing GSM first does not give it priority: the cell was already picked by list order,
        // and this only chooses the cast that fits it.
        if (cell != null && cell.getCellIdentity() instanceof CellIdentityGsm) {
            return value(((CellIdentityGsm) cell.getCellIdentity()).getCid());
        }
        return cell != null && cell.getCellIdentity() instanceof CellIdentityWcdma
                ? value(((CellIdentityWcdma) cell.getCellIdentity()).getCid()) : NA;
    }

    /** GSM or WCDMA location area code. */
    public static String getLac(Context context) {
        CellInfo cell = registeredCell(context, CellIdentityGsm.class, CellIdentityWcdma.class);
        if (cell != null && cell.getCellIdentity() instanceof CellIdentityGsm) {
            return value(((CellIdentityGsm) cell.getCellIdentity()).getLac());
        }
        return cell != null && cell.getCellIdentity() instanceof CellIdentityWcdma
                ? value(((CellIdentityWcdma) cell.getCellIdentity()).getLac()) : NA;
    }
}
