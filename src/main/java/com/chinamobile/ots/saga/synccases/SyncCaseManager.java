/*
 * Fetches a case list from the sync server over asynchronous HTTP, parses the XML reply into
 * SyncCaseBean objects, groups them by type and hands them to a SyncCasesDownloadThread that saves
 * them under one directory. createSyncCaseUrl builds the request address; doSyncCase then stores
 * the save path and sends the request. The success callback parses, groups and starts the download
 * thread, in that order. The save path, target IDs and listener are fields read only once a reply
 * arrives, so they must be set before it does; with no listener set, the manager itself receives
 * the thread's callbacks.
 */
package com.chinamobile.ots.saga.synccases;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;
import com.chinamobile.ots.saga.synccases.bean.SyncConfBean;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.synccases.util.SyncCaseXMLParser;
import com.chinamobile.ots.saga.synccases.util.SyncCasesDownloadThread;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class SyncCaseManager implements ISyncCaseListener {

    /**
     * When set, the download thread reports to this listener, and this manager's own onStart,
     * onProgress and onFinish are not used.
     */
    private ISyncCaseListener listener;
    /**
     * Passed unchanged to the download thread when a reply arrives; a null value is passed on as
     * it is.
     */
    private List<String> targetCaseIDs;
    /**
     * Copied into the request by createSyncCaseUrl; it stays empty unless setAppID is called
     * first.
     */
    private String appID = "";

    /* 同步目标的路径 */
    private String savePath = "";

    public List<String> getTargetCaseIDs() {
        return targetCaseIDs;
    }

    public void setTargetCaseIDs(List<String> targetCaseIDs) {
        this.targetCaseIDs = targetCaseIDs;
    }

    public void setListener(ISyncCaseListener listener) {
        this.listener = listener;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * Asks for all cases ("all") with the configured sync credentials; SYNCCASE is read at call
     * time, so an earlier SagaUrl.updateIPAndPort changes the target server.
     */
    public String createSyncCaseUrl() {
        SyncConfBean bean = new SyncConfBean();
        bean.setIds("all");
        bean.setUser(GlobalConf.PrivateConfiguration.syncCaseUser);
        bean.setPwd(GlobalConf.PrivateConfiguration.syncCasePassword);
        bean.setAppID(appID);
        bean.setRemoteServer(SagaUrl.SyncCasesUrl.SYNCCASE);
        return bean.toString();
    }

    /**
     * 用例下载
     * 
     * @param url
     * @param caseSavePath
     */
    public void doSyncCase(String url, String caseSavePath) {
        // With no listener, the outcome only shows in the log.
        doSyncCase(url, caseSavePath, null);
    }

    /**
     * 用例下载
     * 
     * @param url
     * @param caseSavePath
     * @param scgListener
     */
    public void doSyncCase(String url, String caseSavePath, final SyncCaseGetListener scgListener) {
        // Kept in a field because dispatchCaseBean reads it later, inside the callback; a second
        // call before the first reply arrives makes both replies use the newer path.
        savePath = caseSavePath;
        OTSHttpClientManager.getAsyncHttpClient().get(url, new AsyncHttpResponseHandler() {

            @Override
            protected void sendResponseMessage(HttpResponse response) {
                // Logs the HTTP status, then passes the response to the base handler for normal
                // processing.
                int responseCode = response.getStatusLine().getStatusCode();
                OTSLog.d("", "111--SyncCaseUtil-responseCode-->" + responseCode);
                super.sendResponseMessage(response);
            };

            @Override
            public void onSuccess(String content) {
                String result = content;
                OTSLog.d("", "111--SyncCaseUtil-onSuccess-response-->" + result);
                List<SyncCaseBean> beans = parseXML2CaseBean(result);
                // A reply that is no case list fails the sync; nothing is downloaded.
                if (beans == null) {
                    onFailure(new Exception("unreadable case list"), content);
                    return;
                }
                HashMap<List<SyncCaseBean>, String> path_bean = dispatchCaseBean(beans);
                doDownloadCaseBean(path_bean);
                // Fires right after the download thread starts, not when the downloads end;
                // completion arrives through onFinish of the chosen listener.
                if (scgListener != null) {
                    scgListener.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Joins the error text and the raw body, e.g. "failure: timeout, content: null"
                // when no body came back.
                String result = "failure: " + error.getMessage() + ", content: " + content;
                OTSLog.e("", "111--SyncCaseUtil-onFailure-response-->" + result);
                if (scgListener != null) {
                    scgListener.onFailure(result);
                }
            }
        });
    }

    /**
     * 用例同步开始
     */
    @Override
    public void onStart(int totalSize) {
    }

    /**
     * 用例同步进度
     */
    @Override
    public void onProgress(int index, String caseName, String caseID, String casePath, boolean success) {
    }

    /**
     * 用例同步结束
     */
    @Override
    public void onFinish(int totalSize, ArrayList<String> successCasePath) {
        // Reached only when no outside listener was set; it logs how many cases succeeded out of
        // the total.
        OTSLog.e("", "111--SyncCaseUtil-onFinish--success->" + successCasePath.size() + "--total-->" + totalSize);
    }

    /**
     * Any parser exception is printed and becomes a null result, which onSuccess treats as a
     * failed sync.
     */
    protected List<SyncCaseBean> parseXML2CaseBean(String content) {
        SyncCaseXMLParser parser = new SyncCaseXMLParser();
        List<SyncCaseBean> xml2Cases = null;
        try {
            xml2Cases = parser.doParse(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml2Cases;
    }

    /**
     * Splits cases by type: "0" and "2" go to one list, every other type goes to the other, and
     * both lists map to the same savePath. For types 0, 1, 2 and 3 the lists are [0, 2] and [1,
     * 3]. An empty input yields an empty map, which is still passed on to the download thread.
     */
    private HashMap<List<SyncCaseBean>, String> dispatchCaseBean(List<SyncCaseBean> xml2Cases) {
        HashMap<List<SyncCaseBean>, String> path_beans = new HashMap<List<SyncCaseBean>, String>();
        if (xml2Cases != null && xml2Cases.size() > 0) {
            ArrayList<SyncCaseBean> caselistForTypeOne = new ArrayList<SyncCaseBean>();
            ArrayList<SyncCaseBean> caseListForTypeZero = new ArrayList<SyncCaseBean>();
            for (SyncCaseBean remoteCaseBean : xml2Cases) {
                if (remoteCaseBean.getType().equals("0") || remoteCaseBean.getType().equals("2")) {
                    caseListForTypeZero.add(remoteCaseBean);
                    continue;
                }
                caselistForTypeOne.add(remoteCaseBean);
            }
            path_beans.put(caseListForTypeZero, savePath);
            path_beans.put(caselistForTypeOne, savePath);
            return path_beans;
        }
        return path_beans;
    }

    /**
     * The thread is started rather than run, so this returns at once and downloading goes on after
     * onSuccess has returned.
     */
    private void doDownloadCaseBean(HashMap<List<SyncCaseBean>, String> path_bean) {
        SyncCasesDownloadThread downloadTask = new SyncCasesDownloadThread(path_bean, targetCaseIDs);
        if (listener != null) {
            downloadTask.setSyncFinish(listener);
        } else {
            downloadTask.setSyncFinish(this);
        }
        downloadTask.start();
    }
}
