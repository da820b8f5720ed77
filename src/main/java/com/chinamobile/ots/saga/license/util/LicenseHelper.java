/*
 * init only records two paths. getLiscenseObject opens the licence file anew on each call, decodes
 * it as UTF-8 JSON and copies out its licenseid, so a file replaced on disk is seen by the next
 * call. Any failure, whether no path, no file, unreadable bytes or bad JSON, yields an object with
 * an empty ID, never an exception. After close, every call gives that empty result.
 */
package com.chinamobile.ots.saga.license.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device's licence, as the licence server issued it (the licence file, a JSON object with its
 * "licenseid"), read when it is asked for. No licence file: no licence ID.
 */
public class LicenseHelper {
    private static final LicenseHelper instance = new LicenseHelper();

    private String licenseFilePath;
    private String publicKeyFilePath;

    /** The licence as the code reads it: its ID, "" when there is none. */
    public static class LicenseObject {
        /**
         * Starts empty, so a failed read still returns a usable object rather than null.
         */
        public String licenseid = "";
    }

    public static LicenseHelper getInstance() {
        return instance;
    }

    /** Takes the paths of the licence file and of the server's public key; nothing is read yet. */
    public synchronized void init(String licenseFilePath, String publicKeyFilePath) {
        this.licenseFilePath = licenseFilePath;
        this.publicKeyFilePath = publicKeyFilePath;
    }

    public synchronized LicenseObject getLiscenseObject() {
        LicenseObject licence = new LicenseObject();
        // A null path or a path that isn't a regular file skips the read and returns the empty ID.
        if (licenseFilePath != null && new File(licenseFilePath).isFile()) {
            try {
                // optString gives an empty string when the key is missing, so JSON without
                // licenseid also counts as having no licence.
                licence.licenseid = new JSONObject(new String(Files.readAllBytes(new File(licenseFilePath).toPath()),
                        StandardCharsets.UTF_8)).optString("licenseid");
            } catch (IOException | JSONException e) {
                // The error is only printed; the ID stays empty.
                e.printStackTrace();
            }
        }
        return licence;
    }

    public synchronized void close() {
        licenseFilePath = null;
        publicKeyFilePath = null;
    }
}
