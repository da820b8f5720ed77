/*
 * A process-wide singleton, created when the class loads, that only stores three file paths. Each
 * setter keeps the string as given, and each getter returns it, null until set. Nothing here reads
 * the files or checks that they exist, so a wrong path only shows up where another class opens it.
 */
package com.chinamobile.ots.saga.license;

/**
 * Where the licence's files are: the capability list, the licence file and the licence server's
 * public key.
 */
public class LicenseMetaData {
    private static final LicenseMetaData instance = new LicenseMetaData();

    private String function_capacities_file_path;
    private String license_file_path;
    private String public_key_for_license_file_path;

    public static LicenseMetaData getInstance() {
        return instance;
    }

    public String getFunction_capacities_file_path() {
        return function_capacities_file_path;
    }

    public void setFunction_capacities_file_path(String path) {
        function_capacities_file_path = path;
    }

    public String getLicense_file_path() {
        return license_file_path;
    }

    public void setLicense_file_path(String path) {
        license_file_path = path;
    }

    public String getPublic_key_for_license_file_path() {
        return public_key_for_license_file_path;
    }

    public void setPublic_key_for_license_file_path(String path) {
        public_key_for_license_file_path = path;
    }
}
