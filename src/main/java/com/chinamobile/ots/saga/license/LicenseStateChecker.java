/*
 * check runs two tests in order. First, the server's state string must equal VALID exactly, case
 * included, and null fails. Second, the licence file read through LicenseHelper must give a
 * non-empty ID. Each failure throws a plain Exception, so callers can tell the two cases apart
 * only by its message.
 */
package com.chinamobile.ots.saga.license;

import android.content.Context;

import com.chinamobile.ots.saga.license.util.LicenseHelper;

/**
 * Checks the licence state that the CTP server gives at sign-in: it passes only when the server
 * says "valid" and the device holds a licence the server issued.
 */
public class LicenseStateChecker {
    public static final String VALID = "valid";
    private static final LicenseStateChecker instance = new LicenseStateChecker();

    private Context context;

    public static LicenseStateChecker getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, not the one passed in, so a short-lived component is not
        // held.
        this.context = context.getApplicationContext();
    }

    /** Throws when the licence is not in force. */
    public void check(String licensestate) throws Exception {
        // Calling equals on VALID means a null state throws the licence-state exception rather
        // than a NullPointerException.
        if (!VALID.equals(licensestate)) {
            throw new Exception("licence state: " + licensestate);
        }
        // The licence file is read again on every call; a missing or unreadable file gives an
        // empty ID and lands here.
        if (LicenseHelper.getInstance().getLiscenseObject().licenseid.isEmpty()) {
            throw new Exception("no licence issued");
        }
    }

    public void close() {
        context = null;
    }
}
