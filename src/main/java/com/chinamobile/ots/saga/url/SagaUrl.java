/*
 * Holds the server addresses the client calls as mutable static strings, most built from a shared
 * IP and PORT, with nested classes grouping them by feature. Update methods rewrite chosen groups
 * at runtime: updateIPAndPort the login, case-sync and two license addresses;
 * updateReportIPAndPort the status-report host; updateRemoteTaskState the task-state address;
 * updateResourceUrl the resource prefixes. Each nested class builds its strings on first use, from
 * IP and PORT as they stand then, so even fields no update touches follow an update made before
 * that first use.
 */
package com.chinamobile.ots.saga.url;

public class SagaUrl {
    /* SAGA服务器端请求地址 */
    public static String IP = "203.0.113.10";

    /* 端口号 */
    public static String PORT = "80";

    /*
     * 设备状态上报服务器地址
     */
    public static String REPORT_UPLOAD_IP = "203.0.113.10";

    /*
     * 设备状态上报服务器端口号：9000
     */
    public static String REPORT_UPLOAD_PORT = "9000";

    /*
     * 完成状态上报的地址
     */
    public static String REMOTE_TASK_STATE_UPLOAD = "http://" + IP + ":" + PORT + "/ctp/device/updateDeviceByJson.do";

    /*
     * 设备在线上报SAGA
     */
    public static String DEVICE_ONLINE_CHECK_SERVER = "http://203.0.113.10/ctp/device/service/loginCase.do";

    /*
     * 异常网络方案
     */
    public static String UENETWORKREPAIRTOOL = "http://203.0.113.30/OpenTestingSystem/uerepair/1.0/release/uenetworkrepairtool_1.0.0.apk";

    /**
     * Assigning a nested class's field first initialises that class, so its initial strings
     * already use the new IP and PORT, and the assignment then stores the same kind of value
     * again.
     */
    public static void updateIPAndPort(String ip, String port) {
        IP = ip;
        PORT = port;
        LoginUrl.LOGIN = "http://" + IP + ":" + PORT + "/ctp/service/loginCase.do";
        SyncCasesUrl.SYNCCASE = "http://" + IP + ":" + PORT + "/ctp/ipauto/getImeiDepartmentFiles.do?";
        LicenseUrl.LICENSE_INFO_OBTAIN = "http://" + IP + ":" + PORT + "/ctp/sagav3/device/getLicenceManage.do?";
        LicenseUrl.LICENSE_APPLY_ADDRESS = "http://" + IP + ":" + PORT + "/ctp/service/createLicenseFile.do";
    }

    /*
     * 从服务器地址中解析出IP和端口号并更新
     */
    public static void updateReportIPAndPort(String server) {
        if (server != null && server.contains("http://")) {
            String[] tempArray = server.split("http://")[1].split("/")[0].split(":");
            // An address without a port uses http's 80.
            updateReportIPAndPort(tempArray[0], tempArray.length > 1 ? tempArray[1] : "80");
        }
    }

    /* 更新远程ip和端口号 */
    public static void updateReportIPAndPort(String ip, String port) {
        REPORT_UPLOAD_IP = ip;
        REPORT_UPLOAD_PORT = port;
    }

    public static void updateRemoteTaskState(String ip, String port) {
        // Only the task-state address changes; IP, PORT and the URLs built from them stay as they
        // were.
        REMOTE_TASK_STATE_UPLOAD = "http://" + ip + ":" + port + "/ctp/device/updateDeviceByJson.do";
    }

    /**
     * 用例同步的URL
     */
    public static class SyncCasesUrl {
        /**
         * Built from IP and PORT when SyncCasesUrl is first used; afterwards only updateIPAndPort
         * changes it.
         */
        public static String SYNCCASE = "http://" + IP + ":" + PORT + "/ctp/ipauto/getImeiDepartmentFiles.do?";
    }

    /**
     * 获取MOS的IP服务器地址
     */
    public static class MosURL {
        public static String MOS_IP = "203.0.113.40";
        public static String MOS_PORT = "80";
        /**
         * Built once, when MosURL is first used; assigning MOS_IP or MOS_PORT later does not
         * change it.
         */
        public static String URL_MOSCHECK = "http://" + MOS_IP + ":" + MOS_PORT + "/ctp/getSpecifiedFile";
    }

