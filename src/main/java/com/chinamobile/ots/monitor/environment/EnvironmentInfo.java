/*
 * Holds one shared snapshot of the environment that any thread can read while another updates it.
 * The device, network and location references are volatile and swapped whole. The six groups are
 * final objects created once, and their volatile String fields are changed in place, one field at
 * a time. A reader that takes several values from one group may therefore see a mix of old and new
 * ones, such as a new ci with the previous pci. ResConsumeInfo is an inner class, so it reads the
 * device info of this same singleton at each call.
 */
package com.chinamobile.ots.monitor.environment;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.gps.LocationData;

/**
 * What the library knows of the phone's environment: device, cell, SIM, signal, network
 * standby, location, the library itself and the host's user. The environment monitor keeps it
 * fresh; values that are not known read "N/A", the location is null before the first fix.
 */
public class EnvironmentInfo {
    /**
     * Created when the class loads, so getInstance needs no lock and every caller gets the same
     * object.
     */
    private static final EnvironmentInfo instance = new EnvironmentInfo();

    /**
     * Null until first set, so readers must check for null before use, as ResConsumeInfo does.
     */
    private volatile DeviceBean deviceInfo = null;
    /**
     * Null until first set; the getter returns the object last set, not a copy.
     */
    private volatile NetworkStandbyUtil.NetworkInfo networkInfo = null;
    private volatile LocationData locationData = null;
    /**
     * The groups are final, so their getters always return the same object; a caller may keep the
     * reference and still see later updates.
     */
    private final CellInfo cellInfo = new CellInfo();
    private final SIMInfo simInfo = new SIMInfo();
    private final SignalInfo signalInfo = new SignalInfo();
    private final OtsInfo otsInfo = new OtsInfo();
    private final ThirdPartUserInfo thirdPartUserInfo = new ThirdPartUserInfo();
    private final ResConsumeInfo resConsumeInfo = new ResConsumeInfo();

    /**
     * Private, so getInstance is the only way to reach this state.
     */
    private EnvironmentInfo() {
    }

    public static EnvironmentInfo getInstance() {
        return instance;
    }

    public DeviceBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public NetworkStandbyUtil.NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(NetworkStandbyUtil.NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public void setLocationData(LocationData locationData) {
        this.locationData = locationData;
    }

    /**
     * Returns the live group, not a snapshot; values read from it one after another may come from
     * different updates.
     */
    public CellInfo getCellInfo() {
        return cellInfo;
    }

    public SIMInfo getSimInfo() {
        return simInfo;
    }

    public SignalInfo getSignalInfo() {
        return signalInfo;
    }

    public OtsInfo getOtsInfo() {
        return otsInfo;
    }

    public ThirdPartUserInfo getThirdPartUserInfo() {
        return thirdPartUserInfo;
    }

    public ResConsumeInfo getResConsumeInfo() {
        return resConsumeInfo;
    }

    /** The serving cell: CDMA base station; LTE ci, pci, tac; GSM/WCDMA cid, lac. */
    public static class CellInfo {
        /**
         * Each value starts as "N/A" and then holds whatever string its setter last got, null
         * included; the setters do no checks or formatting.
         */
        private volatile String bid = "N/A", ci = "N/A", cid = "N/A", lac = "N/A", pci = "N/A", tac = "N/A";

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getCi() {
            return ci;
        }

        public void setCi(String ci) {
            this.ci = ci;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getLac() {
            return lac;
        }

        public void setLac(String lac) {
            this.lac = lac;
        }

        public String getPci() {
            return pci;
        }

        public void setPci(String pci) {
            this.pci = pci;
        }

        public String getTac() {
            return tac;
        }

        public void setTac(String tac) {
            this.tac = tac;
        }
    }

    /** The SIM: its IMSI, and the phone number and area code that the host gives. */
    public static class SIMInfo {
        /**
         * The IMSI starts as "N/A", but the phone number and area code start as null, so callers
         * must handle both markers.
         */
        private volatile String imsi = "N/A", phoneNum = null, areaCode = null;

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }
    }

    /** Signal values in dBm (LTE SINR in dB). */
    public static class SignalInfo {
        /**
         * Each value is "N/A" until set and is kept as text exactly as given; no unit conversion
         * happens here.
         */
        private volatile String cdmaRSSI = "N/A", gsmRSSI = "N/A", lteRSRP = "N/A", lteSINR = "N/A";

        public void setCdmaRSSI(String cdmaRSSI) {
            this.cdmaRSSI = cdmaRSSI;
        }

        public String getGsmRSSI() {
            return gsmRSSI;
        }

        public void setGsmRSSI(String gsmRSSI) {
            this.gsmRSSI = gsmRSSI;
        }

        public String getLteRSRP() {
            return lteRSRP;
        }

        public void setLteRSRP(String lteRSRP) {
            this.lteRSRP = lteRSRP;
        }

        public String getLteSINR() {
            return lteSINR;
        }

        public void setLteSINR(String lteSINR) {
            this.lteSINR = lteSINR;
        }
    }

    /** The library's own package, version name and revision. */
    public static class OtsInfo {
        /**
         * These start empty rather than "N/A", unlike the other groups.
         */
        private volatile String otsRevision = "", otsVersion = "", otsPackageName = "";

        public String getOtsRevision() {
            return otsRevision;
        }

        public void setOtsRevision(String otsRevision) {
            this.otsRevision = otsRevision;
        }

        public String getOtsVersion() {
            return otsVersion;
        }

        public void setOtsVersion(String otsVersion) {
            this.otsVersion = otsVersion;
        }

        public String getOtsPackageName() {
            return otsPackageName;
        }

        public void setOtsPackageName(String otsPackageName) {
            this.otsPackageName = otsPackageName;
        }
    }

    /** The host app's user, as the host or its registration gives it. */
    public static class ThirdPartUserInfo {
        /**
         * All five are null until set, because none has an initial value.
         */
        private volatile String phoneNum, province, district, description, userRole;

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

    /** The resources in use. */
    public class ResConsumeInfo {

        /** The occupied memory, as the monitor last wrote it to the device info. */
        public String getRamOccupty() {
            // The volatile field is read once into a local, so the null check and the call below
            // use the same object even if another thread replaces it in between.
            DeviceBean bean = getDeviceInfo();
            // Gives "N/A" before any device info is set, the same marker the other groups use for
            // unknown values.
            return bean == null ? "N/A" : bean.getOccupyRAM();
        }
    }
}
