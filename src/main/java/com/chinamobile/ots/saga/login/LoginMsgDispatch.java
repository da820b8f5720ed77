/*
 * Receives the asynchronous reply to a SAGA login POST and keeps retrying on a timer while the
 * login fails. LoginManager creates a new instance for each login and passes it as the response
 * handler. Every retry posts again with the same instance, so its attempt counter and timer carry
 * across replies. A successful reply is parsed into a LoginResponse and used to set up the
 * heartbeat bean. It is optionally checked against the license state, then used to update server
 * URLs and start the report upload threads and, if enabled, the heartbeat. A failure, an
 * unparseable reply or a failed license check schedules another attempt, and cancelLogin stops any
 * pending one.
 */
package com.chinamobile.ots.saga.login;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.heartbeat.HeartbeatBean;
import com.chinamobile.ots.saga.heartbeat.HeartbeatMsgDispatch;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMsgDispatch extends AsyncHttpResponseHandler {
    /**
     * A weak reference keeps a pending retry timer from holding the Context alive; get() returns
     * null once the Context is collected.
     */
    private WeakReference<Context> contextWR;

    private StringEntity loginEntity = null;
    private LoginBean loginBean = null;
    private LoginListener loginListener = null;
    /**
     * The last reply text and HTTP status, kept only for logging.
     */
    private String result;
    private int responseCode;
    /**
     * Cleared by cancelLogin so that failures reported afterwards no longer schedule a retry.
     */
    private boolean shouldRelogin = true;
    private boolean isHeartbeat = true;
    private boolean isCheckLincense = false;
    private boolean isLoginSuccess = false;

    /**
     * Counts consecutive failed attempts on this instance, picks the delay in reLoginSpecial, and
     * is reset to 0 on success.
     */
    private int reLoginCount = 0;

    /**
     * The repeat period used by reLogin() in fixed-interval retry mode.
     */
    private static final int RE_LOGINPERIOD = 15000;//ms
    /**
     * Chooses one-shot retries with growing delays (reLoginSpecial) over the repeating timer
     * (reLogin).
     */
    private boolean isReloginSpec = true;
    /**
     * At most one timer per instance; null means no retry is pending, which reLogin checks before
     * starting one.
     */
    private Timer reLoginTimer;

    /**
     * Loads the bean and entity through LoginManager; when called from loginAction, the manager
     * already holds a cached bean, so the same object is reused.
     */
    public LoginMsgDispatch(Context context) {
        this.contextWR = new WeakReference<>(context);
        loginBean = LoginManager.getInstance().getLoginBean(context);
        loginEntity = LoginManager.getInstance().getLoginEntity(loginBean);
        shouldRelogin = true;
        reLoginCount = 0;
    }

    public LoginMsgDispatch(Context context, boolean isHeartbeat, boolean isCheckLincense) {
        this(context);
        this.isHeartbeat = isHeartbeat;
        this.isCheckLincense = isCheckLincense;
    }

    public LoginMsgDispatch(Context context, boolean isHeartbeat, boolean isCheckLincense, LoginListener loginListener) {
        this(context, isHeartbeat, isCheckLincense);
        this.loginListener = loginListener;
    }


    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    @Override
    protected void sendResponseMessage(HttpResponse response) {
        // The status code is captured before super.sendResponseMessage passes the reply on to
        // onSuccess or onFailure.
        responseCode = response.getStatusLine().getStatusCode();
        OTSLog.d("", "111--login-responseCode-->" + responseCode);
        super.sendResponseMessage(response);
    }

    @Override
    public void onSuccess(final String content) {
        result = content;

        // The listener gets the raw reply before parsing, so it hears of success even when parsing
        // or the license check then leads to a retry.
        if (loginListener != null) {
            loginListener.onSuccess(content);
        }

        OTSLog.d("", "111--login-onSuccess-response-->" + result);
        LoginResponse loginResObj = null;

        // A null or empty reply does nothing: no retry, no success flag, and any pending timer
        // stays as it is.
        if (null != result && !result.equals("")) {
            loginResObj = setLoginResponse(result);// 接受登录返回信息

            // null means the reply could not be parsed as JSON; the attempt counts as failed and a
            // retry is scheduled.
            if (null == loginResObj) {
                if (isReloginSpec) {
                    reLoginSpecial();
                } else {
                    reLogin();
                }
                return;
            }
            // 初始heartbeatBean
            HeartbeatBean heartbean = HeartbeatBean.getInstance().init(loginResObj);

            if (isCheckLincense) {
                try {
                    // Any exception from the license check is treated as a failed login and
                    // retried.
                    LicenseStateChecker.getInstance().check(loginResObj.getLicensestate());
                } catch (Exception e) {
                    if (isReloginSpec) {
                        reLoginSpecial();
                    } else {
                        reLogin();
                    }
                    return;
                }
            }

            // Modes 0 and 2 take the sync and upload servers from the reply when present, mode 1
            // uses a fixed report host and port, and other values keep the current URLs.
            switch (GlobalConf.DebugCTPType) {
                case 0:
                case 2:
                    if (!TextUtils.isEmpty(loginResObj.getSync())) {
                        SagaUrl.DEVICE_ONLINE_CHECK_SERVER = loginResObj.getSync();
                    }

                    if (!TextUtils.isEmpty(loginResObj.getUploadServer())) {
                        SagaUrl.updateReportIPAndPort(loginResObj.getUploadServer());
                    }
                    break;
                case 1:
                    SagaUrl.updateReportIPAndPort("203.0.113.1", "9000");
                    break;
                default:
                    break;
            }

            // 开启上传线程
            UploadReportManager.getInstance().startTestReportUploadThread();
            //开启上传语音线程
            UploadReportManager.getInstance().startTestReportUploadWavThread();

            // 启动心跳线程
            if (isHeartbeat) {
                // The heartbeat manager is initialised from the bean built out of this reply
                // before it starts.
                HeartBeatManager hbManager = HeartBeatManager.getInstance().init(heartbean);
                hbManager.setListener(new HeartbeatMsgDispatch(contextWR.get()));
                hbManager.startHeartbeat();
            }

            //标记为登录成功
            isLoginSuccess = true;

            // A success resets the back-off, so a later failure starts again at the 30 s delay.
            reLoginCount = 0;
            cancelRelogin();
        }

    }

    @Override
    public void onFailure(Throwable error, String content) {
        // For example, error message "timeout" with null content gives "errotMsg: timeout,
        // content: null".
        result = "errotMsg: " + error.getMessage() + ", content: " + content;

        if (loginListener != null) {
            loginListener.onFailuer(result);
        }

        OTSLog.d("", "111--login-onFailure-response-->" + result);

        if (shouldRelogin) {
            if (isReloginSpec) {
                reLoginSpecial();
            } else {
                reLogin();
            }
        }
    }

    public void cancelLogin() {
        cancelRelogin();
        shouldRelogin = false;
    }

    /**
     * Returns null when the text is empty or cannot be parsed. Otherwise each field is read in its
     * own try block, so a missing or unreadable key leaves only that field unset. The interval,
     * privilege, server, sync and upload values come from the nested "config" object, which is
     * looked up again for each one.
     */
    private LoginResponse setLoginResponse(String registerRespStr) {
        LoginResponse registerRespObj = null;

        if (registerRespStr != null && !"".equals(registerRespStr)) {
            JSONObject registerRespJson;

            try {
                registerRespJson = new JSONObject(registerRespStr);
                // For other DebugCTPType values, the outer object is used as it is.
                switch (GlobalConf.DebugCTPType) {
                    case 0:
                    case 1:
                    case 2:
                        // Only a reply with a "detail" key is unwrapped; if that key holds no JSON
                        // object string, the outer catch returns null and a retry follows.
                        if (registerRespJson.has("detail")) {
                            String temp = new JSONObject(registerRespStr).getString("detail");
                            registerRespJson = new JSONObject(temp);
                        }
                        break;
                    default:
                        break;
                }
                registerRespObj = new LoginResponse();

                //接收Authcookie
                try {
                    registerRespObj.setAuthcookie(registerRespJson.getString("authcookie"));
                } catch (JSONException e) {
                }

                //接收Clientid
                try {
                    registerRespObj.setClientid(registerRespJson.getString("clientid"));
                } catch (JSONException e) {
                }

                // 接收Interval
                try {
                    registerRespObj.setInterval(registerRespJson.getJSONObject("config").getLong("interval"));
                } catch (JSONException e) {
                }

                // 接收privilege
                try {
                    registerRespObj.setPrivilege(registerRespJson.getJSONObject("config").getString("privilege"));
                } catch (JSONException e) {
                }

                // 接收Server
                try {
                    registerRespObj.setServer(registerRespJson.getJSONObject("config").getString("server"));
                } catch (JSONException e) {
                }

                // 接收sync
                try {
                    registerRespObj.setSync(registerRespJson.getJSONObject("config").getString("sync"));
                } catch (JSONException e) {
                }

                // 接收upload
                try {
                    registerRespObj.setUploadServer(registerRespJson.getJSONObject("config").getString("upload"));
                } catch (JSONException e) {
                }

                // 接收licensestate
                try {
                    registerRespObj.setLicensestate(registerRespJson.getString("licensestate"));
                } catch (JSONException e) {
                }

                // 接收userstate
                try {
                    registerRespObj.setUserstate(registerRespJson.getString("userstate"));
                } catch (JSONException e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return registerRespObj;
    }

    /**
     * Each call raises the count and schedules one retry: 30000 ms after the first failure, 60000
     * ms after the second, and 300000 ms after the third and every later one, so a fifth straight
     * failure also waits five minutes.
     */
    private void reLoginSpecial() {
        reLoginCount++;
        switch (reLoginCount) {
            case 1:
                //30s后重登录一次
                reLoginOnce(30000);
                break;
            case 2:
                //60s后重登录一次
                reLoginOnce(60000);
                break;
            case 3:
                //300s后重登录一次
                reLoginOnce(300000);
                break;
            default:
                //300s后重登录一次
                reLoginOnce(300000);
                break;
        }
    }

    /**
     * Starts a repeating retry only when none is pending: the first attempt comes after 30 ms,
     * then one every 15000 ms until cancelRelogin stops the timer.
     */
    private void reLogin() {
        //登录失败则定时重新登录
        if (null == reLoginTimer) {
            reLoginTimer = new Timer();
            reLoginTimer.schedule(new ReLoginTask(), 30, RE_LOGINPERIOD);
        }
    }

    /**
     * Same as reLogin(), but with a period in milliseconds chosen by the caller.
     */
    private void reLogin(long period) {
        //登录失败则定时重新登录
        if (null == reLoginTimer) {
            reLoginTimer = new Timer();
            reLoginTimer.schedule(new ReLoginTask(), 30, period);
        }
    }

    /**
     * Any earlier timer is cancelled first, so only the newest delay is pending; the new timer
     * fires once.
     */
    private void reLoginOnce(long delay) {
        //登录失败则定时重新登录
        if (null != reLoginTimer) {
            reLoginTimer.cancel();
            reLoginTimer.purge();
            reLoginTimer = null;
        }
        reLoginTimer = new Timer();
        reLoginTimer.schedule(new ReLoginTask(), delay);
    }

    /**
     * Runs on the Timer thread. It rebuilds the bean through LoginManager so the license id
     * follows the current flag, and it posts with this same handler so the count and timer carry
     * over to the next reply.
     */
    private void relogin() {
        loginBean = LoginManager.getInstance().getLoginBean(contextWR.get());
        loginEntity = LoginManager.getInstance().getLoginEntity(loginBean);

        Header[] header = {new BasicHeader("Connection", "Close")};
        OTSHttpClientManager.getAsyncHttpClient().post(null, SagaUrl.LoginUrl.LOGIN, header, loginEntity, null, this);
    }

    /**
     * Setting the field back to null lets reLogin start a new timer later.
     */
    private void cancelRelogin() {
        if (null != reLoginTimer) {
            reLoginTimer.cancel();
            reLoginTimer.purge();
            reLoginTimer = null;
        }
    }

    /**
     * An inner class, so each task calls relogin on the dispatcher that scheduled it.
     */
    private class ReLoginTask extends TimerTask {

        @Override
        public void run() {
            LoginMsgDispatch.this.relogin();
        }

    }
}
