/*
 * Checks a remote server for a newer app version and offers the download in a dialog. There are
 * two ways to start a check. One is hourly, through a Timer started by startCheck, whose task
 * posts the result through a HandlerWorkingManager. The other is on demand from an Activity,
 * through an AsyncTask with a spinner. Both fetch through getVersionNameFromServer and decide in
 * checkVersion, which compares the version name first and the build number only on a tie. init
 * must set the shared context before any check, because the dialogs and the download intent use
 * it. Showing the update dialog stops the timer, and either of its buttons restarts it.
 */
package com.chinamobile.ots.saga.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测更新工具类(单例)
 */
public class VersionManager {
	
	/**
	 * One hour in milliseconds, used both as the first delay and as the repeat interval, so the
	 * first periodic check runs an hour after startCheck.
	 */
	private static final long PERIOD = 60 * 60 * 1000l;
	/**
	 * Set by init and used by checkVersion, the update dialog and the download intent, so it must
	 * be set before any check reaches those.
	 */
	private Context mContext;
	/**
	 * Null while no periodic check is running; startCheck replaces it and stopCheck cancels it and
	 * clears it.
	 */
	private Timer timer = null;
	/**
	 * Replaced on each periodic run by CheckVersionTask; stopCheck quits it and clears it.
	 */
	private HandlerWorkingManager handlerManager = null;

	private VersionManager() {
	}

	/**
	 * Holder idiom: the JVM builds the single instance once, on the first getInstance call, and
	 * class initialisation makes that thread-safe.
	 */
	private static class VersionManagerContainer {
		private static VersionManager instance = new VersionManager();
	}
	
	public void setHandlerManager(HandlerWorkingManager handlerManager){
		this.handlerManager = handlerManager;
	}
	
	public HandlerWorkingManager getHandlerManager(){
		return handlerManager;
	}
	
	/**
	 * 返回一个VersionManager对象单例。
	 * @return VersionManager对象
	 */
	public static VersionManager getInstance() {
		return VersionManagerContainer.instance;
	}
	
	/**
	 * 获取VersionManager实例，并且获取Context 信息。
	 * @param context
	 * @return
	 */
	public VersionManager init(Context context) {
		// The constructor is private and only the holder creates an instance, so this writes the
		// context into the one shared object and returns it for chaining.
		getInstance().setContext(context);
		return getInstance();
	}
	
	/**
	 * 开始进行与服务器 的通信,获取初自己的版本信息
	 */
	public void startCheck() {
		// Cancelling any old timer first means repeated calls, such as those from the dialog
		// buttons, leave exactly one schedule running.
		if(getInstance().getTimer()!=null){
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		
		getInstance().setTimer(new Timer());
		getInstance().getTimer().schedule(new CheckVersionTask(), PERIOD,PERIOD);
	}

	/**
	 * 结束与服务器的通信
	 */
	public void stopCheck() {
		if(getInstance().getTimer()!=null){
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		// Also quits the manager left by the latest periodic task, so a stopped check does not go
		// on to show its dialog.
		if(getInstance().getHandlerManager()!=null){
			getInstance().getHandlerManager().quite();
			getInstance().setHandlerManager(null);
		}
	}
	
	/**
	 * On-demand check from an Activity. On API 11 and above the task runs on a new cached pool
	 * instead of the default executor, and it falls back to plain execute if that method is
	 * absent. The "execute" argument is never read.
	 */
	public void checkVertsionExtendtion(Activity activity){
        CheckAndGetNewVersionExtendtion cagn = new CheckAndGetNewVersionExtendtion(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				cagn.executeOnExecutor(Executors.newCachedThreadPool(), "execute");
			} catch (NoSuchMethodError e) {
				cagn.execute("execute");
			}
		} else{
			cagn.execute("execute");
		}
    }
	
	
	/**
	 * 从服务器获取最新的版本号
	 * @return
	 */
	private ServiceVersionInfo getVersionNameFromServer() {
		// If the connectivity probe fails, the result keeps isGetserviceVersionInfo false and null
		// strings, which checkVersion treats as no information.
		ServiceVersionInfo info = new ServiceVersionInfo();
		boolean isNetworkConnect2Server = NetworkUtil.isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER,"{}");
		if(isNetworkConnect2Server){
			String response = OTSHttpClientManager.getSyncHttpClient().get(SagaUrl.VersionManagerUrl.VERSION);
			String remoteVersionName = "";
			String remoteVersionUri = "";
			String remoteVersionBuild = "";
			String remoteVersionChangeLog = "";
			try{
				// The response is read as a JSON object with the keys id, URI and build. If any
				// key is missing, the flag stays false, but values read before the failure are
				// still copied below.
				JSONObject resObj = new JSONObject(response);
				remoteVersionName = resObj.getString("id");
				remoteVersionUri = resObj.getString("URI");
				remoteVersionBuild = resObj.getString("build");
				info.isGetserviceVersionInfo = true;
			}catch(JSONException e){
				info.isGetserviceVersionInfo = false;
			}
			
			try{
				// The change log is the text after the first closing brace. For example,
				// {"id":"2.1","URI":"u","build":"7"} Fixes gives "Fixes". If nothing follows,
				// split drops the empty tail, index 1 throws, and the log stays "".
				remoteVersionChangeLog = response.split("\\}")[1].trim();
			}catch(Exception e){
			}
			info.serviceVersionName = remoteVersionName;
			info.serviceVersionUri = remoteVersionUri;
			info.serviceVersionBuild = remoteVersionBuild;
			info.serviceVersionInfo = remoteVersionChangeLog;
		}
		
		return info;
	}

