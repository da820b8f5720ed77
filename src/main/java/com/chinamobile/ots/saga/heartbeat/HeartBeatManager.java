/*
 * Sends a periodic heartbeat POST to a server and reports each reply to a registered listener. One
 * lazily created shared instance holds the HeartbeatBean set by init and the Timer that drives
 * HeartbeatTask. On each tick the task calls update on the bean, posts its heartbeat info
 * synchronously, and hands the reply to parseHeartbeatResponse, which stores it on the bean and
 * calls the listener's failure or success method. init must run before startHeartbeat, because the
 * repeat interval is read from the bean. stopHeartbeat cancels the timer and also clears
 * DownloadCodeSet.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.saga.downloadtask.DownloadCodeSet;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class HeartBeatManager {
    private HeartbeatBean heartbeatBean = null; // 用户相关信息
    /**
     * Receives the success or failure callbacks from parseHeartbeatResponse; while it is null,
     * replies are only stored on the bean.
     */
    private IHeartbeatListener listener;
    private Timer heartbeatTimer = null; // 定时发送心跳消息

    private HeartBeatManager() {
    }

    /**
     * Holder-class idiom: the instance is created when HeartBeatManagerContainer is first loaded,
     * and the JVM loads a class once.
     */
    public static HeartBeatManager getInstance() {
        return HeartBeatManagerContainer.instance;
    }

    private static class HeartBeatManagerContainer {
        private static HeartBeatManager instance = new HeartBeatManager();
    }

    /**
     * Sets the bean on the shared instance and returns that instance, so calls can be chained as
     * init(bean).startHeartbeat().
     */
    public HeartBeatManager init(HeartbeatBean heartbeatBean) {
        getInstance().setHeartbeatBean(heartbeatBean);
        return getInstance();
    }

    public void startHeartbeat() {
        // Cancelling any existing timer first keeps a second start from leaving two timers posting
        // in parallel.
        if (getInstance().getHeartbeatTimer() != null) {
            getInstance().getHeartbeatTimer().cancel();
            getInstance().setHeartbeatTimer(null);
        }

        getInstance().setHeartbeatTimer(new Timer());
        // The first run comes after 30 ms, then the task repeats every getInterval() ms;
        // Timer.schedule uses fixed-delay timing, so a slow post pushes later ticks back.
        getInstance().getHeartbeatTimer().schedule(new HeartbeatTask(), 30, heartbeatBean.getInterval());
    }

    public void stopHeartbeat() {
        if (getInstance().getHeartbeatTimer() != null) {
            getInstance().getHeartbeatTimer().cancel();
            getInstance().setHeartbeatTimer(null);
        }
        // This runs even when no timer was active.
        DownloadCodeSet.removeAll();
    }

    /**
     * 返回心跳服务是否停止
     *
     * @return
     */
    public boolean isHeartbeatStop() {
        // True before the first start and after any stop, since both leave the timer null.
        return heartbeatTimer == null;
    }

    public void setListener(IHeartbeatListener listener) {
        this.listener = listener;
    }


    /**
     * Each string is posted as its own text/json request to the bean's heartbeat URL; replies
     * arrive later on the async handler, so the method returns before any response.
     */
    public void uploadPauseHeartbeatInfo(final List<String> heartBeatInfos) throws Exception {
        StringBuffer sb_total = new StringBuffer();
        StringEntity myEntity = null;
        for (String heartBeatInfo : heartBeatInfos) {
            myEntity = new StringEntity(heartBeatInfo, "UTF-8");

            OTSHttpClientManager.getAsyncHttpClient().post(null, heartbeatBean.getHeartBeatUrl(), myEntity,
                    "text/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            sb_total.append(content + "--");
                        }
                    });
        }
    }

    /**
     * 处理心跳服务业务
     */
    private void parseHeartbeatResponse(String heartbeatRes) {
        // A null reply triggers no callback; a non-null reply is first stored on the bean.
        if (heartbeatRes != null) {
            heartbeatBean.setHeartBeatResp(heartbeatRes);
            // This is a plain substring match: a reply with "error" anywhere, even inside a field
            // value, counts as a failure.
            if (heartbeatRes.contains("error") || heartbeatRes.contains("content: can't resolve host")) {
                // 回调通知心跳服务失败
                if (listener != null) {
                    listener.onHeartbeatFailure(heartbeatBean, heartbeatRes);
                }
            } else {
                // 回调通知心跳服务成功
                if (listener != null) {
                    listener.onHeartbeatSuccess(getInstance().getHeartbeatBean(), heartbeatRes);
                }
            }
        }
    }

    /**
     * 心跳请求任务
     *
     */
    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            // No post is made until a bean has been supplied through init.
            if (heartbeatBean == null) {
                OTSLog.e("HeartbeatTask", "用户心跳信息不存在，无法发送心跳信息！");
            } else {
                // update is called before getHeartBeatInfo is read, on every tick.
                heartbeatBean.update();

                StringEntity myEntity = null;
                try {
                    myEntity = new StringEntity(heartbeatBean.getHeartBeatInfo(), "UTF-8");
                } catch (java.nio.charset.UnsupportedCharsetException e1) {
                    e1.printStackTrace();
                }

                OTSLog.e("", "111---HeartBeatInfo--->" + heartbeatBean.getHeartBeatInfo());

                // Asks the server to close the connection after each heartbeat request.
                Header[] headers = {new BasicHeader("Connection", "Close")};
                // The synchronous post blocks the Timer thread, so the next tick cannot start
                // until this one returns.
                String heartbeatRes = OTSHttpClientManager.getSyncHttpClient().post(null,
                        heartbeatBean.getHeartBeatUrl(), headers, myEntity, "text/json");

                parseHeartbeatResponse(heartbeatRes);
            }
        }
    }

    private void setHeartbeatBean(HeartbeatBean heartbeatBean) {
        this.heartbeatBean = heartbeatBean;
    }

    private HeartbeatBean getHeartbeatBean() {
        return heartbeatBean;
    }

    private Timer getHeartbeatTimer() {
        return heartbeatTimer;
    }

    private void setHeartbeatTimer(Timer heartbeatTimer) {
        this.heartbeatTimer = heartbeatTimer;
    }
}
