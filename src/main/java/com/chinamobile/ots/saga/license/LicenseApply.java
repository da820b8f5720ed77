/*
 * Applies for a license on a background thread. run calls action, which builds a JSON body of user
 * credentials and device, cell, signal and OS details, then POSTs it to the license URL with
 * 5-second timeouts. action reads the reply as UTF-8, records in SharedPreferences whether a
 * public or an advanced application was sent, and for some debug environments unwraps the "detail"
 * field. The final reply text goes to the listener's onSuccess, and the message of any thrown
 * exception goes to onFailure. setAppVersion and setOnApplyListener must be called before start(),
 * since run reads both values.
 */
package com.chinamobile.ots.saga.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.login.LoginBean;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * license申请功能类
 *
 *
 */
public class LicenseApply extends Thread {

    /**
     * Used for the localized error strings and for the licenseInfo SharedPreferences.
     */
    private Context context;
    private LoginBean ueInfo; // 用户相关信息
    /**
     * Optional; while it is null, both the result and any error are dropped.
     */
    private LiscenseApplyListener listener;
    /**
     * postLicenseInfo replaces this with its MD5 whenever it contains a dot.
     */
    private String appid = "";
    /**
     * When empty, postLicenseInfo sends the OTS version from EnvironmentInfo as toolsversion
     * instead.
     */
    private String appVersion = "";



    public LicenseApply(Context context ,LoginBean ueInfo, String appID) {
        this.context = context;
        this.ueInfo = ueInfo;
        this.appid = appID;
    }

    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public void setOnApplyListener(LiscenseApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        String res;
        try {
            // Both connection failures and non-200 statuses reach this point as exceptions that
            // carry a localized message.
            res = action();
            if (listener != null) {
                listener.onSuccess(res);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(e.getMessage());
            }
        }
    }

    /**
     * 执行license申请
     *
     */
    private String action() throws Exception {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);// 设置连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 5000);// 设置请求超时
        // A new client is created for each application; its connection manager is shut down once
        // the body has been read.
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpPost httppost = new HttpPost(SagaUrl.LicenseUrl.LICENSE_APPLY_ADDRESS);