	/**
	 * 从本地获取版本号
	 * @return
	 */
	private String getVersionNameFromLocal() {
		return EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion();
	}
	
	/**
	 * 获取包的版本号
	 * @return
	 */
	private String getRevisionName(){
		// Each "b" becomes "R" so the revision matches the prefix compareBuild adds to the server
		// build; "b12" becomes "R12".
		String otsRevision = EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision();
		if(otsRevision.contains("b")){
		    otsRevision = otsRevision.replace("b", "R");
		}
		return otsRevision;
	}
	
	/**
	 * 检测版本
	 * @param info
	 * @param isShowVersionDialog
	 * @return
	 */
	private boolean checkVersion(ServiceVersionInfo info,boolean isShowVersionDialog){
		// Returns true whenever server data was parsed, whether or not an update is offered. Only
		// false makes the on-demand path show its toast.
		boolean hasVersionInfo = false;
		if(info.isGetserviceVersionInfo){
			boolean allVersionNeedUpdate = true;
			String localVersionName = getVersionNameFromLocal();
			int isNeedUpdate = compareVersion(localVersionName,info.serviceVersionName);
			String revisionName = getRevisionName();
			boolean buildFlag = compareBuild(revisionName, info.serviceVersionBuild);
			// A newer server version means update and an older one means none. On a tie the build
			// decides: local 2.1.0 "b9" against server 2.1.0 build "12" compares R9 with R12, so
			// an update is offered.
			if(isNeedUpdate <=-1){
				allVersionNeedUpdate = false;
			}else if(isNeedUpdate >= 1){
				allVersionNeedUpdate = true;
			}else if(isNeedUpdate == 0){
				if(buildFlag){
					allVersionNeedUpdate = true;
				}else{
					allVersionNeedUpdate = false;
				}
			}else{
				allVersionNeedUpdate = false;
			}
			
			if (allVersionNeedUpdate) {
				HandlerWorkingManager work = new HandlerWorkingManager(
						new OnHandlerWorking() {
							@Override
							public Object handlerWorking(Object[] objs) {
								// The callback unpacks the array in the same order it is built
								// below: download URI, version name, change log, build.
								showUpdateDialog(mContext,
										(String) objs[0],
										(String) objs[1],
										(String) objs[2],
										(String) objs[3]);
								return null;
							}
				});
				Object []obj = {info.serviceVersionUri,info.serviceVersionName,info.serviceVersionInfo,info.serviceVersionBuild};
				work.work(3000l, obj);
			}else{
				if(isShowVersionDialog){
					// Both callers pass true, so a current install always gets the self-closing
					// "latest version" dialog.
					showVersionDialog(getInstance().getContext());
				}
			}
			hasVersionInfo = true;
		}
		
		return hasVersionInfo;
	}
	
