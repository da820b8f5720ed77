/*
 * Registration details are stored through setters, null included. Every getter turns a null field
 * into "", so callers can concatenate or compare the values without null checks. The substitution
 * happens on each read, not on write, so the stored field itself may still be null.
 */
package com.chinamobile.ots;

/**
 * The device's registration with the CTP server: the user's phone, region, description and role, department, project and organisation. A value not given reads "".
 */
public class OTSRegister {
    /**
     * Each field stays null until set; only the getters substitute "".
     */
    private String phoneNum;
    private String province;
    private String district;
    private String description;
    private String userRole;
    /**
     * department, subDepartment, orgCode and orgName have no counterpart in OTSLibraryInitInfo, so
     * they must be set here directly.
     */
    private String department;
    private String subDepartment;
    private String projectCode;
    private String orgCode;
    private String orgName;

    public String getPhoneNum() {
        // For example, after setPhoneNum(null) this returns "", the same as a phone that was never
        // set, so the two cases cannot be told apart from outside.
        return phoneNum == null ? "" : phoneNum;
    }

    /**
     * An empty string stored here and a null both read back as "".
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district == null ? "" : district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserRole() {
        return userRole == null ? "" : userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getDepartment() {
        return department == null ? "" : department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSubDepartment() {
        return subDepartment == null ? "" : subDepartment;
    }

    public void setSubDepartment(String subDepartment) {
        this.subDepartment = subDepartment;
    }

    public String getProjectCode() {
        return projectCode == null ? "" : projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getOrgCode() {
        return orgCode == null ? "" : orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName == null ? "" : orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
