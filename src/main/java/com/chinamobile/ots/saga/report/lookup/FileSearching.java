/*
 * Runs a background polling thread that walks an upload directory and sends every report file
 * found there to the upload service. Files other than zips are first zipped into their own folder.
 * A test mode is taken from the zip's name and an app ID from a shared upload state file, and both
 * go to the UploadFilewrapper. After a successful upload the file's size is added to the
 * UploadReportManager traffic counters, the source file is deleted and its entry is removed from
 * the state file. That state file holds entries of the form "path&appid;", keyed by the zip path.
 */
package com.chinamobile.ots.saga.report.lookup;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.util.Map;

public class FileSearching extends Thread {
	private Context mContext = null;
	/**
	 * Upload root: external storage, then the upload folder, then a trailing separator, so it can
	 * be used directly as a directory path.
	 */
	private String root = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOAD_DIR + System.getProperty("file.separator");
	private UploadFilewrapper uploadWrapper = null;
    /**
     * Pause between scans in milliseconds; 30 seconds by default, changeable through setTime.
     */
    private long time = 30 * 1000;
	/**
	 * Volatile because stopThread is called from another thread while run keeps reading this flag.
	 */
	private volatile boolean isInterval = true;
	
	
	public FileSearching(UploadFilewrapper uploadWrapper,Context context) {
		super();
		this.mContext = context;
		this.uploadWrapper = uploadWrapper;
		root = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOAD_DIR + System.getProperty("file.separator");
	}
	
	public FileSearching(String root, UploadFilewrapper uploadWrapper,Context context) {
		super();
		this.mContext = context;
		this.root = root;
		this.uploadWrapper = uploadWrapper;
	}
	
