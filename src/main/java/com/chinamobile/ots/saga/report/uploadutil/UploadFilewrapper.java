/*
 * Moves test result files to a report server over HTTP and copies files into a local upload
 * folder. An upload first calls apply4upload, which posts an XML description of the device and app
 * and turns the server's reply into an upload URL. uploadFileAction or uploadZipFile then sends
 * the files to that URL. The copy path, uploadFile(String, String[]), places files into
 * uploadFolder and appends one record per copied file to a state file there. uploadFile(String,
 * boolean) runs that copy on a new thread or on the caller's thread, then posts the result to the
 * stored Handler. The device fields, ip and port are set once by the constructors and are shared
 * by every request.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/*
 * 上传文件工具类
 */
public class UploadFilewrapper {

    /**
     * Device description sent to the server. apply4upload hashes these fields into code and also
     * sends them in the apply XML, so changing any of them changes the identity the server sees.
     */
    private String testMode = "OTS";

    private String devType = "Mobile";

    private String devModel = "";

    private String devMAC = "";

    private String devImei = "";

    /**
     * Set by the most recent apply4upload call to the hash of the six device and app fields; it
     * keeps its previous value if hashing throws.
     */
    private String code = "";

    private String ip;

    private String port;
    /**
     * Paths given to the Handler-based constructor; read by uploadFile() and by the copy task
     * started from uploadFile(String, boolean).
     */
    private String[] uploadFilePath;

    // 接收上传结果消息
    private Handler handler = null;

    // 复制待上传文件的任务
    private Runnable runthread = null;

    /**
     * Filled by uploadFile(String, String[], String[]) on each call, so they describe only the
     * latest call.
     */
    private String[] srcReportFile = null;// 需要复制的report文件完整路径名

    private String[] srcZipFile = null;// 需要复制的zip文件完整路径名