    /**
     * 资源下载URL
     */
    public static class ResourceUpdateUrl {
        public static String TESTANDCTPSERVER_PREFIXURL = "http://" + IP + ":" + PORT + "/ctp/getServerInfo.do?type=";
        public static String DEVICESERVER_PREFIXURL = "http://" + IP + ":" + PORT
                + "/ctp/device/findDeviceInfor.do?deviceModel=";
        public static String LICENSEINFO_PREFIXURL = "http://" + IP + ":" + PORT
                + "/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
        /**
         * These two start without a port, so they use HTTP's default; updateResourceUrl adds the
         * given port to them.
         */
        public static String WEB_PREFIXURL = "http://" + IP + "/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
        public static String VIDEO_PREFIXURL = "http://" + IP + "/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";

        /**
         * Takes its own ip and port instead of IP and PORT, so the resource server may differ from
         * the main one; the outer IP and PORT are left unchanged.
         */
        public static void updateResourceUrl(String ip, String port) {
            TESTANDCTPSERVER_PREFIXURL = "http://" + ip + ":" + port + "/ctp/getServerInfo.do?type=";
            DEVICESERVER_PREFIXURL = "http://" + ip + ":" + port + "/ctp/device/findDeviceInfor.do?deviceModel=";
            LICENSEINFO_PREFIXURL = "http://" + ip + ":" + port + "/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
            WEB_PREFIXURL = "http://" + ip + ":" + port + "/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
            VIDEO_PREFIXURL = "http://" + ip + ":" + port + "/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";
        }

    }

    /**
     * APK更新URL
     */
    public static class APKStateUpdateUrl {
        // 应用信息URL
        public final static String URL_GETAPKINFO = "http://203.0.113.10:7514/ostore/sagav3/resource/getGlobalRes.do?type=software_manage";

        // 应用下载URL
        public final static String URL_DOWNLOADAPK = "http://203.0.113.10:7514/ostore/ots/classification/index.html";
    
        // 应用更新URL
        public final static String URL_UPDATEAPK = "http://203.0.113.10:7514/ostore/ots/update/updateApps.html";

        // 自动更新用户信息URL
        public static final String URL_USERINFO = "http://203.0.113.20:8282/ctp/sagav3/device/getUpdateSoftware.do";
    }

    /**
     * 证书相关URL
     */
    public static class LicenseUrl {
        // 获取证书信息URL
        public static String LICENSE_INFO_OBTAIN = "http://" + IP + ":" + PORT
                + "/ctp/sagav3/device/getLicenceManage.do?";
        // 证书申请地址
        public static String LICENSE_APPLY_ADDRESS = "http://" + IP + ":" + PORT + "/ctp/service/createLicenseFile.do";

        // 查找注册组织部门URL
        public static String REGIST_BACK_DEPARTMENT = "http://" + IP + ":" + PORT
                + "/ctp/orginfo/v3/query/querybyloacation.do";

        // 按编码查找二级组织部门URL
        public static String TEST_REGIST_BACK_DEPARTMENT = "http://" + IP + ":" + PORT
                + "/ctp/orginfo/v3/query/getSecondOrgsByCode.do";

        // 验证码校验URL
        public static String TEST_SEND_VALIDATE_CODE = "http://" + IP + ":" + PORT
                + "/ctp/orginfo/v3/query/validateCode.do";

        /**
         * Like every LicenseUrl field except the first two, it is not rewritten by updateIPAndPort
         * and keeps the address computed when LicenseUrl was first used.
         */
        public static String LISCENSE_DOWNLOAD_URL = "http://"+IP+":"+PORT+"/ctp/loadLicenseUrl.do";
    }

    /**
     * 登陆URL
     */
    public static class LoginUrl {
        /**
         * Rewritten by updateIPAndPort; its initial value uses IP and PORT as they stand when
         * LoginUrl is first used.
         */
        public static String LOGIN = "http://" + IP + ":" + PORT + "/ctp/service/loginCase.do";
    }

    /* 各平台版本号URL */
    public static class VersionManagerUrl {
        /**
         * A fixed address, independent of IP, PORT and every update method.
         */
        public static String VERSION = "http://203.0.113.30/cgi-bin/checkver_android2.cgi?ver=latest";
    }

    /* 逆地理编码服务地址; the system property ots.geocoder.url sets it */
    public static String BAUDU_WEB_API_URL = System.getProperty("ots.geocoder.url",
            "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&location=");

    // 工具详情页
    public static final String COMMON_TOOL_DETAIL_URL = "http://203.0.113.20:8282/ostore/ots/classification/appDetail.html?packageName=";
}
