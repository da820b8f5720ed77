/*
 * Holds a single shared instance that coordinates report uploads. init stores the context and app
 * ID and creates a status Handler. The uploadResult overloads and uploadManualReports zip the
 * given reports and upload them through an UploadFilewrapper. The start and stop methods control
 * the background FileSearching and FileSearchingWav scanner threads. Upload outcomes arrive as
 * Messages at ReceiveReportUploadStatusHandler, which passes WAV results to the registered
 * listener and report results to an optional UI handler. Uploaded bytes are also counted, split
 * into mobile and Wi-Fi. init must be called before uploads, because the context and the status
 * handler are set there.
 */
package com.chinamobile.ots.saga.report.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.saga.report.lookup.FileSearching;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.saga.report.uploadwav.FileSearchingWav;
import com.chinamobile.ots.saga.report.uploadwav.IUploadWavListener;
import com.chinamobile.ots.saga.report.uploadwav.UploadWavFilewrapper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class UploadReportManager {
    
    private Context context = null;
    private ReceiveReportUploadStatusHandler receiveReportUploadStatusHandler = null;
    private IUploadWavListener onUploadWavListener = null;
    private HandlerWorkingManager receiveReportWorker = null;
	private static UploadReportManager instance = null;
	/**
	 * These two flags keep each scanner thread from being started twice until
	 * stopTestReportUploadThread resets them.
	 */
	private boolean isStartUpload = false;
	private boolean isStartUploadWAV = false;
	private FileSearching fileSearching;
	private FileSearchingWav fileSearchingWav;
	private boolean isInit = false;
	/**
	 * Uploaded byte totals, cleared by close.
	 */
	private long uploadReportMobileTraffic = 0l;
	private long uploadReportWifiTraffic = 0l;
	private String appID = "";
	
	
	public long getUploadReportMobileTraffic() {
        return uploadReportMobileTraffic;
    }

    public long getUploadReportWifiTraffic() {
        return uploadReportWifiTraffic;
    }
    
    /**
     * Synchronized because FileSearching calls it from its own thread. Bytes are counted under the
     * network connected at the time of the call, mobile first. For example, 2048 bytes sent over
     * Wi-Fi raise only the Wi-Fi total, and with no connection nothing is counted.
     */
    public synchronized void addUploadReportTraffic(long size){
        if (NetworkUtil.isMobileConnected(context)) {
            uploadReportMobileTraffic += size;
        } else if(NetworkUtil.isWifiConnected(context)){
            uploadReportWifiTraffic += size;
        }
    }

    /**
     * Created lazily; synchronized so that threads calling at the same moment share one instance.
     */
    public static synchronized UploadReportManager getInstance(){
		if (instance ==null) {
			instance = new UploadReportManager();
		}
		return instance;
	}
	
    private UploadReportManager(){
	}
    
    /**
     * The context is replaced on every call. The app ID and status handler are set only on the
     * first call after construction or close. The method returns the static instance.
     */
    public UploadReportManager init( Context context,String appID){
        this.context = context;
        if (!isInit) {
            this.appID = appID;
            this.receiveReportUploadStatusHandler = initReceiveReportUploadStatusHandler();
            isStartUpload = false;
            isStartUploadWAV = false;
            isInit = true;
        } 
        return instance;
    }
    
    /**
     * Clears the state and the singleton, so the next getInstance builds a new manager. Scanner
     * threads are stopped only by stopTestReportUploadThread.
     */
    public void close(){
        isInit = false;
        context = null;
        receiveReportUploadStatusHandler = null;
        uploadReportMobileTraffic = 0l;
        uploadReportWifiTraffic = 0l;
        instance = null;
    }
    
    /**
     * Null and empty paths are dropped. The rest are zipped into the manual-report zip folder and
     * uploaded in a new thread, with test type "manualtask", an empty app ID and any network
     * allowed.
     */
    public void uploadManualReports(boolean isDeleteScrFile,String... reports){
        String report_manual_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MANUAL_REPORT_ZIP_DIR + File.separator;
        boolean isUploadReportAuto = true;
        if (isUploadReportAuto){
            List<String> reportPaths = new ArrayList<String>();
            for(String report:reports){
                if (report!=null&&!report.equals("")) {
                    reportPaths.add(report);
                }
            }
            boolean isUploadAnyNetwork = true;
            uploadResult("","manualtask", reportPaths,report_manual_path, true, isUploadAnyNetwork,isDeleteScrFile);
        }
    }
    
    
    /**
     * Wraps the single path in a list and delegates to the list overload.
     */
    public void uploadResult(String appID, String testType, String reportOutputFilePath, String reportZipFileDir,
            boolean isUploadInNewThread, boolean isUploadAnyNW,Handler receiveHandler,boolean isDeleteScrFile) {
        List<String> reportOutputFilePaths = new ArrayList<String>();
        reportOutputFilePaths.add(reportOutputFilePath);
        uploadResult(appID, testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, isUploadAnyNW,receiveHandler,isDeleteScrFile);
    }
    
    public void uploadResult(String appID, String testType, List<String> reportOutputFilePaths, String reportZipFileDir,
            boolean isUploadInNewThread, boolean isUploadAnyNW,Handler receiveHandler,boolean isDeleteScrFile) {
        // Before the upload, the shared status handler is pointed at receiveHandler. Because that
        // handler is shared, messages from earlier uploads still in progress also reach the new
        // receiveHandler.
        upload(appID, testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, receiveReportUploadStatusHandler == null? null :  receiveReportUploadStatusHandler.init(receiveHandler), isDeleteScrFile);
    }
	
    public void uploadResult(String appID,String testType,
            String reportOutputFilePath,String reportZipFileDir,
            boolean isUploadInNewThread,boolean isUploadAnyNW,boolean isDeleteScrFile) {
        List<String> reportOutputFilePaths = new ArrayList<String>();
        reportOutputFilePaths.add(reportOutputFilePath);
        // Unlike the Handler overloads, this leaves the status handler's current UI handler
        // unchanged.
        uploadResult(appID, testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, isUploadAnyNW, isDeleteScrFile);
    }
    
    public void uploadResult(String appID,String testType,
            List<String> reportOutputFilePaths,String reportZipFileDir,
            boolean isUploadInNewThread,boolean isUploadAnyNW,boolean isDeleteScrFile) {
        upload(appID, testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, receiveReportUploadStatusHandler, isDeleteScrFile);
    }
    
	/**
	 * The handler is created inside the worker callback, and the field is read after work returns.
	 * init also assigns the returned value to the same field.
	 */
	private synchronized ReceiveReportUploadStatusHandler initReceiveReportUploadStatusHandler(){
	    receiveReportWorker = new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] objs) {
                receiveReportUploadStatusHandler = new ReceiveReportUploadStatusHandler();
                return true;
            }
        });
	    receiveReportWorker.work(-1, false, null);
	    return receiveReportUploadStatusHandler;
	}
	
	
	/**
	 * Synchronized so that zipping and upload setup do not overlap between callers. Each path is
	 * zipped into reportZipFileDir, and its source is optionally deleted after zipping. All the
	 * zips then go out in one wrapper call with a lowercase test type.
	 */
	private synchronized void upload(String appid,
            String testType,List<String> reportOutputFilePaths,
            String reportZipFileDir,boolean isUploadInNewThread,Handler receiveHandler,boolean isDeleteSrcFile) {
	    List<String> reportOutputFilePath_zip = new ArrayList<String>();
	    for (String reportOutputFilePath : reportOutputFilePaths) {
	        String logFilePath = ZipUtil.doZipFile(reportOutputFilePath, reportZipFileDir);
	        reportOutputFilePath_zip.add(logFilePath);
	        if (isDeleteSrcFile) {
	            File file = new File(reportOutputFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
		
		String[] uploadFilePaths = reportOutputFilePath_zip.toArray(new String[reportOutputFilePath_zip.size()]);
		if (uploadFilePaths!=null&&!uploadFilePaths.equals("")&&uploadFilePaths.length!=0) {
			UploadFilewrapper uploadWrapper = new UploadFilewrapper(
			        appid,
					testType.toLowerCase(), 
					"Mobile",
					DeviceInfoUtil.getDeviceModel(), 
					"MAC_Adr",
					DeviceInfoUtil.getIMEI(context), 
					SagaUrl.REPORT_UPLOAD_IP, 
					SagaUrl.REPORT_UPLOAD_PORT,
					uploadFilePaths,
					receiveHandler);
			uploadWrapper.uploadFile(appid,isUploadInNewThread);
		}
	}
	
	/**
	 * The scanner's wrapper starts with test type "other". FileSearching sets the test mode again
	 * for each file before uploading it.
	 */
	public void startTestReportUploadThread(){
		if (!isStartUpload) {
			isStartUpload = true;
			UploadFilewrapper uploadWrapper = new UploadFilewrapper(appID,
					"other", 
					"Mobile", 
					DeviceInfoUtil.getDeviceModel(),
					"MAC_Adr", 
					DeviceInfoUtil.getIMEI(context), 
					SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT);
			fileSearching = new FileSearching(uploadWrapper,context);
			fileSearching.start();
		}
		
	}
	/**
	 * The app's version name is hashed with MD5. If that throws NoSuchAlgorithmException, md5Str
	 * stays "" and the WAV thread still starts.
	 */
	public void startTestReportUploadWavThread(){
		if (!isStartUploadWAV) {
			isStartUploadWAV = true;
			// md5 of the app version name
			String md5Str = "";
			try {
				md5Str = MD5Builder.getMD5(ComponentUtil.getSelfVersionName(context));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			UploadWavFilewrapper uploadWrapper = new UploadWavFilewrapper(context,
					"Mobile",
					DeviceInfoUtil.getDeviceModel(),
					DeviceInfoUtil.getIMEI(context),
					SagaUrl.REPORT_UPLOAD_IP,
					SagaUrl.REPORT_UPLOAD_PORT, md5Str,receiveReportUploadStatusHandler);
			fileSearchingWav = new FileSearchingWav(context,uploadWrapper);
			fileSearchingWav.start();
		}
	}
	
	public void setOnUploadWavListener(IUploadWavListener onUploadWavListener) {
        this.onUploadWavListener = onUploadWavListener;
    }

	/**
	 * Resets both start flags so the threads can be started again, asks each scanner to stop, and
	 * shuts down the worker that created the status handler.
	 */
	public void stopTestReportUploadThread(){
		isStartUpload = false;
		isStartUploadWAV = false;
		if (fileSearching!=null) {
			fileSearching.stopThread();
		}
		if (fileSearchingWav!=null) {
			fileSearchingWav.stopThread();
		}
		if (receiveReportWorker!=null) {
		    receiveReportWorker.quite();
		}
	}
	
	/**
	 * Receives upload status Messages and routes them by the flags in their data Bundle.
	 */
	class ReceiveReportUploadStatusHandler extends Handler{
	    
	    private Handler uiHandler = null;
	    
	    public ReceiveReportUploadStatusHandler(){
	        uiHandler = null;
	    }
	    
	    public ReceiveReportUploadStatusHandler(Handler uiHandler) {
	        this.uiHandler = uiHandler;
        }
	    
	    public ReceiveReportUploadStatusHandler init(Handler uiHandler){
	        this.uiHandler = uiHandler;
	        return this;
	    }
	    
		/**
		 * The result is passed on only when a UI handler is set, as a new Message whose Bundle
		 * holds "isUpload" and "uploadFiles".
		 */
		private void uploadMsgHandler(Object isUploadOject,String[] uploadFiles){
			if (isUploadOject!=null){
				String filesName = "";
				for(String str:uploadFiles){
					if (str!=null&&!str.equals("")) {
						File file = new File(str);
						filesName += file.getName() + ",";
					}
				}
				if (uiHandler!=null) {
				    Message msg = Message.obtain();
				    Bundle bundle = new Bundle();
				    bundle.putBoolean("isUpload", (Boolean) isUploadOject);
				    bundle.putStringArray("uploadFiles", uploadFiles);
				    msg.setData(bundle);
				    uiHandler.sendMessage(msg);
                }
				
			}
			
		}
		
		@Override
		public void handleMessage(Message msg) {
		    // Missing keys read as false, so a Message with no "isUploadWav" is treated as a
		    // report result.
		    boolean isUploadWav = msg.getData().getBoolean("isUploadWav",false);
		    boolean isUploadSuccess = msg.getData().getBoolean("isUpload",false);
		    String[] result = null;
		    if (isUploadWav) {
		        String uploadWavFilePath = msg.getData().getString("uploadWavFile");
		        String id = msg.getData().getString("uploadWavId");
		        // The listener gets the WAV file path and its ID, in that order.
		        result = new String[]{uploadWavFilePath,id};
		        if(onUploadWavListener!=null){
		            onUploadWavListener.onUploadFinish(isUploadSuccess,result);
		        }
            } else {
                result = msg.getData().getStringArray("uploadFiles");
                uploadMsgHandler(isUploadSuccess,result);
            }
			
			super.handleMessage(msg);
		}
		
	}
}