    /**
     * Target folder for copied files and for the upload state file, resolved once when the object
     * is built.
     */
    private String uploadFolder = OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR);

    private String uploadStateFileName = OTSDirManager.UPLOAD_STATE_FILENAME;

    private String appID = "";

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getUploadFolder() {
        return uploadFolder;
    }

    public void setUploadFolder(String uploadFolder) {
        this.uploadFolder = uploadFolder;
    }

    public UploadFilewrapper(String appid, String testMode, String devType, String phoneMode,
            String devMAC, String imei, String ip, String port, String[] uploadFilePath,
            Handler handler) {
        // The shorter constructor sets the device fields, ip and port; this one also keeps the
        // file list and the Handler that sendFlag posts to.
        this(appid, testMode, devType, phoneMode, devMAC, imei, ip, port);
        this.uploadFilePath = uploadFilePath;
        this.handler = handler;
    }

    public UploadFilewrapper(String appid, String testMode, String devType, String phoneMode,
            String devMAC, String imei, String ip, String port) {
        this.appID = appid;
        this.testMode = testMode;
        this.devType = devType;
        this.devModel = phoneMode;
        this.devMAC = devMAC;
        this.devImei = imei;
        this.ip = ip;
        this.port = port;
    }

    public String getTestMode() {
        return testMode;
    }

    public void setTestMode(String testMode) {
        this.testMode = testMode;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getDevMAC() {
        return devMAC;
    }

    public void setDevMAC(String devMAC) {
        this.devMAC = devMAC;
    }

    public String getDevImei() {
        return devImei;
    }

    public void setDevImei(String devImei) {
        this.devImei = devImei;
    }

    /*
     * 复制待上传文件到上传目录，并通过handler通知结果 input: appID, isInNewThread,是否在新线程中执行 output:无
     */

    public void uploadFile(final String appID, boolean isInNewThread) {
        // Both branches report the copy result, so the Handler always gets a message with the same
        // uploadFilePath array, true or false.
        runthread = new Runnable() {
            public void run() {
                boolean isCopyed = uploadFile(appID, uploadFilePath);
                if (isCopyed) {
                    sendFlag(isCopyed, uploadFilePath);
                } else {
                    sendFlag(false, uploadFilePath);
                }
            }
        };

        Thread t = new Thread(runthread);
        if (isInNewThread) {
            t.start();
        } else {
            // Calling run() instead of start() runs the copy on the caller's thread, so the method
            // blocks until the copy and the Handler post are done.
            t.run();
        }

    }

    /*
     * 申请上传 input: appID, ip, port output:上传URL
     */
    public String apply4upload(String appID, String ip, String port) {

        // 步骤1 构造code--------------------------------------------------------
        if (appID.contains("com.") || appID.contains("net.") || appID.contains(".")) {
            // Any ID containing a dot is replaced by its hash, which covers the "com." and "net."
            // cases too. Only the local parameter changes; the appID field keeps its value. If
            // hashing throws, the plain ID is used.
            try {
                appID = MD5Builder.getMD5(appID);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String[] devMeta = new String[] {testMode, devType, devModel, devMAC, devImei, appID};

        try {
            // The code field is computed from six values, while the apply XML below carries those
            // six plus the code, in that order.
            code = MD5Builder.getMD5(devMeta);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 步骤2 申请上传,发送Post请求---------------------------------------------------------------------

        String url = "http://" + ip + ":" + port + "/uploadapply.action";

        String[] applyMeta = new String[] {testMode, devType, devModel, devMAC, devImei, appID,
                code};

        String Data = UploadXMLUtil.buileUploadXMLInfo(applyMeta);

        String uploadURL = "";
        OutputStreamWriter out = null;
        BufferedReader br = null;

        try {
            URL apply_url = new URL(url);
            HttpURLConnection apply_conn = (HttpURLConnection) apply_url.openConnection();
            apply_conn.addRequestProperty("Content-type", "application/xml");
            apply_conn.addRequestProperty("Accept", "application/xml");
            apply_conn.setDoOutput(true);
            apply_conn.setDoInput(true);
            apply_conn.setRequestMethod("POST");
            out = new OutputStreamWriter(apply_conn.getOutputStream(), "utf8");
            out.write(Data);
            out.flush();
            int resCode = apply_conn.getResponseCode();

            // Only a 200 reply is read. Any other status, or any exception, leaves uploadURL
            // empty.
            if (resCode == 200) {
                InputStream in = apply_conn.getInputStream(); // 获得返回信息

                br = new BufferedReader(new InputStreamReader(in));
                String sTotalString = "";
                String sCurrentLine = "";

                while ((sCurrentLine = br.readLine()) != null) {
                    sTotalString += sCurrentLine;
                }
                // 解析服务端响应xml内容
                uploadURL = paresApplyReponse(sTotalString);
            }

        } catch (Exception e) {
            Log.e("", "111---apply4upload--Exception-->" + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return "http://" + ip + ":" + port + "/" + uploadURL;

    }

    /*
     * 通过上传文件Url 进行文件上传
     */
    public boolean uploadFileAction(String url, String[] filePaths) {
        boolean result = false;

        // Null or empty paths leave a null slot in the array, and that array is passed on to
        // UploadFile.execute as is.
        File[] actionFiles = new File[filePaths.length];
        for (int i = 0; i < actionFiles.length; i++) {
            if (filePaths[i] != null && !filePaths[i].equals("")) {
                actionFiles[i] = new File(filePaths[i]);
                System.out.println("-准备上传的文件路径----->" + actionFiles[i]);
            }
        }

        UploadFile uploadFile = new UploadFile();
        String response = uploadFile.execute(url, actionFiles);

        // Success needs a non-null response text that contains both "200" and "Successed"; any
        // other text counts as failure.
        if (response != null && (response.contains("200") && response.contains("Successed"))) {
            result = true;
        }

        return result;
    }

    /*
     * 复制文件 从一个目录复制到上传目录
     */
    public boolean uploadFile(String appID, String[] filePaths) {

        if (appID == null || appID.equals("")) {
            // A null or empty ID falls back to the package name from EnvironmentInfo, and that
            // name is written into the state records.
            appID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        }

        String log = "";
        boolean copy = false;

        if (filePaths == null || filePaths.length == 0) {
            return false;
        }

        File[] actionFiles = new File[filePaths.length];
        for (int i = 0; i < actionFiles.length; i++) {
            if (filePaths[i] != null && !filePaths[i].equals("")) {
                actionFiles[i] = new File(filePaths[i]);
            }
        }

        // Missing files are skipped. The returned flag holds only the copy result of the last
        // existing file, so an earlier failure can be hidden by a later success.
        for (int j = 0; j < actionFiles.length; j++) {
            if (actionFiles[j] != null && actionFiles[j].exists()) {
                String srcFileName = actionFiles[j].getName();
                // For example, with uploadFolder "/sdcard/up", a source "/a/r.zip" and appID "x",
                // the copy goes to "/sdcard/up/r.zip" and the record "/sdcard/up/r.zip&x;" is
                // appended.
                String destFilePath = uploadFolder + System.getProperty("file.separator")
                        + srcFileName;
                File destFile = new File(destFilePath);
                copy = copyFile(actionFiles[j], destFile);
                if (copy) {
                    // 写入到文件
                    OTSLog.d("", "111----uploadfile---copyreportsuccess--appid-->" + appID);
                    log = destFilePath + "&" + appID + ";";
                    // The record is written only after a copy succeeds, and in append mode, so the
                    // state file builds up "path&appID;" entries across calls.
                    FileUtils.WriteFile(uploadFolder, uploadStateFileName, log, true);
                }
            }
        }

        return copy;
    }

    /*
     * 文件上传 input: url,上传URL filePaths,文件路径 isUpload,是否上传 output:上传成功与否的标识位
     */
    public boolean uploadFile(String url, String[] filePaths, boolean isUpload) {

        boolean uploaded;
        if (isUpload) {
            // 步骤1 通过uploadURL进行文件上传--------------------------------------------------------------------
            uploaded = uploadFileAction(url, filePaths);
        } else {
            OTSLog.d("", "111---uploadFile-->response：isUpload 字段为FALSE，不进行文件上传。-->");
            // Skipping the upload is reported as success, so callers cannot tell a skipped upload
            // from one that ran.
            uploaded = true;
        }
        return uploaded;

    }

    /*
     * 文件上传 input: mySrcReportFile-------report文件路径 mySrcZipFile---------需要上传的zip文件路径 output: 上传成功与否的标识位
     */
    public boolean uploadFile(String appID, String[] mySrcReportFile, String[] mySrcZipFile) {

        boolean isUpload = false;
        srcReportFile = mySrcReportFile;
        srcZipFile = mySrcZipFile;

        // 步骤1 申请上传---------------------------------------------------------------
        String uploadURL = apply4upload(appID, ip, port);
        OTSLog.d("", "111---uploadFile----uploadURL->" + uploadURL + "---appid-->" + appID
                + "---ip-->" + ip + "---port-->" + port);

        if (uploadURL != null && !uploadURL.equals("")) {

            // 步骤2 通过uploadURL进行文件上传--------------------------------------------------------------------
            isUpload = uploadFile(uploadURL, srcZipFile, true);
            // 上传成功后删除session的zip包
            if (isUpload) {
                File sessionZipFile = new File(srcZipFile[0]);
                sessionZipFile.delete();
            }
        }
        return isUpload;

    }

    /*
     * 文件上传 上传构造时指定的文件路径 output: 上传成功与否的标识位
     */
    public boolean uploadFile() {
        // The result starts as true and becomes the uploadFileAction result once an upload URL is
        // in hand.
        boolean isUpload = true;
        // 步骤1 申请上传---------------------------------------------------------------
        if (TextUtils.isEmpty(appID)) {
            // This branch writes the appID field, so the fallback package name sticks for later
            // calls on this object.
            appID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        }
        String uploadURL = apply4upload(appID, ip, port);

        OTSLog.d("", "111---uploadURL---->" + uploadURL);
        if (uploadURL != null && !uploadURL.equals("")) {

            // 步骤2 通过uploadURL进行文件上传--------------------------------------------------------------------
            isUpload = uploadFileAction(uploadURL, uploadFilePath);

        }
        return isUpload;

    }

    /*
     * 上传zip文件包 input: url-----------------服务器上传url body--------------上传文件的路径 output:
     * 上传成功与否的标识位
     */
    public boolean uploadZipFile(String url, String body) {
        System.out.println("---upload url--->" + url);
        System.out.println("---upload body--->" + body);

        boolean isUpload = false;
        // url is a path relative to the server, such as the "abc.upload" produced by
        // paresApplyReponse, and gets the stored ip and port in front of it.
        String uploadURL = "http://" + ip + ":" + port + "/" + url;

        FileInputStream in_stream = null;
        OutputStream out_stream = null;
        BufferedReader br = null;

        // 通过uploadURL进行文件上传--------------------------------------------------------------------

        try {
            URL upload_url = new URL(uploadURL);
            HttpURLConnection upload_conn = (HttpURLConnection) upload_url.openConnection();
            upload_conn.addRequestProperty("Content-type", "application/xml");
            upload_conn.addRequestProperty("Accept", "application/xml");
            upload_conn.setDoOutput(true);
            upload_conn.setDoInput(true);
            upload_conn.setRequestMethod("POST");
            out_stream = upload_conn.getOutputStream();

            // The body file's raw bytes are streamed as the POST body in 4 KB blocks, even though
            // the content type says XML.
            File uploadFile = new File(body);
            // 给Post请求添加zip文件信息
            in_stream = new FileInputStream(uploadFile);
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = in_stream.read(buffer)) != -1) {
                out_stream.write(buffer, 0, len);
            }

            int resCode = upload_conn.getResponseCode();
            System.out.println("---upload resCode-->" + resCode);
            // HttpURLConnection throws here on error statuses, and the catch below turns that into
            // a false result.
            InputStream in = upload_conn.getInputStream(); // 获得返回信息

            br = new BufferedReader(new InputStreamReader(in));
            String sTotalString = "";
            String sCurrentLine = "";

            while ((sCurrentLine = br.readLine()) != null) {
                sTotalString += sCurrentLine;
            }
            br.close();

            // 解析服务端响应xml内容
            String msg = paresUploadReponse(sTotalString);
            System.out.println("---upload msg-->" + msg);

            // isUpload is true only for status 200 with the reply fully read; any IOException on
            // the way leaves it false.
            if (resCode == 200) {
                isUpload = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (in_stream != null) {
                    in_stream.close();
                }
                if (out_stream != null) {
                    out_stream.flush();
                    out_stream.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return isUpload;

    }

    /*
     * 解析服务端申请响应 input:服务端申请响应内容 output:uploadURL，上传的URL
     */
    private String paresApplyReponse(String sTotalString) {
        // Returns the UploadCode element text with ".upload" added, which apply4upload turns into
        // the URL path.
        String uploadCode = UploadXMLUtil.parseUploadCode(sTotalString, "UploadCode");

        return uploadCode + ".upload";

    }

    /*
     * 解析服务端上传响应 input:服务端上传响应内容 output:message，响应文字内容
     */
    private String paresUploadReponse(String sTotalString) {

        String message = "";

        // For example, in "<R><Message>ok</Message></R>" the start is 3 and the end is 14, so the
        // substring from 12 to 14 gives "ok".
        int message_start = sTotalString.indexOf("<Message>", 0); // 获取 <Message>
                                                                // 节点信息的开始位置

        int message_end = sTotalString.indexOf("</Message>", message_start);

        // Returns an empty string when no closing tag follows the opening one.
        if (message_end > message_start) {
            message = sTotalString.substring(message_start + "<Message>".length(), message_end);
        } else {
            System.out.println("--No Message---");
        }

        return message;

    }

    // 发送消息
    private void sendFlag(boolean isUpload, String[] uploadFiles) {
        // The Bundle carries "isUpload" and "uploadFiles"; receivers must read these exact keys.
        // With no Handler set, the message is built but never sent.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpload", isUpload);
        bundle.putStringArray("uploadFiles", uploadFiles);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
        try {
            // Every call pauses the calling thread for 20 ms after posting; an interrupt during
            // the pause is ignored.
            Thread.sleep(20);
        } catch (InterruptedException e) {

        }
    }

    /*
     * 复制单个文件
     * 
     * @param srcFile File 原文件
     * 
     * @param destFile File 复制后的文件
     */
    public boolean copyFile(File srcFile, File destFile) {

        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            // Missing parent folders are created first so that createNewFile can succeed in a
            // fresh upload folder.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            // createNewFile returns false when the target already exists. A file with the same
            // name as one already in the folder is therefore not copied, and the call returns
            // false without writing.
            if (!destFile.createNewFile()) {
                System.out.println("目标文件创建失败: " + destFile.getAbsolutePath());
                return false;
            }
            inStream = new FileInputStream(srcFile); // 读入原文件
            fs = new FileOutputStream(destFile);
            byte[] buffer = new byte[4096];
            int byteread = 0;
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }

            // Returning here still runs the finally block, so both streams are closed on success
            // as well as on failure.
            return true;

        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("目标文件创建失败: " + destFile.getAbsolutePath());
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Reached only after an IOException; an unchecked exception thrown during the copy reaches
        // the caller instead.
        return false;

    }

}
