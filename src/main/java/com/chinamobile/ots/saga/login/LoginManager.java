/*
 * Holds the one shared SAGA login state and sends the login request. A login call builds or reuses
 * a LoginBean from device and app data, turns it into a UTF-8 entity, creates a new
 * LoginMsgDispatch, and posts the entity asynchronously with that dispatcher as the response
 * handler. The reply and any retries are handled by the dispatcher. The bean and entity are cached
 * in fields of the single instance, and the dispatcher reads them back through
 * getLoginBean(Context) and getLoginEntity(LoginBean). logout cancels the current dispatcher's
 * retries and stops the heartbeat; close drops the cached bean so the next login rebuilds it.
 */
package com.chinamobile.ots.saga.login;

import android.content.Context;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * @描述 登录管理类
 */
public class LoginManager {

    /**
     * These are read only when a new LoginBean is built, so changing them after the first login
     * does not change the request until close() clears the cached bean.
     */
    private String appID = "";
    private String appVersion = "";
    private String appName = "";

    private StringEntity loginEntity = null;
    private LoginBean loginBean = null;
    /**
     * Set by each login call and read by getLoginBean to decide whether the license id is sent or
     * left empty.
     */
    private boolean isCheckLiscense = false;
    /**
     * Set by the login overloads that take flags; the single-argument login leaves it unchanged,
     * and logout clears it.
     */
    private boolean isLogin = false;
    /**
     * Replaced on every login, so isLoginSuccess and logout always work on the dispatcher created
     * last.
     */
    private LoginMsgDispatch loginMsgDispatch = null;

    private LoginManager() {
    }

    /**
     * The JVM creates the instance once, thread-safely, when the holder class is first loaded by
     * this call.
     */
    public static LoginManager getInstance() {
        return LoginManagerContainer.instance;
    }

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