	/**
	 * 比较包的版本号本地的和服务器的(R=b)
	 * @param localBuild 1 本地的版本号
	 * @param serviceBuild 2 服务器的版本号
	 * @return true:本地版本号比服务器的低，需要更新版本；false:本地的版本号比服务器高或相等，不需要更新版本
	 */
	private boolean compareBuild(String localBuild,String serviceBuild){
		// A null build becomes "", so a null server build compares as just "R".
		if(localBuild==null){
			localBuild = "";
		}
		if(serviceBuild==null){
			serviceBuild = "";
		}
		
		serviceBuild = "R" + serviceBuild;
		// The server build gets the same "R" prefix the local revision carries. The shorter build
		// number is the smaller one; builds of one length compare character by character. Example:
		// local "R9", server "12" becomes "R12", which is longer, so true. Equal strings give false.
		int result = localBuild.length() != serviceBuild.length() ? localBuild.length() - serviceBuild.length()
				: localBuild.compareTo(serviceBuild);
		return (result != 0 && result <= 0);
	}
	
	/**
	 * 比较版本号本地的和服务器的
	 * @param localVersionName 本地的版本号
	 * @param serviceVersionName 服务器的版本号
	 * @return 1,本地的版本号 < 服务器的版本号；0,本地的版本号 = 服务器的版本号；-1,本地的版本号 > 服务器的版本号；
	 */
	private int compareVersion(String localVersionName,String serviceVersionName){
		// Stays -1, meaning no update, when either name is null or empty.
		int isNeedUpdate = -1;
		//1 ,本地的版本号小
		if(localVersionName != null && !localVersionName.equals("") && serviceVersionName != null && !serviceVersionName.equals("")){
			// Only the local name drops everything after its first "-", so "2.3.1-beta" gives 2,
			// 3, 1. The first two parts of each name must parse as integers.
			String []lva = localVersionName.split("-")[0].split("\\.");
			int bigL = Integer.parseInt(lva[0]);
			int smallL = Integer.parseInt(lva[1]);
			int fixL = 0;
			try {
				// A third part that is missing or not a number counts as 0.
				fixL = Integer.parseInt(lva[2]);
			} catch (RuntimeException e) {
				
			}
			int []localVArray ={bigL,smallL,fixL};
			
			String []sva = serviceVersionName.split("\\.");
			int bigS = Integer.parseInt(sva[0]);
			int smallS = Integer.parseInt(sva[1]);
			int fixS = 0;
			try {
				fixS = Integer.parseInt(sva[2]);
			} catch (RuntimeException e) {
				
			}
			int []serviceVArray ={bigS,smallS,fixS};
			
			// Compares major, then minor, then patch. Local 2.3.1 against server 2.4 stops at 3 <
			// 4 and returns 1.
			if(localVArray[0] < serviceVArray[0]){
				isNeedUpdate = 1;
			}else if(localVArray[0] == serviceVArray[0]){
				if(localVArray[1] < serviceVArray[1]){
					isNeedUpdate = 1;
				}else if(localVArray[1] == serviceVArray[1]){
					if(localVArray[2] < serviceVArray[2]){
						isNeedUpdate = 1;
					}else if(localVArray[2] == serviceVArray[2]){
						isNeedUpdate = 0;
					}else{
						isNeedUpdate = -1;
					}
				}else{
					isNeedUpdate = -1;
				}
			}else{
				isNeedUpdate = -1;
			}
		}
		
		return isNeedUpdate;
	}