        String postInfo = postLicenseInfo();
        StringEntity myEntity = null;
        try {
            myEntity = new StringEntity(postInfo, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
        }

        HttpResponse response;
        try {
            /* Post提交指定值到网络服务器。 */
            httppost.addHeader("Content-Type", "text/json");
            httppost.setEntity(myEntity);
            // Any failure of execute, not only a timeout, is reported with the connect-timeout
            // message.
            response = httpclient.execute(httppost);
        } catch (Exception e) {
            Log.e("", "--license--license申请发送失败，连接超时！");
            throw new Exception(context.getString(R.string.registered_fail_connect_time_out));
        }

        // 判断网络服务器端请求是否成功
        if (response.getStatusLine().getStatusCode() != 200) {
            Log.e("", "--license--license申请发送失败，返回码：" + response.getStatusLine().getStatusCode());
            throw new Exception(context.getString(R.string.registered_fail_connect_time_out_return_code)
                    + response.getStatusLine().getStatusCode());
        }

        /* 取得HTTP响应 */
        // 请求内容含用户密码，不写入日志
        OTSLog.d("", "111---appliy license postInfo sent");

        HttpEntity resEntity = response.getEntity();
        InputStreamReader reader = null;
        StringBuffer sb = null;
        try {
            // The body is read in 1024-character chunks; read errors are only printed, and
            // whatever text was appended before the error is kept.
            reader = new InputStreamReader(resEntity.getContent(), "UTF-8");
            char[] buff = new char[1024];
            sb = new StringBuffer();
            int length = 0;
            while ((length = reader.read(buff)) != -1) {
                sb.append(new String(buff, 0, length));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {}
        }

        // Close the connection
        httpclient.getConnectionManager().shutdown();

        try{
            String publicStr = "public";
            SharedPreferences sp = context
                    .getApplicationContext().getSharedPreferences("licenseInfo",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The public flag is set only when belong info, description and district info all
            // equal "public"; any other mix, including a null value, sets the advance flag
            // instead.
            if((ueInfo.getBelongInfo() != null && ueInfo.getBelongInfo().equals(publicStr)) && (ueInfo.getDescription() != null && ueInfo.getDescription().equals(publicStr)) && (ueInfo.getDistrictInfo() != null && ueInfo.getDistrictInfo().equals(publicStr))){
                editor.putBoolean("islicenseapplyinfosend_public", true);

            }else{
                editor.putBoolean("islicenseapplyinfosend_advance", true);
            }
            // commit writes synchronously, which is acceptable here because this code runs on the
            // worker thread.
            editor.commit();
        }catch(Exception e){
            System.out.println("111-----exception-publicStr-->"+e.getMessage());
        }
        String res = sb.toString();

        OTSLog.d("", "111---appliy license response-->" + res);


        switch (GlobalConf.DebugCTPType) {
            // 这些环境的响应内容包在 "detail" 字段中
            case 0:
            case 1:
            case 2:
                // The reply is unwrapped only when its text contains "detail"; if parsing fails,
                // the raw reply is returned unchanged.
                if(res.contains("detail")){
                    try {
                        res =  new JSONObject(res).getString("detail");
                    } catch (JSONException e) {
                        OTSLog.e("","111--->"+e.getMessage());
                    }
                }

                break;
        }


        return res;
    }

    private String postLicenseInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONObject authenticationObject = new JSONObject();
        JSONObject osObject = new JSONObject();
        JSONObject attributeObject = new JSONObject();
        JSONObject deviceObject = new JSONObject();

        // An appid containing any dot, such as a package-style name, is replaced by its MD5; if
        // MD5 is unavailable, the plain id is kept.
        if(appid.contains("com.") || appid.contains("net.") || appid.contains(".")){
            try {
                appid = MD5Builder.getMD5(appid);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // The resulting shape is {key, authentication{username,password}, licenseid, driver,
        // attribute{device{...}, OS{...}}, description, belonglocation, district, org, code}.
        try {
            authenticationObject.put("username", ueInfo.getUsername());
            authenticationObject.put("password", ueInfo.getPassword());

            deviceObject.put("model", EnvironmentInfo.getInstance().getDeviceInfo().getModel());
            deviceObject.put("imei", EnvironmentInfo.getInstance().getDeviceInfo().getImei());
            deviceObject.put("imsi", EnvironmentInfo.getInstance().getSimInfo().getImsi());
            deviceObject.put("phoneno", ueInfo.getPhoneNo());
            deviceObject.put("mfr", EnvironmentInfo.getInstance().getDeviceInfo().getMfr());
            deviceObject.put("cpu", EnvironmentInfo.getInstance().getDeviceInfo().getCpu());
            deviceObject.put("resolution", EnvironmentInfo.getInstance().getDeviceInfo().getDistinguish());
            deviceObject.put("memorytotal", EnvironmentInfo.getInstance().getDeviceInfo().getMemory());

            deviceObject.put("memoryoccupty",
                    EnvironmentInfo.getInstance().getResConsumeInfo().getRamOccupty());

            deviceObject.put("cid", EnvironmentInfo.getInstance().getCellInfo().getCid());
            deviceObject.put("lac", EnvironmentInfo.getInstance().getCellInfo().getLac());
            deviceObject.put("pci", EnvironmentInfo.getInstance().getCellInfo().getPci());
            deviceObject.put("tac", EnvironmentInfo.getInstance().getCellInfo().getTac());

            deviceObject.put("signal", EnvironmentInfo.getInstance().getSignalInfo().getGsmRSSI());
            deviceObject.put("signal2", EnvironmentInfo.getInstance().getSignalInfo().getLteRSRP());

            deviceObject.put("appid", appid);
            deviceObject.put("type", "MOBILE_ANDROID");
            osObject.put("version", ueInfo.getOsVersion());
            osObject.put("release", EnvironmentInfo.getInstance().getDeviceInfo().getOsVer());
            osObject.put("buildtime", ueInfo.getOsBuildtime());
            // toolsversion prefers the caller's appVersion; a null or empty value falls back to
            // the OTS version.
            osObject.put("toolsversion", TextUtils.isEmpty(appVersion) ? EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion() : appVersion);
            osObject.put("revision", EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
            osObject.put("ostype", ueInfo.getOsType());

            attributeObject.put("device", deviceObject);
            attributeObject.put("OS", osObject);

            jsonObject.put("key", ueInfo.getKey());
            jsonObject.put("authentication", authenticationObject);
            jsonObject.put("licenseid", ueInfo.getLicenseId());
            jsonObject.put("driver", ueInfo.getDriver());
            jsonObject.put("attribute", attributeObject);

            // The description joins the description, org name and test project with "||", for
            // example "public||OrgA||ProjB"; a null part becomes the text "null".
            jsonObject.put("description", new StringBuilder(String.valueOf(ueInfo.getDescription())).append("||").append(ueInfo.getOrgName()).append("||").append(ueInfo.getTestProject()).toString());

            jsonObject.put("belonglocation", ueInfo.getBelongInfo());
            jsonObject.put("district", ueInfo.getDistrictInfo());
            jsonObject.put("org", ueInfo.getOrgCode());
            jsonObject.put("code", ueInfo.getTestProject());


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObject.toString();
    }

}
