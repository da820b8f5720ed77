/*
 * Acts on heartbeat results. On success, it reads the reply, and if the reply reports a nonzero
 * case count, it stops the heartbeat and passes the reply to a DownloadTaskManager that saves into
 * the task directory. On failure, it stops the heartbeat, then logs out and logs back in. The
 * Context given to the constructor is passed on to both the download dispatcher and the login
 * call.
 */
package com.chinamobile.ots.saga.heartbeat;

import android.content.Context;
import android.util.Log;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskManager;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskMsgDispatch;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.util.log.OTSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送心跳成功或失败
 */
public class HeartbeatMsgDispatch implements IHeartbeatListener {
    private Context context;

    public HeartbeatMsgDispatch(Context context) {
        this.context = context;
    }

    @Override
    public void onHeartbeatSuccess(HeartbeatBean heartbeatBean, String heartbeatRes) {
        OTSLog.d("OTSLog", "111--onHeartbeatSuccess-result-->" + heartbeatRes);

        Log.e("", "111--onHeartbeatSuccess-result-->" + heartbeatRes);
        try {
            JSONObject jsonObject = new JSONObject(heartbeatRes);
            String jsonObjectDetail = heartbeatRes;
            // For DebugCTPType 0, 1 or 2, the reply is unwrapped from its "detail" string, and
            // both the parsed object and the text passed to the download are the inner JSON; other
            // types use the reply as it is.
            switch (GlobalConf.DebugCTPType) {
                // 这些环境的响应内容包在 "detail" 字段中
                case 0:
                case 1:
                case 2:
                    jsonObjectDetail = new JSONObject(heartbeatRes).getString("detail");
                    jsonObject = new JSONObject(jsonObjectDetail);
                    break;
            }

            // getString throws JSONException when casecount is absent or the reply is not JSON,
            // and the empty catch then ends the callback with no action.
            if (jsonObject.getString("casecount") != null) {
                // Trimming means "0" and " 0 " both keep the heartbeat running; a value such as
                // "3" stops it and starts the download.
                if (!jsonObject.getString("casecount").trim().equals("0")) {
                    // The timer is cancelled before the download starts, so no further heartbeat
                    // ticks fire while cases are being fetched.
                    HeartBeatManager.getInstance().stopHeartbeat();

                    String downloadPath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
                    DownloadTaskManager td = new DownloadTaskManager(downloadPath,
                            new DownloadTaskMsgDispatch(context));
                    td.startDownload(jsonObjectDetail);
                }

            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void onHeartbeatFailure(HeartbeatBean heartbeatBean, String heartbeatRes) {
        OTSLog.d("OTSLog", "111--onHeartbeatFailure-result-->" + heartbeatRes);

        Log.e("", "111--onHeartbeatFailure-result-->" + heartbeatRes);

        // The order is stop the heartbeat, then logout, then login with the stored context.
        HeartBeatManager.getInstance().stopHeartbeat();
        LoginManager.getInstance().logout();
        LoginManager.getInstance().login(context, true, true);
    }

}