	/**
	 * 弹出更新的对话框
	 * @param context
	 * @param updateDownPath 新版本下载地址
	 * @param versionID 新版本标识
	 * @param versionInfo
	 * @param buildInfo
	 * @return
	 */
	private AlertDialog showUpdateDialog(final Context context,final String updateDownPath,
			final String versionID, String versionInfo,String buildInfo) {
		String result;
		// A name such as "2.1.0.apk" is shown as "2.1.0".
		if(!versionID.contains(".apk")){
			result = versionID;
		}else{
			result = versionID.split(".apk")[0]
				.trim();
		}
		String biStr = "";
		// Build "1" adds no suffix; any other build is shown as "R" plus its value, so "12" shows
		// as "R12" after the version name.
		if("1".equals(buildInfo)){
			biStr = "";
		}else{
			biStr = "R" + buildInfo;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context)
				.setTitle(
						context.getString(R.string.found_the_new_version) + " " + result
								+ biStr + ", " + "\n"
								+ context.getString(R.string.upgrade_notes) + ":")
				.setItems(new String[] {versionInfo}, null);

				builder.setIcon(android.R.drawable.ic_menu_info_details);
				builder.setCancelable(true);
				builder.setPositiveButton(context.getString(R.string.upgrade),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(updateDownPath);
									intent.setData(content_url);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Uses the shared context, not the parameter.
									// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
									// viewer for the download URI.
									mContext.startActivity(intent);	
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 继续开始计时
								startCheck();
							}
						});
				builder.setNegativeButton(context.getString(R.string.not_to_upgrade),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 继续开始计时
								startCheck();
							}
						});

		final AlertDialog dia = builder.create();
		// A system-alert window lets the dialog appear without an Activity window, as on the timer
		// path.
		dia.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dia.show();
		
		// 停止计时
		stopCheck();
		return dia;
	}
	
	private void setContext(Context context){
		mContext = context;
	}
	
	private Context getContext(){
		return mContext;
	}
	
	private Timer getTimer(){
		return timer;
	}
	
	private void setTimer(Timer timer){
		this.timer = timer;
	}

	/**
	 * 弹出当前版本的对话框
	 */
	private AlertDialog showVersionDialog(final Context context) {
		String mVersionCurrent = getVersionNameFromLocal();
		String revisionCode = getRevisionName();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context)
				.setTitle(context.getString(R.string.version_check))
				.setItems(
						new String[] {context.getString(R.string.you_are_using_the_latest_version)
										+ "\n"
										+ context.getString(R.string.current_version) + "："
										+ mVersionCurrent + " " + revisionCode }, null);

		builder.setIcon(android.R.drawable.ic_menu_info_details);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The handler binds to the looper of the calling thread, and it dismisses the dialog only
		// on message 0.
		final Handler handler = new Handler() { 
            @Override 
            public void handleMessage(Message msg) { 
            	super.handleMessage(msg);
            	if(msg.what == 0){
            		dialog.dismiss();
            	}
            } 
        }; 
		final Thread thread = new Thread() {
			@Override
			public void run() {
				// Sends 3, 2, 1 and then 0, one second apart, so the dialog closes after about
				// four seconds.
				for (int count = 3; count >= 0; count--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					handler.sendEmptyMessage(count);
				}
			}
		}; 
		thread.start();
		return dialog;
	}
	
	private class CheckVersionTask extends TimerTask {  
        public void run() {  
            // Runs on the Timer thread, so the network fetch happens there. The decision and
            // dialogs are then handed to a HandlerWorkingManager kept in the shared field so
            // stopCheck can quit it.
            ServiceVersionInfo info = getVersionNameFromServer();
            handlerManager = new HandlerWorkingManager(new OnHandlerWorking() {
				@Override
				public Object handlerWorking(Object[] objs) {
					checkVersion(info, true);
					return true;
				}
			});
            handlerManager.work(-1l, false, null);
        }  
    }
	
	/**
	 * 返回服务器端版本信息
	 */
	public class ServiceVersionInfo{
		/**
		 * True only when all three JSON keys were read.
		 */
		boolean isGetserviceVersionInfo;
		/** 版本号 **/
		String serviceVersionName;
		/** 下载地址 **/
		String serviceVersionUri;
		/** 版本构建号 **/
		String serviceVersionBuild;
		/** 版本描述 **/
		String serviceVersionInfo;
	}
	
	/**
	 * 检测版本号的网络请求：开启异步任务
	 */
	private class CheckAndGetNewVersionExtendtion extends AsyncTask<String, ServiceVersionInfo, String> {
	    /**
	     * The Activity hosts the spinner and the toast. The update dialog itself still uses the
	     * context set by init.
	     */
	    private Activity context = null;
		private ProgressDialog progressDialog = null;
		
		CheckAndGetNewVersionExtendtion(Activity context) {
			this.context = context;
			this.progressDialog = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle(context.getString(R.string.now_checking_version));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The fetch runs off the UI thread. publishProgress carries the result to
			// onProgressUpdate on the UI thread, and the task's own return value is unused.
			ServiceVersionInfo svi = getVersionNameFromServer();
			publishProgress(svi);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(ServiceVersionInfo... values) {
			super.onProgressUpdate(values);
			// A false result means no server data was parsed, so the user is asked to turn on
			// mobile data.
			ServiceVersionInfo svi = values[0];
			progressDialog.dismiss();
			boolean flag = checkVersion(svi,true);
			if(!flag){
				ToastUtil.getInstance(context).showToast(context.getString(R.string.please_open_data_traffic), Toast.LENGTH_SHORT);
			}
		}
	}
}
