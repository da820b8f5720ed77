/*
 * Fetches this device's registration record from the license server and turns it into a
 * RegisteredInfo. getRegisterInfo first checks that the server is reachable. It then sends a GET
 * with the IMEI, the hashed app ID and, unless turned off with setCheckLicenseState, the current
 * license ID. getRegisterInfoAsync runs the same call on a new thread. parseRegisterInfoJsonStr
 * maps the returned JSON to fields and sets an authorized or unauthorized status from the holder
 * name.
 */
package com.chinamobile.ots.saga.register;

import android.content.Context;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取注册信息类
 * 
 */
public class RegisterInfoObtain {

	// 注册信息列表
	public class RegisteredInfo {
		public String imei;
		public String model;
		public String distributeTime;
		public String expireTime;
		public String name;
		public String location;
		public String toolsversion;
		public String remark;
		public String description;
		public String licensetype;
		public String imsi;
		public String currentStatus;
		public String licenseStatus;
		public String licenseState;
	}

	private Context mContext = null;
	private boolean isCheckLicenseState = true;
	private String appid;

	public RegisterInfoObtain(Context context) {
		mContext = context;
		try {
			// If MD5 is unavailable the exception is only printed and appid stays null, which
			// string concatenation later sends as "null" in the query.
			appid = MD5Builder.getMD5(mContext.getPackageName());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置获取注册信息是否考虑许可证信息（默认为true）
	 * 
	 * @param isCheck
	 */
	public void setCheckLicenseState(boolean isCheck) {
		this.isCheckLicenseState = isCheck;
	}

	/**
	 * 设置APPID
	 */
	public void setAppid(String appid) {
		// Any value containing a dot is hashed; e.g. "com.a.b" is stored as its MD5, while a value
		// without dots is stored as given. A null argument throws NullPointerException.
		if (appid.contains("com.") || appid.contains("net.")
				|| appid.contains(".")) {
			try {
				appid = MD5Builder.getMD5(appid);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		this.appid = appid;
	}

	/**
	 * 异步的方式获取注册信息
	 * 
	 * @param listener
	 */
	public void getRegisterInfoAsync(final OnRegisterInfoListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The listener receives the result on this background thread, not the caller's;
				// with a null listener no request is made at all.
				if (listener != null)
					listener.onRegisterObtain(getRegisterInfo());
			}
		}).start();
	}

	/**
	 * 获取注册信息
	 * 
	 * @return (json 封装)
	 */
	public String getRegisterInfo() {
		String registerInfo = "";
		// When this reachability check fails, no request is sent and "" is returned.
		boolean isNetworkConnect2Server = NetworkUtil.isCouldConnectToServer(
				SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}");
		if (isNetworkConnect2Server) {
			String licenseId = "";
			if (isCheckLicenseState) {
				LicenseHelper licenseHelper = LicenseHelper.getInstance();
				licenseId = licenseHelper.getLiscenseObject().licenseid;
			}

			HttpParams httpParams = new BasicHttpParams();
			// Both the connection and each read wait at most 6 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 6 * 1000);

			HttpClient client = new DefaultHttpClient(httpParams);
			HttpGet get = new HttpGet(SagaUrl.LicenseUrl.LICENSE_INFO_OBTAIN
					+ "imei=" + DeviceInfoUtil.getIMEI(mContext) + "&appid="
					+ appid + "&licenseid=" + licenseId);
			try {
				HttpResponse response = client.execute(get);
				// A non-200 reply or an I/O error leaves registerInfo as "".
				if (response.getStatusLine().getStatusCode() == 200) {
					registerInfo = FileUtils.readFromInputStream(response
							.getEntity().getContent(), null);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 调试类型下返回内容包在 "detail" 字段中
			switch (GlobalConf.DebugCTPType) {
			case 0:
			case 1:
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(registerInfo);
					registerInfo = jsonObject.getString("detail");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		return registerInfo;
	}

	/**
	 * 解析注册信息json串
	 */
	public RegisteredInfo parseRegisterInfoJsonStr(String jsonStr) {
		RegisteredInfo registeredInfo = new RegisteredInfo();
		// Null or empty input returns an object whose fields are all null.
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				// getString throws on the first missing key. Fields read before it stay set, the
				// rest and currentStatus stay null, and the partly filled object is still
				// returned.
				JSONObject registeredInfoJsonObj = new JSONObject(jsonStr);
				registeredInfo.description = registeredInfoJsonObj
						.getString("description");
				registeredInfo.distributeTime = registeredInfoJsonObj
						.getString("distributetime");
				registeredInfo.expireTime = registeredInfoJsonObj
						.getString("expiretime");
				registeredInfo.imsi = registeredInfoJsonObj.getString("imsi");
				registeredInfo.imei = registeredInfoJsonObj.getString("imei");
				registeredInfo.model = registeredInfoJsonObj.getString("model");
				registeredInfo.remark = registeredInfoJsonObj
						.getString("remark");
				registeredInfo.toolsversion = registeredInfoJsonObj
						.getString("toolsversion");
				registeredInfo.name = registeredInfoJsonObj.getString("name");
				registeredInfo.location = registeredInfoJsonObj
						.getString("location");
				registeredInfo.licensetype = registeredInfoJsonObj
						.getString("licensetype");
				registeredInfo.licenseStatus = registeredInfoJsonObj
						.getString("licensestatus");
				registeredInfo.licenseState = registeredInfoJsonObj
						.getString("licensestate");

				String currentStatus = "Authorized";
				// An empty name or one of the two public-user names marks the record Unauthorized
				// and replaces name and location with "None"; any other name counts as Authorized.
				if (registeredInfo.name.equals("")
						|| registeredInfo.name.equals("公众用户")
						|| registeredInfo.name.equals("Public")) {
					currentStatus = "Unauthorized";
					registeredInfo.name = "None";
					registeredInfo.location = "None";
				}
				registeredInfo.currentStatus = currentStatus;
			} catch (JSONException e) {
			}
		}
		return registeredInfo;
	}

	/**
	 * Called on the thread started by getRegisterInfoAsync with the raw string from
	 * getRegisterInfo, which may be "".
	 */
	public static interface OnRegisterInfoListener {
		public void onRegisterObtain(String registerInfo);
	}

}
