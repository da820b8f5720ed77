/*
 * This is a plain holder: setters store the value as given and getters return it unchanged, with
 * no defaulting or checks. So unlike OTSRegister, a value that was never set reads back as null.
 */
package com.chinamobile.ots;

/**
 * What a host app tells the library at its start: the app, its project, and its user's phone, region, description and role. Values not given are null.
 */
public class OTSLibraryInitInfo {
    private String appID;
    private String appName;
    private String appVersion;
    /**
     * projectCode and the user fields below share their names with fields in OTSRegister. Copying
     * one object into the other is left to the caller.
     */
    private String projectCode;
    /**
     * phoneNum, province, district, description and userRole come back exactly as set, null
     * included. Any caller building text from them must handle null itself.
     */
    private String phoneNum;
    private String province;
    private String district;
    private String description;
    private String userRole;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }
}
