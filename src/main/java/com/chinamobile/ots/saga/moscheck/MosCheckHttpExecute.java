/*
 * Asks the server for MOS scores of recorded files and turns the reply into MosBean results.
 * getMos posts a JSON body built from the IMEI, app ID and file list, and saves the binary reply
 * as a zip. entriesStayInside then checks that every entry lands inside the target folder before
 * the zip is unpacked. The result of getMosList is passed to the listener. getMosList reads each
 * unpacked file, takes its MOSLQO value through getValue, stores that score in Mos_Database under
 * the file's tag and returns one bean per file. The listener is called only on an HTTP 200 reply;
 * other codes and I/O errors end without a callback.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.report.uploadwav.UpdateApplyReqJSONWav;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MosCheckHttpExecute {

	public static void getMos(Context mContext,String strIMEI,String strAppID,List<String> listTemp,IMosCheckLoopListener listerner) {
	InputStream is = null;
	FileOutputStream fos = null;
	File myTempFile = null;

	Object[] obj = { strIMEI, strAppID,
			listTemp };
	String mJsonBean = UpdateApplyReqJSONWav.BuildJSON(obj);
	String addr = SagaUrl.MosURL.URL_MOSCHECK;
	try {
		URL url = new URL(addr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.addRequestProperty("Content-type", "application/json;");
		conn.addRequestProperty("Accept", "application/octet-stream");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream(), "utf8");
		outputStream.write(mJsonBean);
		outputStream.flush();
		int resCode = conn.getResponseCode();
		if (resCode == 200) {
			String saveZipDir = OTSDirManager.SD_PATH
					+ OTSDirManager.OTS_ROOT_DIR + "/" + OTSDirManager.OTS_VERSION_CODE
					+ "/" + "MosScore/MosScoreZip";
			 is = conn.getInputStream();
			File files= new File(saveZipDir);
			if (!files.exists()) {
				files.mkdirs();
			}
			if(listTemp.size()>0){
				// Both the zip name and the unzip folder come from the second "-"-separated part
				// of the first list entry only; e.g. "a-123-b" gives "123.zip" and folder "123".
				// An entry without "-" throws an unchecked exception that neither catch clause
				// handles.
				String fileName = listTemp.get(0).split("-")[1] + ".zip";
			    myTempFile = new File(saveZipDir + File.separator
						+ fileName);
			} else {
				// No file was asked for, so there is no score to save or read.
				if (listerner != null) {
					listerner.onCheckFinish(new ArrayList<MosBean>());
				}
				return;
			}
			
			if (myTempFile.exists()) {
				myTempFile.delete();
			}

			myTempFile.createNewFile();
		     fos = new FileOutputStream(myTempFile);
			byte[] buf = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
			}
			
			String saveDir = OTSDirManager.SD_PATH
					+ OTSDirManager.OTS_ROOT_DIR + "/" + OTSDirManager.OTS_VERSION_CODE
					+ "/" + "MosScore/MosScoreUnZip/"+listTemp.get(0).split("-")[1];
			File filesaveDir = new File(saveDir);
			if (!filesaveDir.exists()) {
				filesaveDir.mkdirs();
			}
			try {
				// If any entry would resolve outside saveDir, nothing is unzipped, and errors from
				// the check or the unzip are swallowed. Either way the listener still gets
				// whatever files the folder already holds.
				if (entriesStayInside(myTempFile.getAbsolutePath(), saveDir)) {
					ZipUtil.unZip(myTempFile.getAbsolutePath(), saveDir);
				}
			} catch (Exception e) {
			}
			if(listerner!=null){
				listerner.onCheckFinish(getMosList(mContext,saveDir));
			}
			
		}

	} catch (MalformedURLException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}finally{
		if(is!=null){
			try {
				is.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		if(fos!=null){
			try {
				fos.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}

	
}
	/**
	 * Appending the separator to both sides stops a sibling such as "/out2" from matching base
	 * "/out/", while an entry that resolves to destDir itself still passes; e.g. entry "../x"
	 * under "/out" gives "/x/" and returns false.
	 */
	private static boolean entriesStayInside(String zipPath, String destDir) throws IOException {
		String base = new File(destDir).getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
				if (!(target + File.separator).startsWith(base)) {
					return false;
				}
			}
		} finally {
			zipFile.close();
		}
		return true;
	}

	/**
	 * Splits content on "\n\r" into a comma-separated header row and value row, and returns the
	 * value under the header equal to flag; e.g. "ID,MOSLQO\n\r7,3.2" with "MOSLQO" gives "3.2".
	 * Rows of unequal length give "no value"; a missing flag or a missing second row throws inside
	 * the try, so "" is returned.
	 */
	public static String getValue(String content,String flag){
		String flagValue = "";
		try {
			String[] strTemp = content.split("\n\r");
			List<String> list1 = Arrays.asList(strTemp[0].split(","));
			List<String> list2 = Arrays.asList(strTemp[1].split(","));
			if(list1.size() != list2.size()){
				flagValue = "no value";
			}else{
				flagValue = list2.get(list1.indexOf(flag));
			}
		} catch (Exception e) {
			
		}
		return flagValue;
		
	}
	
	
	/**
	 * The tag is the file name minus its last 8 characters, and the time is that same span
	 * starting at index 22; e.g. a 40-character name gives tag chars 0–31 and time chars 22–31,
	 * and names under 30 characters throw. Each score is also saved to Mos_Database under its tag.
	 */
	public static List<MosBean> getMosList(Context mContent,String saveStr){
		File[] filelist = new File(saveStr).listFiles();
		List<MosBean> list = new ArrayList<MosBean>();
		for(int i = 0; i< filelist.length; i++){
			String strContent= FileUtils.ReadFile(filelist[i].getAbsolutePath(), "utf-8");
	        MosBean mosBean = new MosBean();
			mosBean.setMosTag(filelist[i].getName().substring(0,filelist[i].getName().length()-8));
			mosBean.setMosTime(filelist[i].getName().substring(22,filelist[i].getName().length()-8));
			mosBean.setMosScore(getValue(strContent,"MOSLQO"));
			Mos_Database.getInstance(mContent).updatemosstatus(getValue(strContent,"MOSLQO"), filelist[i].getName().substring(0,filelist[i].getName().length()-8));
			list.add(mosBean);
		}
		return list;
	}
	

	
}
