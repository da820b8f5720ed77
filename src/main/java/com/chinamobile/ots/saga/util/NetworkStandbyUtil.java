/*
 * Builds a snapshot of which networks the device is standing by on (LTE, 3G, 2G and Wi-Fi), with
 * cell and signal readings for each. The singleton must first be set up through init. init stores
 * the Context, fetches a device list string from ResourceUpdateManager and fills a fixed list of
 * model names. getNetworkInfo then fetches that string again and decides dual standby from its
 * JSON "voicemode" entries, or from whether Build.MODEL is in the local list when the string is
 * empty. createNetworkInfo uses that answer and the in-use network type to set the standby flags
 * and fill the LTE, 3G, GSM and Wi-Fi detail objects from EnvironmentInfo and NetworkUtil.
 */
package com.chinamobile.ots.saga.util;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络待机情况获取工具类
 */
public class NetworkStandbyUtil {

    /**
     * Lazily created shared instance. Every caller of getInstance receives this one object, so the
     * context and lists below are shared by all callers.
     */
    private static NetworkStandbyUtil instance = null;
    /**
     * Set by init and used by every SIMUtil and NetworkUtil call and by the server fetch, so init
     * must run before getNetworkInfo.
     */
    private Context context;
    /**
     * Raw device list string from ResourceUpdateManager, read as a JSON array of objects with a
     * "voicemode" key. It is fetched again on every getNetworkInfo call.
     */
    private String durlStandbyList_server;
    /**
     * Model names compared exactly against Build.MODEL when the server string is empty or cannot
     * be parsed. It stays null until init runs, and isDBSDefault then answers false.
     */
    private List<String> durlStandbyList_local;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static NetworkStandbyUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkStandbyUtil.class) {
                if (instance == null)
                    instance = new NetworkStandbyUtil();
            }
        }
        return instance;
    }

    private NetworkStandbyUtil() {
    }

    /**
     * Stores the context, fetches the server list and builds a new local model list, so calling it
     * twice does not duplicate entries. It returns the singleton so calls can be chained, as in
     * getInstance().init(ctx).getNetworkInfo().
     */
    public NetworkStandbyUtil init(Context context) {
        this.context = context;
        durlStandbyList_server = ResourceUpdateManager.getInstance().init(context).getDeviceListJsonStr(true);
        durlStandbyList_local = new ArrayList<String>();
        durlStandbyList_local.add("GT-N7108D");
        durlStandbyList_local.add("Coolpad 8736");
        durlStandbyList_local.add("L39t");
        durlStandbyList_local.add("M35t");
        durlStandbyList_local.add("Coolpad 8720L");
        durlStandbyList_local.add("GT-I9508C");
        durlStandbyList_local.add("SM-N9008V");
        durlStandbyList_local.add("XM50t");
        durlStandbyList_local.add("HTC 8088");
        durlStandbyList_local.add("K-Touch Tou ch 1");
        durlStandbyList_local.add("ZTE U9815");
        durlStandbyList_local.add("HUAWEI G716-L070");
        durlStandbyList_local.add("LG-E985T");
        durlStandbyList_local.add("HUAWEI C199");
        durlStandbyList_local.add("vivo X710L");
        durlStandbyList_local.add("vivo Xplay3S");
        durlStandbyList_local.add("H60-L01");
        durlStandbyList_local.add("ZTE Grand S II LTE");

        return NetworkStandbyUtil.getInstance();
    }

    /**
     * Fetches the server list again on each call, so a list updated after init is used. A null or
     * empty string falls back to the local model list. Otherwise the JSON decides, and
     * isDualStandby itself falls back to the local list when parsing fails.
     */
    public NetworkInfo getNetworkInfo() {
        durlStandbyList_server = ResourceUpdateManager.getInstance().init(context).getDeviceListJsonStr(true);
        NetworkInfo durlNetworkInfo = null;
        if (durlStandbyList_server == null || durlStandbyList_server.equals("")) {
            //系统返回为空
            durlNetworkInfo = createNetworkInfo(this.isDBSDefault());
        } else {
            //系统返回不为空
            durlNetworkInfo = createNetworkInfo(this.isDualStandby(durlStandbyList_server));
        }
        return durlNetworkInfo;
    }

    /**
     * A reading counts as valid only if it is non-null, non-empty and contains no "N/A" anywhere.
     * For example, "-95" passes, while "" and "N/A dBm" fail.
     */
    public boolean checkSignalValid(String signal) {
        boolean result = false;
        if (signal != null && !signal.contains("N/A") && !signal.equals(""))
            return true;
        return result;
    }

    /**
     * Applies the same test as checkSignalValid to a network type string, so "LTE" passes and null
     * or "N/A" fails.
     */
    public boolean checkNetworkValid(String networkType) {
        boolean result = false;
        if (networkType != null && !networkType.contains("N/A") && !networkType.equals(""))
            return true;
        return result;
    }

    /**
     * Picks standby flags and detail objects from the dual-standby answer and the in-use type
     * "LTE", "3G" or "2G", and falls back on Wi-Fi state when none of these match. Any detail
     * object that a branch does not fill stays as the empty instance created here, so callers
     * always get non-null objects whose fields may be null.
     */
    private NetworkInfo createNetworkInfo(boolean isDSB) {
        String operator = SIMUtil.getOperatorInfo(context);
        NetworkInfo info = new NetworkInfo();
        info.setDualStandby(isDSB);//设置是否为双待手机
        String inuseType = NetworkUtil.getCurrentInUseNetworkType(context);
        LTENetworkInfo letNetWorkInfo = new LTENetworkInfo();
        GSMNetworkInfo g3NetworkInfo = new GSMNetworkInfo();
        GSMNetworkInfo gsmNetworkInfo = new GSMNetworkInfo();
        // An empty result selects the first branch. Any other value goes to the branch that reads
        // it either as a single type or as "LTE,<second>".
        String cpNetType = getCoolpadNetworkType();
        if (cpNetType.equals("")) {
            //非酷派手机

            if (isDSB) {

                //双待手机
                if (inuseType.equals("LTE")) {
                    //是LTE
                    //1.设置待机制式类别
                    info.setStandByLTE(true);
                    // A dual-standby phone on LTE is also flagged as standing by on 2G. Its GSM
                    // detail gets the fixed type "GSM" instead of the operator's network types.
                    info.setStandBy3G(false);
                    info.setStandBy2G(true);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //2.设置网络待机LTE信息
                    letNetWorkInfo = createLTENetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                    //4.设置网络待机GSM信息
                    gsmNetworkInfo = createGSMNetworkInfo("GSM");
                } else if (inuseType.equals("3G")) {
                    //是3G
                    //1.设置待机制式类别
                    info.setStandByLTE(false);
                    info.setStandBy3G(true);
                    info.setStandBy2G(false);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //3.设置网络待机G3信息
                    g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else if (inuseType.equals("2G")) {
                    //是2G
                    //1.设置待机制式类别
                    info.setStandByLTE(false);
                    info.setStandBy3G(false);
                    info.setStandBy2G(true);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //4.设置网络待机GSM信息
                    gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else {
                    // No cellular type matched. With Wi-Fi connected, all three cellular detail
                    // objects get the same operator network types string, so they still carry cell
                    // readings. Without Wi-Fi, only the LTE and GSM details are filled, marked
                    // "N/A".
                    if (NetworkUtil.isWifiConnected(context)) {
                        info.setStandByLTE(false);
                        info.setStandBy3G(false);
                        info.setStandBy2G(false);
                        info.setStandbyWIFI(true);

                        letNetWorkInfo = createLTENetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));//模拟双待一个LTE一个G3
                        g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));//模拟双待一个LTE一个G3
                        gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator)); //模拟双待一个LTE一个2G

                    } else {
                        info.setStandByLTE(false);
                        info.setStandBy3G(false);
                        info.setStandBy2G(false);
                        info.setStandbyWIFI(false);

                        letNetWorkInfo = createLTENetworkInfo("N/A");
                        gsmNetworkInfo = createGSMNetworkInfo("N/A");
                    }
                }

            } else {


                //非双待手机
                if (inuseType.equals("LTE")) {
                    //1.设置待机制式类别
                    info.setStandByLTE(true);
                    // Unlike the dual-standby case, a single-standby phone on LTE gets only an LTE
                    // detail with the fixed type "LTE", and its 2G flag stays false.
                    info.setStandBy3G(false);
                    info.setStandBy2G(false);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //2.设置网络待机LTE信息
                    letNetWorkInfo = createLTENetworkInfo("LTE");
                } else if (inuseType.equals("3G")) {
                    //1.设置待机制式类别
                    info.setStandByLTE(false);
                    info.setStandBy3G(true);
                    info.setStandBy2G(false);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //3.设置网络待机G3信息
                    g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else if (inuseType.equals("2G")) {
                    //1.设置待机制式类别
                    info.setStandByLTE(false);
                    info.setStandBy3G(false);
                    info.setStandBy2G(true);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //4.设置网络待机GSM信息
                    gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else {
                    if (NetworkUtil.isWifiConnected(context)) {
                        info.setStandByLTE(false);
                        info.setStandBy3G(false);
                        info.setStandBy2G(false);
                        info.setStandbyWIFI(true);

                        letNetWorkInfo = createLTENetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));//模拟双待一个LTE一个G3
                        g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));//模拟双待一个LTE一个G3
                        gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator)); //模拟双待一个LTE一个2G

                    } else {
                        // Without Wi-Fi, a single-standby phone gets only an "N/A" LTE detail, and
                        // its 3G and GSM details stay empty.
                        info.setStandByLTE(false);
                        info.setStandBy3G(false);
                        info.setStandBy2G(false);
                        info.setStandbyWIFI(false);

                        letNetWorkInfo = createLTENetworkInfo("N/A");
                    }
                }

            }
        } else {
            //是酷派手机
            if (cpNetType.contains("LTE,")) {
                //双待
                if (cpNetType.split(",")[1].equals("3G")) {
                    //LTE+3G待机
                    //1.设置待机制式类别
                    info.setStandByLTE(true);
                    // For "LTE,3G", split(",")[1] is "3G", so both LTE and 3G are flagged and the
                    // 3G detail gets the fixed type "3G". A second part that is neither "3G" nor
                    // "2G" sets no flags and fills no details.
                    info.setStandBy3G(true);
                    info.setStandBy2G(false);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //2.设置网络待机LTE信息
                    letNetWorkInfo = createLTENetworkInfo("LTE");
                    //3.设置网络待机G3信息
                    g3NetworkInfo = createGSMNetworkInfo("3G");

                } else if (cpNetType.split(",")[1].equals("2G")) {
                    //LTE+2G待机
                    //1.设置待机制式类别
                    info.setStandByLTE(true);
                    info.setStandBy3G(false);
                    info.setStandBy2G(true);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //2.设置网络待机LTE信息
                    letNetWorkInfo = createLTENetworkInfo("LTE");
                    //4.设置网络待机GSM信息
                    gsmNetworkInfo = createGSMNetworkInfo("2G");
                }
            } else {
                //非双待
                if (cpNetType.equals("LTE")) {
                    //1.设置待机制式类别
                    info.setStandByLTE(true);
                    // In this branch LTE is taken from cpNetType, while 3G and 2G are taken from
                    // the in-use type.
                    info.setStandBy3G(false);
                    info.setStandBy2G(false);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //2.设置网络待机LTE信息
                    letNetWorkInfo = createLTENetworkInfo("LTE");
                } else if (inuseType.equals("3G")) {
                    //3G
                    //1.设置待机制式类别
                    info.setStandByLTE(false);
                    info.setStandBy3G(true);
                    info.setStandBy2G(false);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //3.设置网络待机G3信息
                    g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else if (inuseType.equals("2G")) {
                    //2G
                    //1.设置待机制式类别
                    info.setStandByLTE(false);
                    info.setStandBy3G(false);
                    info.setStandBy2G(true);
                    info.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    //4.设置网络待机GSM信息
                    gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else {
                    // When no cellular type matches here, only the flags change, and in the Wi-Fi
                    // case no detail objects are filled.
                    if (NetworkUtil.isWifiConnected(context)) {
                        //1.设置待机制式类别
                        info.setStandByLTE(false);
                        info.setStandBy3G(false);
                        info.setStandBy2G(false);
                        info.setStandbyWIFI(true);
                    } else {
                        //1.设置待机制式类别
                        info.setStandByLTE(false);
                        info.setStandBy3G(false);
                        info.setStandBy2G(false);
                        info.setStandbyWIFI(false);

                        letNetWorkInfo = createLTENetworkInfo("N/A");
                    }
                }
            }
        }

        // The details are assigned straight to the public fields. The Wi-Fi detail is built on
        // every call, whatever the flags say.
        info.letNetworkInfo = letNetWorkInfo;
        info.g3NetworkInfo = g3NetworkInfo;
        info.gsmNetworkInfo = gsmNetworkInfo;
        info.wifiNetworkInfo = createWIFINetworkInfo();
        return info;
    }

    /**
     * Reads LTE RSRP as the signal, plus SINR and the cell's CI, PCI and TAC, from the shared
     * EnvironmentInfo, so the values are whatever that object last recorded.
     */
    private LTENetworkInfo createLTENetworkInfo(String networkType) {
        String oper = SIMUtil.getOperatorInfo(context);
        LTENetworkInfo info = new LTENetworkInfo();
        EnvironmentInfo envir = EnvironmentInfo.getInstance();
        info.networkType = networkType;
        info.signal = envir.getSignalInfo().getLteRSRP();
        info.sinr = envir.getSignalInfo().getLteSINR();
        info.ci = envir.getCellInfo().getCi();
        info.pci = envir.getCellInfo().getPci();
        info.tac = envir.getCellInfo().getTac();

        // 制式未知但有信号时，按运营商推断LTE制式
        if (!checkNetworkValid(info.networkType) && checkSignalValid(info.signal)) {
            if (oper.contains("CMCC"))
                info.networkType = "TD-LTE";
            else if (oper.contains("CUCC") || oper.contains("CMPAK")) {
                info.networkType = "FDD-LTE";
            }
        }
        return info;
    }

    /**
     * Fills a 2G or 3G detail with GSM RSSI as the signal, plus CID and LAC, from EnvironmentInfo.
     * networkType is stored as passed, so a 3G detail also carries these GSM readings.
     */
    private GSMNetworkInfo createGSMNetworkInfo(String networkType) {
        SIMUtil.getOperatorInfo(context);
        GSMNetworkInfo info = new GSMNetworkInfo();
        EnvironmentInfo envir = EnvironmentInfo.getInstance();
        info.networkType = networkType;
        info.signal = envir.getSignalInfo().getGsmRSSI();
        info.cid = envir.getCellInfo().getCid();
        info.lac = envir.getCellInfo().getLac();
        if (!checkNetworkValid(info.networkType) && !checkSignalValid(info.signal)) {

        }
        return info;
    }

    /**
     * networkType is "WIFI" only when NetworkUtil reports the state string "CONNECTED". Signal,
     * SSID, channel and frequency are read in every case, so they may be filled while the type is
     * "N/A".
     */
    private WIFINetworkInfo createWIFINetworkInfo() {
        WIFINetworkInfo info = new WIFINetworkInfo();

        String wifiType = "N/A";
        if (NetworkUtil.getWifiState(context).equals("CONNECTED"))
            wifiType = "WIFI";
        info.networkType = wifiType;
        info.signal = NetworkUtil.getWifiSingal(context);
        info.ssid = NetworkUtil.getWifiSSID(context);
        info.channel = NetworkUtil.getWifiChannel(context);
        info.frequency = NetworkUtil.getWifiFrequency(context);
        return info;
    }

    /**
     * Each array element overwrites the result, so the last element decides. For example,
     * [{"voicemode":"SSB"},{"voicemode":"DSB"}] gives true and the reverse order gives false. An
     * empty array leaves the starting value false.
     */
    private boolean isDualStandby(String durlStandbyListStr) {
        boolean blResult = false;
        if (durlStandbyListStr == null || "".equals(durlStandbyListStr))
            return this.isDBSDefault();
        String standbyMode = "";
        try {
            JSONArray array = new JSONArray(durlStandbyListStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj == null) {
                    blResult = this.isDBSDefault();
                } else {
                    // getString throws JSONException when "voicemode" is missing, which hands the
                    // whole decision to the local list, not just this element.
                    standbyMode = obj.getString("voicemode");
                    // A mode counts as dual standby if it equals "DSB" or contains "双待". Any other
                    // non-empty value means single standby.
                    if (standbyMode == null || "".equals(standbyMode))
                        blResult = this.isDBSDefault();
                    else if ("DSB".equals(standbyMode) || standbyMode.contains("双待"))
                        blResult = true;
                    else
                        blResult = false;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or an element that is not an object, also falls back to the local
            // model list.
            blResult = this.isDBSDefault();
        }
        return blResult;
    }

    /**
     * Matching is exact and case-sensitive, so "vivo X710L" matches but "VIVO X710L" does not. A
     * null or empty list means not dual standby.
     */
    private boolean isDBSDefault() {
        if (durlStandbyList_local == null || durlStandbyList_local.isEmpty())
            return false;
        else
            return durlStandbyList_local.contains(Build.MODEL);
    }

    /**
     * Returns an empty string on every call, so createNetworkInfo takes its first branch each
     * time.
     */
    @Deprecated
    private String getCoolpadNetworkType() {
        String networkType = "";
        return networkType;
    }

    /**
     * Holds the result. createNetworkInfo sets the five flags through the setters and assigns the
     * four detail objects to the public fields at its end. Being an inner class, each instance
     * keeps a reference to the singleton.
     */
    public class NetworkInfo {
        private boolean isDualStandby;
        private boolean isStandbyLTE;
        private boolean isStandby3G;
        private boolean isStandby2G;
        private boolean isStandbyWIFI;
        /**
         * LTE side detail. The 3G and 2G sides both use GSMNetworkInfo, and Wi-Fi has its own
         * type.
         */
        public LTENetworkInfo letNetworkInfo;
        public GSMNetworkInfo g3NetworkInfo;
        public GSMNetworkInfo gsmNetworkInfo;
        public WIFINetworkInfo wifiNetworkInfo;

        public boolean isDualStandby() {
            return isDualStandby;
        }

        public void setDualStandby(boolean isDualStandby) {
            this.isDualStandby = isDualStandby;
        }

        public boolean isStandBy2G() {
            return isStandby2G;
        }

        public void setStandBy2G(boolean isStandby2G) {
            this.isStandby2G = isStandby2G;
        }

        public boolean isStandBy3G() {
            return isStandby3G;
        }

        public void setStandBy3G(boolean isStandby3G) {
            this.isStandby3G = isStandby3G;
        }

        public boolean isStandByLTE() {
            return isStandbyLTE;
        }

        public void setStandByLTE(boolean isStandbyLTE) {
            this.isStandbyLTE = isStandbyLTE;
        }

        public boolean isStandbyWIFI() {
            return isStandbyWIFI;
        }

        public void setStandbyWIFI(boolean isStandbyWIFI) {
            this.isStandbyWIFI = isStandbyWIFI;
        }


    }

    /**
     * Holds LTE readings as strings: signal is the RSRP, alongside SINR and cell identifiers.
     */
    public class LTENetworkInfo {
        public String networkType;
        public String signal;
        public String sinr;
        public String pci;
        public String tac;
        public String ci;

        @Override
        public String toString() {
            // Produces one line of "key:value" pairs, and any field never set prints as "null".
            return "networkType:" + networkType + ", signal:" + signal + ", sinr:" + sinr + ", pci:" + pci + ", tac:" + tac + ", ci:" + ci;
        }
    }

    /**
     * Shared by the 3G and 2G details, so both carry GSM RSSI, CID and LAC.
     */
    public class GSMNetworkInfo {
        public String networkType;
        public String signal;
        public String cid;
        public String lac;

        @Override
        public String toString() {
            // Same one-line "key:value" layout as the LTE detail, covering type, signal, CID and
            // LAC.
            return "networkType:" + networkType + ", signal:" + signal + ", cid:" + cid + ", lac:" + lac;
        }
    }

    /**
     * Holds Wi-Fi readings, all strings as returned by NetworkUtil.
     */
    public class WIFINetworkInfo {
        public String networkType;
        public String signal;
        public String ssid;
        public String channel;
        public String frequency;

        @Override
        public String toString() {
            // Same one-line "key:value" layout, covering type, signal, SSID, channel and
            // frequency.
            return "networkType:" + networkType + ", signal:" + signal + ", ssid:" + ssid + ", channel:" + channel + ", frequency:" + frequency;
        }
    }
}