    public boolean isLoginSuccess() {
        // Returns false before the first login and after logout, because then there is no
        // dispatcher to ask.
        return loginMsgDispatch != null ? loginMsgDispatch.isLoginSuccess() : false;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 登录SAGA
     */
    public void login(Context context) {
        // Turns on heartbeat and license checking; isCheckLiscense is set inside loginAction.
        loginAction(context, true, true, null);
    }

    /**
     * 登录SAGA
     */
    public void login(Context context, boolean isHeartbeat, boolean isCheckLicense) {
        isCheckLiscense = isCheckLicense;
        loginAction(context, isHeartbeat, isCheckLicense, null);
        // Set as soon as the request is queued, not when the server answers; isLoginSuccess
        // reports the server's answer.
        isLogin = true;
    }

    /**
     * 登录SAGA
     */
    public void login(Context context, boolean isHeartbeat, boolean isCheckLicense, LoginListener loginListener) {
        isCheckLiscense = isCheckLicense;
        loginAction(context, isHeartbeat, isCheckLicense, loginListener);
        isLogin = true;
    }

    public void logout() {
        // Retries on the current dispatcher are stopped before it is dropped, so its timer cannot
        // send another login afterwards.
        getInstance().getLoginMsgDispatch().cancelLogin();
        HeartBeatManager.getInstance().stopHeartbeat();
        isLogin = false;
        loginMsgDispatch = null;
    }

    public void close() {
        loginBean = null;
    }

    private void loginAction(Context context, boolean isHeartbeat, boolean isCheckLicense, LoginListener loginListener) {

        isCheckLiscense = isCheckLicense;

        // The bean must be cached before the dispatcher is built, because the LoginMsgDispatch
        // constructor calls getLoginBean(context) again and should find and reuse this same
        // object.
        getInstance().setLoginBean(getLoginBean(context));
        getInstance().setLoginEntity(getLoginEntity(getInstance().getLoginBean()));

        // Stored before the post so that logout and isLoginSuccess can reach the dispatcher while
        // the request is still in flight.
        getInstance().setLoginMsgDispatch(new LoginMsgDispatch(context, isHeartbeat, isCheckLicense, loginListener));

        Header[] header = {new BasicHeader("Connection", "Close")};
        // Returns at once; the reply arrives in the dispatcher's onSuccess or onFailure, and the
        // Connection: Close header asks the server not to keep the socket open.
        OTSHttpClientManager.getAsyncHttpClient().post(
                null,
                SagaUrl.LoginUrl.LOGIN,
                header,
                getInstance().getLoginEntity(),
                null,
                getInstance().getLoginMsgDispatch());
        OTSLog.d("", "111---loginserver-->" + SagaUrl.LoginUrl.LOGIN);

    }


    /**
     * Builds a new bean when none is cached or the cached key is empty. A key built here is "IMEI"
     * plus the device IMEI, so later calls reuse it until close() clears it or its key is emptied.
     * The license id is refreshed in both branches, so a cached bean follows the latest
     * isCheckLiscense value.
     */
    public LoginBean getLoginBean(Context context) {

        LoginBean loginBean = null;

        if (getInstance().getLoginBean() == null                                                // 第一次进入
                || getInstance().getLoginBean().getKey().equals(""))
        {
            loginBean = new LoginBean();
            loginBean.setKey("IMEI" + DeviceInfoUtil.getIMEI(context));                  // IMEI
            loginBean.setUsername("admin");                                                // username //TODO
            loginBean.setPassword("password");                                                // password //TODO
            loginBean.setDriver("SPEEDTESTING_FOR_MOBILE");                                    // Driver
            loginBean.setPhoneNo("13800000000");                                            // PhoneNo //TODO
            loginBean.setLicenseId(isCheckLiscense ? LicenseHelper.getInstance().getLiscenseObject().licenseid : ""); // LicenseId
            loginBean.setOsVersion("android");                                                // OsVersion
            loginBean.setOsBuildtime("2013-04-26 14:42:01");                                // OsBuildtime //TODO
            loginBean.setOsType("android");                                                    // OsType
            loginBean.setBelongInfo("");                                                    // BelongInfo
            loginBean.setDescription("");                                                   // Description
            loginBean.setDistrictInfo("");                                                  // DistrictInfo
            loginBean.setDepartment("");                                                    // Department
            loginBean.setSubDepartment("");                                                 // SubDepartment
            loginBean.setTestProject("");                                                   // TestProject
            loginBean.setCode("android");                                                      // Code //TODO

            // An unset app id falls back to the package name from EnvironmentInfo, and the result
            // is MD5-hashed; if MD5 is unavailable, the unhashed id is sent.
            String mAppID = appID;
            if (mAppID == null || mAppID.equals("")) {
                mAppID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
            }
            try {
                mAppID = MD5Builder.getMD5(mAppID);
            } catch (NoSuchAlgorithmException e) {
            }
            loginBean.setAppid(mAppID);                                                   // Appid

            loginBean.setAppversion(getAppVersion());                                       // Appversion
            loginBean.setDeviceType("MOBILE_ANDROID");                                        // deviceType
            getInstance().setLoginBean(loginBean);
        } else {
            loginBean = getInstance().getLoginBean();
            loginBean.setLicenseId(isCheckLiscense ? LicenseHelper.getInstance().getLiscenseObject().licenseid : ""); // LicenseId
        }
        return loginBean;
    }

    /**
     * Serializes the bean's toString() output as UTF-8 and returns null if the charset is
     * rejected.
     */
    public StringEntity getLoginEntity(LoginBean loginBean) {
        StringEntity loginEntity = null;
        try {
            loginEntity = new StringEntity(loginBean.toString(), "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return loginEntity;
    }

    private void setLoginEntity(StringEntity loginEntity) {
        this.loginEntity = loginEntity;
    }

    private StringEntity getLoginEntity() {
        return this.loginEntity;
    }

    private void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    private LoginBean getLoginBean() {
        return this.loginBean;
    }

    private LoginMsgDispatch getLoginMsgDispatch() {
        return loginMsgDispatch;
    }

    private void setLoginMsgDispatch(LoginMsgDispatch loginMsgDispatch) {
        this.loginMsgDispatch = loginMsgDispatch;
    }

    private static class LoginManagerContainer {

        private static LoginManager instance = new LoginManager();

    }
}