	public String getRoot() {
		return root;
	}
	public void setRoot(String root) {
		this.root = root;
	}
	public UploadFilewrapper getMyHUU() {
		return uploadWrapper;
	}
	public void setMyHUU(UploadFilewrapper uploadWrapper) {
		this.uploadWrapper = uploadWrapper;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean isInterval() {
		return isInterval;
	}
	public void setInterval(boolean isInterval) {
		this.isInterval = isInterval;
	}
	
	/**
	 * The thread is not interrupted, so the loop only ends after the current sleep, which can take
	 * up to time milliseconds.
	 */
	public void stopThread(){
		isInterval = false;
	}
	
	public void run(){
	    try {
            // Waits 6 seconds before the first scan.
            Thread.sleep(6*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		// Stays empty when no context is given, so uploads then happen only when
		// isUploadAnyNetwork is set.
		String currentNetwork = "";

		while (isInterval) {
			if (mContext != null) {
				currentNetwork = NetworkUtil.getCurrentConnectedNetworkType(mContext);
			}
			// A scan runs only on 3G, LTE or WIFI, compared case-insensitively, unless the global
			// setting allows any network.
			if (GlobalConf.BasicConfiguration.isUploadAnyNetwork || currentNetwork.equalsIgnoreCase("3G")
					|| currentNetwork.equalsIgnoreCase("LTE") || currentNetwork.equalsIgnoreCase("WIFI")) {
				findFile();
			}
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * find reports in the test report data folder.
	 * @param rootDirectory the upload path.
	 */
	public void findFile(String rootDirectory){
		// listFiles returns null when the path is not a readable directory, and then nothing is
		// scanned.
		File[] list = new File(rootDirectory).listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File temp = list[i];
				if (temp!=null) {
					if (list[i].isDirectory()) {
						// Subdirectories are scanned depth-first, in the same pass.
						findFile(list[i].getAbsolutePath());
					} else if (list[i].isFile()) {
						// The state file lives inside the scanned tree and holds only bookkeeping,
						// so it is skipped.
						if (list[i].getName().contains(OTSDirManager.UPLOAD_STATE_FILENAME)){
							continue;
						}
						String[] myFiles = new String[1];
						String[] myZipFiles = new String[1];
						String logFilePath = "";
						// A zip is uploaded as it is and myFiles[0] stays null. Any other file is
						// zipped into its parent folder, and both the source path and the zip path
						// are passed on.
						if (list[i].getAbsolutePath().endsWith(".zip")) {
							myZipFiles[0] = list[i].getAbsolutePath();
						} else {
							myFiles[0] = list[i].getAbsolutePath();
							logFilePath = ZipUtil.doZipFile(myFiles[0],
									list[i].getParentFile().getAbsolutePath());
							myZipFiles[0] = logFilePath;
						}
						
						// The test mode comes from the zip's name, while the app ID lookup matches
						// the full zip path against the state file entries.
						String name = new File(myZipFiles[0]).getName();
						String testMode = anlyseDataFileName(name);
						String appID = anlyseAppId(myZipFiles[0]);
						uploadWrapper.setTestMode(testMode);
						// The size counted as traffic is that of the listed file, before any
						// zipping.
						long fileSize = list[i].length();
						boolean isSucess = uploadWrapper.uploadFile(appID, myFiles,
								myZipFiles);
						if (isSucess){
							UploadReportManager.getInstance().addUploadReportTraffic(fileSize);
							list[i].delete();
							removeUploadedFile(myZipFiles[0]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * analyse the appID from the upload state file
	 * @param uploadPath the upload file path
	 * @return the appID of the upload file.
	 */
	private String anlyseAppId(String uploadPath){
		// If the state file is missing or empty, the wrapper's own app ID is used. If it has
		// content but no entry matches, "" is returned with no fallback. For example, content
		// "a.zip&app1;b.zip&app2;" and uploadPath "b.zip" give "app2".
		String appid = "";
		String fileContent = FileUtils.ReadFile(
				OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator + OTSDirManager.UPLOAD_STATE_FILENAME, "UTF-8");
		if (fileContent !=null && !fileContent.equals("")) {
		    String[] uploadpair = fileContent.split(";");
            for(String pair:uploadpair){
                String[] temp = null;
                // Entries without "&" are ignored.
                if (pair.contains("&")) {
                    temp = pair.split("&");
                }
                if (temp != null) {
                    String filePath = temp.length>=1 ? temp[0] : "";
                    appid = temp.length>=2 ? temp[1] : "";
                    if (uploadPath.equals(filePath)) {
                        return appid;
                    }
                }
            }
            return "";
		} else {
			if (uploadWrapper!=null) {
				appid = uploadWrapper.getAppID();
			} 
			return appid;
		}
	}
	
	/**
	 * remove the path&appID entry of the uploaded file from the upload state file
	 * @param uploadPath the upload file path
	 */
	private void removeUploadedFile(String uploadPath){
		String fileContent = FileUtils.ReadFile(
				OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator + OTSDirManager.UPLOAD_STATE_FILENAME, "UTF-8");
		// Content without any ";" is left unchanged. Otherwise every entry except the one matching
		// uploadPath is rebuilt, and entries without "&" are dropped. For example,
		// "a.zip&1;b.zip&2;" with uploadPath "a.zip" becomes "b.zip&2;".
		if (fileContent !=null && fileContent.contains(";")) {
            String[] uploadpair = fileContent.split(";");
            String log = "";
            for(int i=0;i<uploadpair.length;i++){
                String[] temp = null;
                if (uploadpair[i].contains("&")) {
                    temp = uploadpair[i].split("&");
                }
                if (temp != null) {
                    String filePath = temp.length>=1 ? temp[0] : "";
                    String appid = temp.length>=2 ? temp[1] : "";
                    
                    if (uploadPath.equals(filePath)) {
                        continue;
                    } else {
                        log += filePath + "&" + appid + ";";
                    }
                }
            }
            // The state file is deleted and then written again with the rebuilt content.
            FileUtils.delFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator + OTSDirManager.UPLOAD_STATE_FILENAME);
            FileUtils.WriteFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), OTSDirManager.UPLOAD_STATE_FILENAME,
                    log, true);
        } 
	}
	
	public void findFile(){
		findFile(root);
	}
	
	
	/**
	 * Analyze the type of test from the test report.
	 * @param fileName test report name
	 * @return test type
	 */
	public String anlyseDataFileName(String fileName) {
		// The checks run in order and ignore case, so "Monitor_DeviceInfo.zip" gives "deviceinfo".
		// Other names are parsed with the FileAttrsSplit pattern and their SERVICEID is mapped to
		// a test type. The result is "others" when parsing fails.
		String testMode = "others";
		if (fileName.toLowerCase().contains("deviceinfo")) {
			testMode = "deviceinfo";
		} else if (fileName.toLowerCase().contains("monitor")) {
			testMode = "monitor";
		} else {
			Map<String, String> attrs = FileAttrsSplit.fileNameSpilt(FileAttrsSplit.fileNamePattern, fileName,
					FileAttrsSplit.regexName);
			if (attrs != null) {
				String taskid = attrs.get("SERVICEID");
				testMode = TestTypeManager.convertTestID2Type(taskid);
			}
		}
		return testMode;
	}
}
