/*
 * Collects the sign-in request field by field and turns it into JSON on demand. Every setter turns
 * null into an empty string, so no field is ever null and toString always writes every key.
 * Without that, org.json's put would drop a null value and the key would be missing from the body.
 * toString nests the credentials under authentication and the device and OS data under attribute,
 * and keeps the rest at the top level. Several JSON names differ from the field names, for example
 * belongInfo goes out as belonglocation and orgCode as org.
 */
package com.chinamobile.ots.saga.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's sign-in to the CTP server: its key ("IMEI" + IMEI), credentials, licence, OS,
 * registration (location, department, project, organisation) and app. toString() is the JSON
 * body that is posted.
 */
public class LoginBean {
    /**
     * Every field starts empty, and the setters keep it non-null; toString relies on this to write
     * every key.
     */
    private String key = "";
    private String username = "";
    private String password = "";
    private String driver = "";
    private String phoneNo = "";
    private String licenseId = "";
    private String osVersion = "";
    private String osBuildtime = "";
    private String osType = "";
    private String belongInfo = "";
    private String description = "";
    private String districtInfo = "";
    private String department = "";
    private String subDepartment = "";
    private String testProject = "";
    private String code = "";
    private String appid = "";
    private String appversion = "";
    private String deviceType = "";
    private String orgCode = "";
    private String orgName = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // This null check, repeated in every setter below, keeps the no-null rule; a setter added
        // without it would let put drop that key from the body.
        this.key = key == null ? "" : key;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Stored as given and written as authentication.password; nothing here changes or encodes
        // it.
        this.password = password == null ? "" : password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver == null ? "" : driver;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        // Example: setPhoneNo(null) followed by toString gives "phoneno":"" inside
        // attribute.device.
        this.phoneNo = phoneNo == null ? "" : phoneNo;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        // Goes out at the top level as licenseid, separate from the key and the credentials.
        this.licenseId = licenseId == null ? "" : licenseId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion == null ? "" : osVersion;
    }

    public String getOsBuildtime() {
        return osBuildtime;
    }

    public void setOsBuildtime(String osBuildtime) {
        this.osBuildtime = osBuildtime == null ? "" : osBuildtime;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType == null ? "" : osType;
    }

    public String getBelongInfo() {
        return belongInfo;
    }

    public void setBelongInfo(String belongInfo) {
        // Written at the top level as belonglocation, not as belongInfo.
        this.belongInfo = belongInfo == null ? "" : belongInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getDistrictInfo() {
        return districtInfo;
    }

    public void setDistrictInfo(String districtInfo) {
        this.districtInfo = districtInfo == null ? "" : districtInfo;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department == null ? "" : department;
    }

    public String getSubDepartment() {
        return subDepartment;
    }

    public void setSubDepartment(String subDepartment) {
        this.subDepartment = subDepartment == null ? "" : subDepartment;
    }

    public String getTestProject() {
        return testProject;
    }

    public void setTestProject(String testProject) {
        this.testProject = testProject == null ? "" : testProject;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? "" : code;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid == null ? "" : appid;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion == null ? "" : appversion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        // Written inside attribute.device as type, not as deviceType.
        this.deviceType = deviceType == null ? "" : deviceType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        // Written at the top level as org, and orgName as orgname.
        this.orgCode = orgCode == null ? "" : orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName == null ? "" : orgName;
    }

    /**
     * Every key below is part of the request the server parses; the JSON names are set here, not
     * taken from the field names.
     */
    @Override
    public String toString() {
        try {
            // The device block: phoneNo, appid, appversion and deviceType go out as phoneno,
            // appid, appversion and type.
            JSONObject device = new JSONObject().put("phoneno", phoneNo).put("appid", appid).put("appversion", appversion)
                    .put("type", deviceType);
            // The OS block: osVersion, osBuildtime and osType go out as version, buildtime and
            // ostype.
            JSONObject os = new JSONObject().put("version", osVersion).put("buildtime", osBuildtime).put("ostype", osType);
            // The top level, in put order: key, then authentication {username, password},
            // licenseid, driver, attribute {device, OS}, then the registration fields. description
            // and code sit at this level, not inside device.
            return new JSONObject().put("key", key)
                    .put("authentication", new JSONObject().put("username", username).put("password", password))
                    .put("licenseid", licenseId).put("driver", driver)
                    .put("attribute", new JSONObject().put("device", device).put("OS", os))
                    .put("belonglocation", belongInfo).put("district", districtInfo).put("department", department)
                    .put("subdepartment", subDepartment).put("description", description).put("code", code)
                    .put("testproject", testProject).put("org", orgCode).put("orgname", orgName).toString();
        } catch (JSONException e) {
            // Only a rejected put reaches here; the caller then gets {} in place of the body.
            return "{}";
        }
    }
}
