/*
 * Uploads one recorded wav file to a test server in two HTTP steps and records the result.
 * uploadFile derives a time key from the file name and looks up the matching database row to fill
 * appid, testMode and audioid. apply4upload then posts an XML request built from those fields and
 * the constructor values, and reads back a status and an upload code. When the status is "200",
 * the file is sent to a URL built from that code. On success the database row is marked "waiting",
 * the file is deleted and a message goes to the Handler; the listener, if any, is then told the
 * outcome together with the file name.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.report.uploadutil.UploadFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadWavFilewrapper {
	private String testMode = "";
	private String devType = "Mobile";
	private String devModel = "";
	private String devImei = "";
	private String code = "";
	private String audioid;
	
	private String appid = "";
	private String[] srcZipFile = null;
	private Handler handler;
	private Context mContext;

	private String ip;
	private String port;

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

	public String getDevImei() {
		return devImei;
	}

	public void setDevImei(String devImei) {
		this.devImei = devImei;
	}

	public UploadWavFilewrapper(Context context, String devType,
			String devModel, String imei, String ip, String port, String code,
			Handler handler) {
		this.devModel = devModel;
		this.devImei = imei;
		this.ip = ip;
		this.port = port;
		this.devType = devType;
		this.code = code;
		this.mContext = context;
		this.handler = handler;
	}

	/**
	 * Posts a Bundle with isUploadWav set to true, the outcome, the time key and the upload code.
	 * It is reached only after a successful upload, so isUpload is always true here. The 20 ms
	 * sleep follows every send.
	 */
	private void sendFlag(boolean isUpload, String uploadFile, String uploadWavId) {
		Message msg_http = Message.obtain();
		Bundle bundle_http = new Bundle();
		bundle_http.putBoolean("isUploadWav", true);
		bundle_http.putBoolean("isUpload",isUpload);
		bundle_http.putString("uploadWavFile", uploadFile);
		bundle_http.putString("uploadWavId", uploadWavId);
		msg_http.setData(bundle_http);
		handler.sendMessage(msg_http);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {

		}
	}

	public boolean uploadFile(String mySrcReportFile[], String mySrcZipFile[],
			IUploadWavListener myUploadListener) {
		boolean flag = false;
		if (mySrcZipFile == null || mySrcZipFile.length == 0) {
			return false;
		}
		srcZipFile = mySrcZipFile;
		// -----------------------------第一步，询问是否符合上传的条件------------------------//
		String mosTime=null;
		try
		{
	    // Takes the characters from index 22 up to 11 before the end of the name; for a
	    // 40-character name that is indexes 22 to 28. Names shorter than 33 characters throw, so
	    // mosTime stays null, no query runs and the listener gets false, and the scanner flags the
	    // file for another try.
	    mosTime = new File (srcZipFile[0]).getName().substring(22, new File (srcZipFile[0]).getName().length()-11);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Cursor cursor = null;
		if(mosTime!=null)
	      cursor = Mos_Database.getInstance(mContext).selectmostime(mosTime);
        if(cursor!=null&&cursor.getCount()!=0)
        {
		// Columns 3, 5 and 4 are copied into instance fields, and with several rows the last one
		// wins. apply4upload reads these fields, so it must run after this loop.
		while (cursor.moveToNext())
		{
			appid = cursor.getString(3);
			testMode = cursor.getString(5);
			audioid =  cursor.getString(4);
		}
		
		String[] strTemp = apply4upload(ip, port);
		// parseXMLContent always returns a two-element array, so the length test only matters
		// against a null result. apply4upload returns null on a non-200 HTTP reply or an I/O
		// error.
		if(strTemp!=null && strTemp.length==2 && strTemp[0].equals("200")){
			String wavURL = "http://" + ip+ ":" + port + "/ctp/" + strTemp[1];
			// -----------------------------------第二步，发起真正的上传动作------------------------//
			flag = uploadFile(wavURL, srcZipFile, true);
			String uploadwav = "";
			if (flag) {
				File uploadFileseg = new File(srcZipFile[0]);
				uploadwav = uploadFileseg.getName();
				// The first key is the name without its last 11 characters; the second is the same
				// time key used for the lookup.
				Mos_Database.getInstance(mContext).updatemos("waiting",            //更改被上传文件的标志
						uploadwav.substring(0, uploadwav.length() - 11),
						uploadwav.substring(22, uploadwav.length() - 11));
				uploadFileseg.delete();
			}
			// --------------------------------用于返回信息的字段-----------------------------
			if(!uploadwav.equals("")){
			sendFlag(flag, uploadwav.substring(22, uploadwav.length() - 11),strTemp[1]);
			}
		}
        }
        if(cursor!=null){
			cursor.close();
		}
		if (myUploadListener != null) {
			myUploadListener.onUploadFinish(flag,
					new String[] { new File(srcZipFile[0]).getName() });
		}
		return flag;
	}

	// 发送申请到服务器以获取上传码
	public String[] apply4upload(String ip, String port) {
		String[] strTemp = null;
		String applyURL = new StringBuilder("http://").append(ip).append(":")
				.append(port).append("/ctp/uploadSpecifiedFileApply")
				.toString();
		// The order matches BuildXML's elements, so devImei is sent in the SN element and audioid
		// in AUDIOSAMPLEID.
		String[] sendApplyData = new String[] { this.testMode, this.devType,
				this.devModel, this.devImei, this.appid,this.code,this.audioid };
		String xmlBuild = UploadWavUtil.BuildXML(sendApplyData);
		URL url;
		HttpURLConnection connection;
		OutputStreamWriter out = null;
		BufferedReader in = null;

		try {
			url = new URL(applyURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.addRequestProperty("Content-type", "application/xml");
			connection.addRequestProperty("Accept", "application/xml");

			connection.setDoOutput(true); // 为进行访问准备
			connection.setDoInput(true);
			connection.setRequestMethod("POST"); // POST GET PUT UPDATE
													// DELETE
			out = new OutputStreamWriter(connection.getOutputStream(), "utf8");
			out.write(xmlBuild);
			out.flush();
			int HttpResult = connection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				in = new BufferedReader(new InputStreamReader(is));
				String sTotalString = "";
				String sCurrentLine = "";
				// Lines are joined without separators, which is enough for the DOM parse that
				// follows.
				while ((sCurrentLine = in.readLine()) != null) {
					sTotalString += sCurrentLine;
				}
				in.close();
				strTemp = UploadWavUtil.parseXMLContent(sTotalString,"UploadCode");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strTemp;
	}

	// 向服务器上传zip文件
	public boolean uploadFile(String URL, String srcZipFile[], boolean isUpload) {

		// With isUpload false nothing is sent and the method reports success; the caller in
		// uploadFile above always passes true.
		boolean flag = false;
		if (isUpload == true) {
			flag = uploadFileAction(URL, srcZipFile);
		} else {
			System.out.println("uploadFile-->response：isUpload 字段为FALSE，不进行文件上传。");
			
			flag = true;
		}
		return flag;
	}

	public boolean uploadFileAction(String URL, String[] zipFileList) {
		boolean flag = false;
		File[] myZipFiles = new File[zipFileList.length];
		for (int i = 0; i < myZipFiles.length; i++) {
			// A null or empty path leaves a null slot in the array handed to UploadFile.
			if (zipFileList[i] == null || zipFileList[i].equals("")) {
				continue;
			}
			myZipFiles[i] = new File(zipFileList[i]);
			System.out.println("-准备上传的文件路径----->" + myZipFiles[i]);
		}
		UploadFile uf = new UploadFile();
		String actionResult = uf.execute(URL, myZipFiles);
		if (actionResult != null) {
			// Success is judged by the reply text alone: it must contain both "200" and
			// "Successed" somewhere in it.
			if (actionResult.contains("200") && actionResult.contains("Successed")) {
				flag = true;
			}
		}
		return flag;
	}
}
