/*
 * Runs network-quality checks through the OTS library and reports the results to one registered
 * OTSTestListener. Network and device info are built straight into text and returned at once.
 * Download, web-scan and upload tests take a longer path: bundled case archives are copied from
 * assets to storage, and a progress dialog is shown. The auto engine is then started with this
 * object as its observer, and its callbacks are parsed into label/value records. Those records are
 * posted to a Handler that draws them on the dialog. The object is a lazily created singleton
 * whose library setup runs once until close(); callers set the listener, call startTest, and later
 * release or close.
 */
package com.cmcc.datiba.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.OTSLibraryInit;
import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.synccases.SyncCaseGetListener;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.DecimalFormatUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.ScreenUtil;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the engine's execution observer and the case-sync listener, and handles the dialog's
 * close button.
 */
public class OTSHelper implements AutoEngineExecutionObserver, ISyncCaseListener,
		SyncCaseGetListener, View.OnClickListener {

	private static final String TAG = OTSHelper.class.getSimpleName();

	/**
	 * The application's package name, used as the sub-folder name under the sync-case directory.
	 */
	private final static String APPID = DaTiBaApplication.getInstance().getPackageName();
	/**
	 * Set once the library has been initialised by the constructor and cleared by close(), so the
	 * library is initialised at most once between closes.
	 */
	public static boolean isInitialized = false;

	/**
	 * Created by the first getInstance call and dropped by close().
	 */
	private static OTSHelper mInstance;
	/**
	 * Fed to changeState, which acts only on the synchronizing, testing and canceling values.
	 */
	private State mState;
	private Context mContext;
	/**
	 * Timer and task that post REFRESH_NETWORK every 10 s while an engine test runs. release()
	 * cancels them.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Target of all notify* calls. release() clears it, and so does startTest when it is called
	 * while a test is still running.
	 */
	private OTSTestListener mListener;

	public static enum State {
		INITIALIZED, 
		USE_CASE_SYNCHRONIZING,
		USE_CASE_SYNCHRONIZED, 
		USE_CASE_TESTING,
		USE_CASE_CANCELING;
	};

	/**
	 * Codes accepted by startTest and dispatched in checkTestCode. Any other non-zero code is
	 * reported as a failure.
	 */
	public static final int TEST_TYPE_NET_INFO = 4291;
	public static final int TEST_TYPE_DOWNLOAD_FILE = 4231;
	public static final int TEST_TYPE_WEB_SCAN = 4991;
	public static final int TEST_TYPE_DEVICE_INFO = 4921;
	public static final int TEST_TYPE_UPLOAD_FILE = 6431;

	/**
	 * Case archive names, looked up in assets and copied under OTS_USECASE_DIR with the same name.
	 */
	private final static String USECASE_NAME_IN_ASSETS_UPLOAD_FILE = "OSQ.V1.0-03001.8002" + ".zip";
	private final static String USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE = "OSQ.V1.0-03001.1872" + ".zip";
	private final static String USECASE_NAME_IN_ASSETS_WEB_SCAN = "OSQ.V2.0-02001.F8020" + ".zip";
	/**
	 * Directory that holds the copied archives. getFileList lists it after a case sync.
	 */
	private static final String OTS_USECASE_DIR = DTBConstants.BASE_STORAGE_DIRECTORY
			+ "/ots/2.0.0/plan/casefile/buildin" + File.separator;

	/**
	 * Opened in a browser by the dialog's openweb button.
	 */
	private static final String URL_OPEN_SYSTEM_TESTING = "http://203.0.113.10/ots_rel.html";

    private Dialog mDialog;
	private ProgressBar mProgressBar;
	private TextView textProgress;
	private TextView networkText;
	private TextView leftOne, leftTwo, rightOne, rightTwo, exampleValue, leftOneValue, leftTwoValue, rightOneValue, rightTwoValue;
	private LinearLayout layoutProgress;
	/**
	 * Absolute paths of the archives handed to the engine. Its size sets the number of progress
	 * segments and each case's share of the overall percentage.
	 */
	private ArrayList<String> mExecuteList;

	private String progressValue;
	private TextView textExampleName;
	/**
	 * Fields of the result line being parsed, split on '$'.
	 */
	private String[] strSplit = null;
	/**
	 * First dot-separated part of the executing case id. It selects the parse layout in
	 * switchTextView and decides whether the per-second duration timer runs.
	 */
	private String mTestType;
	/**
	 * Result lines from the latest progress callback that were not in the previous one.
	 */
	private List<String> mListTemp;
	/**
	 * False from doTest until onCaseFinish. While false, startTest refuses new tests and release
	 * stops the engine.
	 */
	private boolean isTestFinished = true;
	/**
	 * Label/value entries being built for one record. It is emptied after each record is posted.
	 */
	private List<String> mListTextView;

	private AutoEngineManager mEngineController;
	/**
	 * Index of the executing case, taken from onSingleCaseProgress. It picks the progress segment
	 * to colour and offsets the overall percentage.
	 */
	private int caseIndex = 0;

	/**
	 * Seconds elapsed since startTimeHttp. It is incremented on the timer thread and reset to 0 by
	 * closeTimeHttp.
	 */
	private int timeHttp = 0;
	private Timer mTimerHttp;
	private TimerTask timerTaskHttp;
	private final int SYNCTOAST = 1;
	private final int REFRESH_VALUE = 2;
	private final int REFRESH_NAME = 3;
	private final int REFRESH_NETWORK = 4;
	private final int REFRESH_HTTP = 5;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the singleton. Engine
	 * callbacks and timers run off that thread and reach the dialog views only through these
	 * messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SYNCTOAST) {
				if (msg.obj != null) {
					Toast.makeText(mContext, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == REFRESH_VALUE) {
				// msg.obj is a copy of one record's entries, taken when it was posted.
				List<String> record = (List<String>) msg.obj;
				updateTextView(record);
				// A ninth entry is a status string. Records in the 04002 and 01001 layouts hold
				// exactly eight entries, so they never touch the progress bar.
				if (record.size() > 8) {
					if(mDialog.isShowing()){
						// A status without '%' counts as failure: the current segment is filled
						// and a failure toast is shown.
						if ( record.get(8).contains("%")) {
							// When the last case reports 100, the bar is set straight to 100
							// instead of computing it.
							if (record.get(8).contains("100") && caseIndex == mExecuteList.size()-1) {
								textProgress.setText("100%");
								mProgressBar.setProgress(100);
							} else {
								// The text before "(" is this case's own percentage, for example
								// "100.0" from "100.0(%)". getProgress scales it to the whole run.
								progressValue = getProgress(record.get(8).substring(
										0,record.get(8).indexOf("(")));
								textProgress.setText(progressValue + "%");
								// The bar takes the integer part before the first '.', so the
								// formatted progress string must contain a dot.
								mProgressBar.setProgress(Integer
										.parseInt(progressValue.substring(
												0, progressValue
														.indexOf("."))));
							}
							// A status containing 100 marks the current case's segment and
							// separator as done.
							if (record.get(8).contains("100")) {
								((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(0).setBackgroundResource(R.color.blue);
								((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(1).setBackgroundResource(R.color.blue);
							}
						} else {
							((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(0).setBackgroundResource(R.color.blue);
							((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(1).setBackgroundResource(R.color.blue);
							Toast.makeText(mContext, R.string.ots_test_failed, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if (msg.what == REFRESH_NAME) {
				// This text is the sentinel that onSingleCasePreStart posts. It triggers a reset
				// of the displayed values instead of being shown as the case name.
				if(msg.obj.toString().equals("正在获取...")){
					initExecute(mContext);
				} else {
		            textExampleName.setText(msg.obj.toString());
				}
			} else if (msg.what == REFRESH_NETWORK) {
				if (mDialog.isShowing()) {
					networkText.setText(NetworkUtil.getCurrentNetwork(mContext));
				}
			} else if (msg.what == REFRESH_HTTP) {
				// Only for type 03001 does the top-left cell show the elapsed seconds.
				// updateTextView leaves that cell alone for this type.
				if (mTestType.equals("03001")) {
					leftOne.setText(R.string.ots_test_duration);
					leftOneValue.setText(msg.obj + "s");
				}
			}
		}
	};

	/**
	 * Private, so instances come only from getInstance. The first construction after a close()
	 * initialises the OTS library and EnvironmentInfo.
	 */
	private OTSHelper(Context ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException(
					"OTSHelper constructor, param context is null!");
		}
		mContext = ctx;
		if (!isInitialized) {
			OTSLibraryInit.getInstance().init(ctx, null);
			EnvironmentInfo.getInstance();
			isInitialized = true;
		}
		mExecuteList = new ArrayList<String>();
		mListTemp = new ArrayList<String>();
		mListTextView = new ArrayList<String>();
	}
	
	
	public void setOTSListener(OTSTestListener listener) {
		mListener = listener;
	}

	/**
	 * The context of the first call is kept. Later calls ignore ctx, although startTest swaps
	 * mContext for the caller's context.
	 */
	public static OTSHelper getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new OTSHelper(ctx);
		return mInstance;
	}
	
    /**
     * Back and outside touches are disabled, so the dialog closes only through dismissDialog.
     */
    private void initDialog(View view) {
        mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
	}

	/**
	 * Builds a new dialog for each engine test and binds every view the handler and updateTextView
	 * write to. This must run before initExecute or showDialog touch mDialog or the text views.
	 * The progress bar is sized to 4/5 of the screen width.
	 */
	private void initViews(Context context) {
        View mViewContent = LayoutInflater.from(mContext).inflate(R.layout.ots_show_result, null);
        initDialog(mViewContent);
		leftOne = (TextView) mViewContent.findViewById(R.id.leftone);
		leftOneValue = (TextView) mViewContent.findViewById(R.id.leftonevalue);
		leftTwo = (TextView) mViewContent.findViewById(R.id.lefttwo);
		leftTwoValue = (TextView) mViewContent.findViewById(R.id.lefttwovalue);
		rightOne = (TextView) mViewContent.findViewById(R.id.rightone);
		rightOneValue = (TextView) mViewContent.findViewById(R.id.rightonevalue);
		rightTwo = (TextView) mViewContent.findViewById(R.id.righttwo);
		rightTwoValue = (TextView) mViewContent.findViewById(R.id.righttwovalue);
		exampleValue = (TextView) mViewContent.findViewById(R.id.examplevalue);
		layoutProgress = (LinearLayout) mViewContent.findViewById(R.id.layoutProgress);
		mProgressBar = (ProgressBar) mViewContent.findViewById(R.id.progressbar_updown);
		ViewGroup.LayoutParams params = mProgressBar.getLayoutParams();
		params.width = ScreenUtil.getScreenWidth(mContext) * 4 / 5;
		mProgressBar.setLayoutParams(params);
		textExampleName = (TextView) mViewContent.findViewById(R.id.examplename);
		mViewContent.findViewById(R.id.logo_remove).setOnClickListener(this);
		textProgress = (TextView) mViewContent.findViewById(R.id.progressbar_text);
		networkText = (TextView) mViewContent.findViewById(R.id.network_text);
		mViewContent.findViewById(R.id.openweb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(URL_OPEN_SYSTEM_TESTING);
				intent.setData(content_url);
				mContext.startActivity(intent);
            }
        });
	}

	/**
	 * A zero code is ignored. If a test is still running, the listener set at that moment gets the
	 * waiting message and is then cleared, so a later setOTSListener is needed before the next
	 * call.
	 */
	public void startTest(Context ctx, int testCode) {
		if (testCode != 0) {
			if(!isTestFinished){
				notifyTestFailed(ctx.getString(R.string.ots_test_waiting_for_test_finish));
				mListener = null;
			}else{
				mContext = ctx;
				checkTestCode(testCode);
			}
		}
	}

	/**
	 * Engine tests run in a fixed order: views are built, values are reset, archives are copied,
	 * the path list is filled, and then changeState(USE_CASE_TESTING) notifies the listener and
	 * calls doTest.
	 */
	private void checkTestCode(int testCode) {
		switch (testCode) {
		case TEST_TYPE_NET_INFO:
			doGetNetInfo();
			break;
		case TEST_TYPE_DOWNLOAD_FILE:
		case TEST_TYPE_WEB_SCAN:
		case TEST_TYPE_UPLOAD_FILE:
			initViews(mContext);
			initExecute(mContext);
			getUseCaseFromAssets(mContext);
			initExecuteList(testCode);
			mState = State.USE_CASE_TESTING;
			changeState(mState);
			break;
		case TEST_TYPE_DEVICE_INFO:
			doGetDeviceInfo();
			break;
		default:
			notifyTestFailed("未知的测试");
			break;
		}
	}

	/**
	 * Runs synchronously on the caller's thread and returns the operator plus the cellular details
	 * through notifyTestSuccess.
	 */
	private void doGetNetInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("运营商 : ").append(SIMUtil.getOperatorInfo(mContext)).append("\n");
		sb.append(getNetworkInfo());
		LogTracer.printLogLevelDebug(TAG, "NetworkInfo = " + sb.toString());
		notifyTestSuccess(sb.toString());
	}

	private void doGetDeviceInfo() {
		DeviceBean bean = EnvironmentInfo.getInstance().getDeviceInfo();
		if (bean != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("厂商 : ").append(bean.getMfr()).append("\n");
			sb.append("机器型号 : ").append(bean.getModel()).append("\n");
			sb.append("系统版本 : ").append(bean.getOsVer());
			LogTracer.printLogLevelDebug(TAG, "DeviceInfo = " + sb.toString());
			notifyTestSuccess(sb.toString());
		} else {
			notifyTestFailed("无法获取设备信息");
		}
	}

	/**
	 * With dual standby, slot 1 is filled from LTE, else 3G, else 2G. Slot 2 is filled from 3G or
	 * 2G only when LTE holds slot 1. Any field not set stays "--", and SINR comes only from LTE.
	 * If EnvironmentInfo has no network info, a fixed message is returned instead.
	 */
	private String getNetworkInfo() {
		String s = "";
		NetworkStandbyUtil.NetworkInfo net = EnvironmentInfo.getInstance().getNetworkInfo();
		if (net == null) {
			s = "无法获取移动网络信息";
		} else {
			NetworkStandbyUtil.LTENetworkInfo letNetworkInfo = net.letNetworkInfo;
			NetworkStandbyUtil.GSMNetworkInfo g3NetworkInfo = net.g3NetworkInfo;
			NetworkStandbyUtil.GSMNetworkInfo gsmNetworkInfo = net.gsmNetworkInfo;

			boolean isStandBy2G = net.isStandBy2G();
			boolean isStandBy3G = net.isStandBy3G();
			boolean isStandBy4G = net.isStandByLTE();

			String net1Type = "--";
			String net1Cell = "--";
			String net1Signal = "--";
			String net2Type = "--";
			String net2Cell = "--";
			String net2Signal = "--";
			String net1Sinr = "--";
			String net2Sinr = "--";

			if (net.isDualStandby()) {
				if (isStandBy4G) {
					net1Cell = letNetworkInfo.tac + "/" + letNetworkInfo.pci;
					net1Type = letNetworkInfo.networkType;
					net1Signal = letNetworkInfo.signal;
					net1Sinr = letNetworkInfo.sinr;

					if (isStandBy3G) {
						net2Cell = g3NetworkInfo.lac + "/" + g3NetworkInfo.cid;
						net2Type = g3NetworkInfo.networkType;
						net2Signal = g3NetworkInfo.signal;
						net2Sinr = "--";
					} else if (isStandBy2G) {
						net2Cell = gsmNetworkInfo.lac + "/" + gsmNetworkInfo.cid;
						net2Type = gsmNetworkInfo.networkType;
						net2Signal = gsmNetworkInfo.signal;
						net2Sinr = "--";
					}
				} else {
					if (isStandBy3G) {
						net1Cell = g3NetworkInfo.lac + "/" + g3NetworkInfo.cid;
						net1Type = g3NetworkInfo.networkType;
						net1Signal = g3NetworkInfo.signal;
						net1Sinr = "--";

					} else if (isStandBy2G) {
						net1Cell = gsmNetworkInfo.lac + "/" + gsmNetworkInfo.cid;
						net1Type = gsmNetworkInfo.networkType;
						net1Signal = gsmNetworkInfo.signal;
						net1Sinr = "--";
					}
					net2Cell = "--";
					net2Type = "--";
					net2Signal = "--";
					net2Sinr = "--";
				}
				StringBuffer sb = new StringBuffer();
				sb.append("网络(1) ").append("网络类型 : ").append(net1Type).append("\n");
				sb.append("手机信号 : ").append(net1Signal).append("\n");
				sb.append("小区信息 : ").append(net1Cell).append("\n");
				sb.append("SINR : ").append(net1Sinr).append("\n");
				sb.append("网络(2) ").append("网络类型 : ").append(net2Type).append("\n");
				sb.append("手机信号 : ").append(net2Signal).append("\n");
				sb.append("小区信息 : ").append(net2Cell).append("\n");
				sb.append("SINR : ").append(net2Sinr);
				s = sb.toString();
			} else {
				if (isStandBy4G) {
					net1Cell = letNetworkInfo.tac + "/" + letNetworkInfo.pci;
					net1Type = letNetworkInfo.networkType;
					net1Signal = letNetworkInfo.signal;
					net1Sinr = letNetworkInfo.sinr;
				} else if (isStandBy3G) {
					net1Cell = g3NetworkInfo.lac + "/" + g3NetworkInfo.cid;
					net1Type = g3NetworkInfo.networkType;
					net1Signal = g3NetworkInfo.signal;
					net1Sinr = "--";
				} else if (isStandBy2G) {
					net1Cell = gsmNetworkInfo.lac + "/" + gsmNetworkInfo.cid;
					net1Type = gsmNetworkInfo.networkType;
					net1Signal = gsmNetworkInfo.signal;
					net1Sinr = "--";
				}
				StringBuffer sb = new StringBuffer();
				sb.append("网络类型 : ").append(net1Type).append("\n");
				sb.append("手机信号 : ").append(net1Signal).append("\n");
				sb.append("小区信息 : ").append(net1Cell).append("\n");
				sb.append("SINR : ").append(net1Sinr);
				s = sb.toString();
			}

		}
		return s;
	}

	/**
	 * mkdir creates only the last path level, so this folder appears only if its parent exists.
	 * All three archives are copied whatever test was requested.
	 */
	private void getUseCaseFromAssets(Context ctx) {
		File file = new File(DTBConstants.BASE_STORAGE_DIRECTORY + OTSDirManager.OTS_SYNCCASE_DIR
				+ File.separator + APPID + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
		
		copyFileIfNotExist(ctx, USECASE_NAME_IN_ASSETS_WEB_SCAN);
		copyFileIfNotExist(ctx, USECASE_NAME_IN_ASSETS_UPLOAD_FILE);
		copyFileIfNotExist(ctx, USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE);
	}

	/**
	 * An archive already on storage is never overwritten, so a changed asset does not replace an
	 * earlier copy.
	 */
	private void copyFileIfNotExist( Context ctx, String targetFileName) {
        String outFileName = getOutFilePath(targetFileName);
        File file = new File(outFileName);
        if (!file.exists()) {
    		CommonUtils.copyAssetsFileToSD(ctx, targetFileName, outFileName);
        }
	}
	
	private String getOutFilePath( String outFileName) {
		return OTS_USECASE_DIR + outFileName;
	}

	/**
	 * File.listFiles returns null when the directory is missing or cannot be read. onSuccess
	 * treats that as a sync failure.
	 */
	private File[] getFileList() {
		File baseFileList = new File(OTS_USECASE_DIR);
		return baseFileList.listFiles();
	}

	/**
	 * Each engine test code adds exactly one archive path. Any other code leaves the list empty,
	 * and doTest then does nothing.
	 */
	private void initExecuteList(int testCode) {
		mExecuteList.clear();

		switch (testCode) {
		case TEST_TYPE_DOWNLOAD_FILE:
			mExecuteList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE));
			break;
		case TEST_TYPE_WEB_SCAN:
			mExecuteList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_WEB_SCAN));
			break;
		case TEST_TYPE_UPLOAD_FILE:
			mExecuteList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_UPLOAD_FILE));
			break;
		default:
			break;
		}
	}

	/**
	 * The flag is cleared before the engine starts, so a startTest arriving during the run is
	 * refused. An empty list skips the dialog, the engine and the timer.
	 */
	private void doTest() {
		if (mExecuteList.size() > 0) {
            showDialog(layoutProgress, mExecuteList);
			isTestFinished = false;
			doAutoEngine(mExecuteList);
			launchTimer();
		}
	}

	/**
	 * Fires at once and then every 10 s. The handler refreshes the network label only while the
	 * dialog is showing.
	 */
	private void launchTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(REFRESH_NETWORK);
			}
		};
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 10 * 1000);
	}

	/**
	 * Stops the engine only if a test is marked running, then cancels both timers, dismisses the
	 * dialog and drops the listener. The singleton and library stay alive until close().
	 */
	public void release() {
		LogTracer.printLogLevelRelease(TAG, "OTSHelper -> release!");
		if(!isTestFinished){
			stopTest();
		}
		closeTimeHttp();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		dismissDialog();
		mListener = null;
	}

	/**
	 * Any previous timer is closed first, so the counter restarts at 0. One tick per second sends
	 * the current count and then increments it.
	 */
	private void startTimeHttp() {
		closeTimeHttp();
		mTimerHttp = new Timer();
		timerTaskHttp = new TimerTask() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(REFRESH_HTTP,timeHttp++);
				handler.sendMessage(message);
			}
		};
		mTimerHttp.schedule(timerTaskHttp, 0, 1000);
	}

	private void closeTimeHttp() {
		// Cleanup happens only when both the timer and its task exist. The counter is reset here,
		// not in startTimeHttp.
		if (mTimerHttp != null && timerTaskHttp != null) {
			mTimerHttp.cancel();
			timerTaskHttp.cancel();
			timerTaskHttp = null;
			mTimerHttp = null;
			timeHttp = 0;
		}
	}

	/**
	 * The example count shows how many cases are in the list.
	 */
	private void showDialog(LinearLayout layout, ArrayList<String> list) {
		initProgress(layout, list);
		exampleValue.setText(String.valueOf(list.size()));
		mDialog.show();
	}

	/**
	 * Draws one segment per case, each 3/5 of the screen width divided by the case count, minus a
	 * 2 dp separator. For example, a 1080 px screen and 2 cases gives 324 px minus 2 dp each.
	 * Separators are yellow between segments and grey after the last one, and a single case gets
	 * no yellow.
	 */
	private void initProgress(LinearLayout layout, ArrayList<String> list) {
		textProgress.setText("0");
		mProgressBar.setProgress(0);
		layout.removeAllViews();
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.width = ScreenUtil.getScreenWidth(mContext) * 3 / 5;
		layout.setLayoutParams(params);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout layoutItem = new LinearLayout(mContext);
			layoutItem.setOrientation(LinearLayout.HORIZONTAL);
			TextView textFront = new TextView(mContext);
			textFront.setBackgroundResource(R.color.grayslate);
			textFront.setWidth(ScreenUtil.getScreenWidth(mContext) * 3 / 5
					/ list.size() - ScreenUtil.DipToPixels(mContext, 2));
			layoutItem.addView(textFront);
			TextView textLast = new TextView(mContext);
			if (list.size() > 1) {
				textLast.setBackgroundResource(R.color.yellow_ots);
			}
			textLast.setWidth(ScreenUtil.DipToPixels(mContext, 2));
			layoutItem.addView(textLast);
			if (i == list.size() - 1) {
				textLast.setBackgroundResource(R.color.grayslate);
			}
			layout.addView(layoutItem);
		}
	}

	/**
	 * Empties the value list and redraws. Placeholders are written only while no test is running,
	 * so a call from the handler mid-run draws nothing.
	 */
	private void initExecute(Context context) {
		mListTextView.clear();
		updateTextView(mListTextView);
		mListTemp.clear();

		if (mDialog.isShowing()) {
			networkText.setText(NetworkUtil.getCurrentNetwork(context));
		}
	}

	/**
	 * Synchronized on this, as is switchTextView, so the UI thread cannot read a list while it is
	 * being filled. An empty list with no test running gets five label/placeholder pairs. Fewer
	 * than eight entries leaves the views unchanged.
	 */
	private synchronized void updateTextView(List<String> list) {
		if (list.size() == 0 && isTestFinished()) {
			list.add("指标：");
			list.add("--");
			list.add("指标：");
			list.add("--");
			list.add("指标：");
			list.add("--");
			list.add("指标：");
			list.add("--");
			list.add("指标：");
			list.add("--");
		}
		if (list.size() >= 8) {
			// For 03001 the top-left pair belongs to the duration timer.
			if (null != mTestType && !mTestType.equals("03001")) {
				leftOne.setText(list.get(0));
				leftOneValue.setText(list.get(1));
			}
			leftTwo.setText(list.get(2));
			leftTwoValue.setText(list.get(3));
			rightOne.setText(list.get(4));
			rightOneValue.setText(list.get(5));
			rightTwo.setText(list.get(6));
			rightTwoValue.setText(list.get(7));
		}
	}

	public boolean isTestFinished() {
		return isTestFinished;
	}

	/**
	 * The observer is registered before the engine starts, so no early callback is missed.
	 * onCaseFinish unregisters it.
	 */
	private void doAutoEngine(ArrayList<String> filePathList) {
		mEngineController = OTSLibraryInit.getInstance().getAutoEngineManager();
		mEngineController.registerObserver(this);
		mEngineController.startTestEngine("", filePathList, false);
	}

	/**
	 * Has no effect until doAutoEngine has set the engine controller.
	 */
	public void stopTest() {
		if (mEngineController != null) {
			mEngineController.stopTestEngine();
		}
	}

	/**
	 * Clears the record buffers and starts a case sync, with this object receiving both the sync
	 * events and the case callbacks. onStart, onSuccess and onFailure follow.
	 */
	private void doSynchronizeUseCases() {
		mListTemp.clear();
		mListTextView.clear();
		updateTextView(mListTextView);
		OTSLibraryInit.getInstance().doSyncCases(OTSHelper.this,
				OTSHelper.this);
	}

	/**
	 * Maps one case's percentage to the whole run. Each case gets 100/n, offset by caseIndex. For
	 * example, with 2 cases, caseIndex 1 and value "40", the result is 0.4*50 + 1*50 = 70. An
	 * index past the list yields "".
	 */
	private String getProgress(String value) {
		String str = "";
		double valueTemp = Double.parseDouble(value) / 100;
		double valueper = 100 / Double.valueOf(mExecuteList.size());
		if (caseIndex < mExecuteList.size()) {
			str = DecimalFormatUtil.format3(valueTemp * valueper
					+ caseIndex * valueper);
		}
		return str;
	}

	/**
	 * Synchronizing starts a case sync, testing notifies the listener and runs doTest, and
	 * canceling stops the engine. INITIALIZED and USE_CASE_SYNCHRONIZED do nothing.
	 */
	private void changeState(State state) {
		switch (state) {
		case USE_CASE_SYNCHRONIZING:
			doSynchronizeUseCases();
			break;
		case USE_CASE_TESTING:
			notifyTestStateChange(state);
			doTest();
			break;
		case USE_CASE_CANCELING:
			stopTest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts a copy of the record's entries and clears the list for the next record, then waits
	 * 1 s on the caller's thread so each snapshot stays visible. The wait lets go of this lock,
	 * which the UI thread takes in updateTextView.
	 */
	private synchronized void sendMessageAndSleep() {
		Message message = handler.obtainMessage(REFRESH_VALUE, new ArrayList<String>(mListTextView));
		mListTextView.clear();
		handler.sendMessage(message);
		try {
			wait(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the engine's callback thread. Each new line containing "progress" or "kpi" becomes
	 * one record of label/value pairs, laid out by test type, and each record is posted and held
	 * for about a second. Lines matching neither word are skipped, as are unknown types.
	 */
	public synchronized void switchTextView(String testType) {
		if (testType.equals("04002")) {
			for (int i = 0; i < mListTemp.size(); i++) {
				strSplit = mListTemp.get(i).split("\\$");
				if (mListTemp.get(i).contains("progress")) {
					mListTextView.add("时延:");
					mListTextView.add(strSplit[2]);
					mListTextView.add("测试时长：");
					mListTextView.add("等待...");
					mListTextView.add("测试次数:");
					mListTextView.add(strSplit[1]);
					mListTextView.add("目标地址：");
					// The first character of field 0 is dropped before display.
					mListTextView.add(strSplit[0].substring(1));
					sendMessageAndSleep();
				} else if (mListTemp.get(i).contains("kpi")) {
					mListTextView.add("平均时延:");
					mListTextView.add(strSplit[3]);
					mListTextView.add("地址总数：");
					mListTextView.add(strSplit[1]);
					mListTextView.add("测试次数:");
					// Keeps the text after "result" in field 0, minus its first character.
					mListTextView.add(strSplit[0].split("result")[1].substring(1));
					mListTextView.add("成功率:");
					mListTextView.add(strSplit[2]);
					sendMessageAndSleep();
				}
			}
		} else if (testType.equals("02001")) {
			for (int i = 0; i < mListTemp.size(); i++) {
				strSplit = mListTemp.get(i).split("\\$");
				if (mListTemp.get(i).contains("progress")) {
					mListTextView.add("测试次数:");
					mListTextView.add(strSplit[0].substring(1));
					mListTextView.add("时延：");
					mListTextView.add(strSplit[2]);
					mListTextView.add("时延(80%):");
					mListTextView.add(strSplit[3]);
					mListTextView.add("网页加载速率：");
					mListTextView.add(strSplit[4]);
					// The ninth entry, the part of field 6 before the first '|', is what the
					// handler reads as the status.
					mListTextView.add(strSplit[6].split("\\|")[0]);
					sendMessageAndSleep();
				} else if (mListTemp.get(i).contains("kpi")) {
					mListTextView.add("测试次数:");
					// Field 0 is shown from its ninth character onward.
					mListTextView.add(strSplit[0].substring(8,strSplit[0].length()));
					mListTextView.add("平均时延：");
					mListTextView.add(strSplit[2]);
					mListTextView.add("平均时延(80%):");
					mListTextView.add(strSplit[3]);
					mListTextView.add("成功率：");
					mListTextView.add(strSplit[1]);
					// The status entry is added only for "success" or "fail". Any other value
					// leaves eight entries and the handler skips the progress update.
					if (strSplit[4].equals("success")) {
						mListTextView.add("100.0(%)");
					}else if(strSplit[4].equals("fail")){
						mListTextView.add("本次测试失败");
					}
					sendMessageAndSleep();
				}
			}
		} else if (testType.equals("03001")) {
			for (int i = 0; i < mListTemp.size(); i++) {
				strSplit = mListTemp.get(i).split("\\$");
				if (mListTemp.get(i).contains("progress")) {
						mListTextView.add("测试时长:");
						mListTextView.add(strSplit[2]);
						mListTextView.add("瞬时速率：");
						mListTextView.add(strSplit[3]);
						mListTextView.add("时延:");
						mListTextView.add(strSplit[1]);
						mListTextView.add("文件大小：");
						// A progress line may carry a "result" prefix in field 0. Either way, one
						// leading character is dropped before the size is shown.
						if (strSplit[0].contains("result")) {
							mListTextView.add(strSplit[0].split("result")[1].substring(1));
						} else {
							mListTextView.add(strSplit[0].substring(1));
						}
						// Field 4 becomes the status entry read by the handler as the percentage.
						mListTextView.add(strSplit[4]);
						sendMessageAndSleep();
				} else if (mListTemp.get(i).contains("kpi")) {
					mListTextView.add("测试时长:");
					mListTextView.add(strSplit[2]);
					mListTextView.add("平均速率：");
					mListTextView.add(strSplit[3]);
					mListTextView.add("时延:");
					mListTextView.add(strSplit[1]);
					mListTextView.add("文件大小：");
					mListTextView.add(strSplit[0].split("result")[1].substring(1));
					// A kpi record's status comes from field 5, while a progress record's comes
					// from field 4.
					if (strSplit[5].equals("success")) {
						mListTextView.add("100.0(%)");
					}else if(strSplit[5].equals("fail")){
						mListTextView.add("本次测试失败");
					}
					sendMessageAndSleep();
				}
			}
		} else if (testType.equals("01001")) {
			for (int i = 0; i < mListTemp.size(); i++) {
				strSplit = mListTemp.get(i).split("\\$");
				if (mListTemp.get(i).contains("progress")) {
					mListTextView.add("上行速率:");
					mListTextView.add(strSplit[2]);
					mListTextView.add("下行速率:");
					mListTextView.add(strSplit[3]);
					mListTextView.add("时延:");
					mListTextView.add(strSplit[1]);
					mListTextView.add("测试时长:");
					mListTextView.add("等待..");
					sendMessageAndSleep();
				} else if (mListTemp.get(i).contains("kpi")) {
					mListTextView.add("平均上行速率:");
					mListTextView.add(strSplit[2]);
					mListTextView.add("平均下行速率:");
					mListTextView.add(strSplit[3]);
					mListTextView.add("时延:");
					mListTextView.add(strSplit[1]);
					mListTextView.add("测试时长:");
					mListTextView.add(strSplit[0].split("result")[1].substring(1));
					sendMessageAndSleep();
				}
			}
		}
	}

	/**
	 * Setting INITIALIZED triggers no action in changeState. The flag is set before release(), so
	 * release does not try to stop the finished engine and only tears down the timers, dialog and
	 * listener.
	 */
	@Override
	public void onCaseFinish() {
		LogTracer.printLogLevelRelease(TAG, "onCaseFinish");
		Toast.makeText(mContext, R.string.ots_test_success_dialog_will_auto_dismiss_soon, Toast.LENGTH_SHORT).show();
		mState = State.INITIALIZED;
		changeState(mState);
		mEngineController.unregisterObserver();
		isTestFinished = true;
		release();
	}

	@Override
	public void onCaseInterrupt() {
		LogTracer.printLogLevelDebug(TAG, "onCaseInterrupt");
	}

	@Override
	public void onCaseProgress() {
		LogTracer.printLogLevelDebug(TAG, "onCaseProgress");
	}

	@Override
	public void onCaseStart(List<File> cases) {
		LogTracer.printLogLevelDebug(TAG, "onCaseStart");
	}

	/**
	 * The report paths go to the listener before the dialog closes. The listener stays set until
	 * release.
	 */
	@Override
	public void onSingleCaseFinish(String... reportFilePath) {
		LogTracer.printLogLevelRelease(TAG, "onSingleCaseFinish");
		notifyTestSuccess(reportFilePath);
		dismissDialog();
	}

	/**
	 * Waits 500 ms between cases but not before the first. For example, a case id "03001.x" gives
	 * the type "03001", which starts the duration timer while other types stop it. Clearing
	 * mListTemp afterwards means the next progress callback treats all its lines as new.
	 */
	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject obj) {
		if(caseIndex!=0){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mTestType = obj.getExecute_case_id().split("\\.")[0];
		if (mTestType.equals("03001")) {
			startTimeHttp();
		} else {
			closeTimeHttp();
		}
		Message message = handler.obtainMessage(REFRESH_NAME,"正在获取...");
		handler.sendMessage(message);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mListTemp.clear();
	}

	/**
	 * Lines already handled in the previous callback are removed from the engine's own list. For
	 * example, a previous [a, b] and a current [a, b, c] leaves [c], which becomes mListTemp. The
	 * thread is then blocked while switchTextView posts each record.
	 */
	@Override
	public void onSingleCaseProgress(CaseObject caseObject,
			ArrayList<String> executingCaseRes) {
		LogTracer.printLogLevelRelease(TAG, "onSingleCaseProgress");
		caseIndex = caseObject.getCaseIndexID();
		Message message = handler.obtainMessage(REFRESH_NAME,caseObject.getCaseItem().getChildFileName());
		handler.sendMessage(message);
		mListTextView.clear();
		executingCaseRes.removeAll(mListTemp);
		mListTemp.clear();
		mListTemp.addAll(executingCaseRes);
		switchTextView(mTestType);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObject) {
		LogTracer.printLogLevelDebug(TAG, "onSingleTaskFinish, taskObject.getZipLogPath() = " + taskObject.getZipLogPath());
	}

	@Override
	public void onSingleTaskStart(TaskObject taskObject, int currentTaskIndex, int totalTaskSize) {
		LogTracer.printLogLevelDebug(TAG, "onSingleTaskStart");
	}

	@Override
	public void onTaskFinish() {
		LogTracer.printLogLevelDebug(TAG, "onTaskFinish");
	}

	@Override
	public void onTaskInterrupt() {
		LogTracer.printLogLevelDebug(TAG, "onTaskInterrupt");
	}

	@Override
	public void onTaskStart(int taskSize) {
		LogTracer.printLogLevelDebug(TAG, "onTaskStart");
	}

	/**
	 * A failed case sync returns to INITIALIZED and reports the library's message.
	 */
	@Override
	public void onFailure(String errMsg) {
		mState = State.INITIALIZED;
		changeState(mState);
		LogTracer.printLogLevelDebug(TAG, "onFailure,  errorMsg = " + errMsg);
		notifyTestFailed(errMsg);
	}

	/**
	 * A successful sync starts testing, unless the case directory cannot be listed.
	 */
	@Override
	public void onSuccess() {
		LogTracer.printLogLevelDebug(TAG, "onSuccess");
		File[] tempfileList = getFileList();
		if (tempfileList == null) {
			notifyTestFailed(mContext.getString(R.string.use_case_synchronized_failed));
		} else {
			mState = State.USE_CASE_TESTING;
			changeState(mState);
		}
	}

	@Override
	public void onFinish(int result, ArrayList successCaseFileList) {
		LogTracer.printLogLevelDebug(TAG, "onFinish");
	}

	@Override
	public void onProgress(int finished, String casefilename, String caseid,
			String caseFilePath, boolean issuccess) {
		LogTracer.printLogLevelDebug(TAG, "onProgress");
	}

	/**
	 * Reports the state held when the sync starts.
	 */
	@Override
	public void onStart(int totalcount) {
		LogTracer.printLogLevelDebug(TAG, "onStart");
		notifyTestStateChange(mState);
	}

	/**
	 * The close button reports the interruption first, then release() stops any running engine and
	 * closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_remove:
			notifyTestInterrupted();
			release();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each notify helper does nothing when no listener is set.
	 */
	private void notifyTestSuccess(String... reportFilePath) {
		if (mListener != null) {
			mListener.onTestSucceed(reportFilePath);
		}
	}

	private void notifyTestFailed(String errorMessage) {
		if (mListener != null) {
			mListener.onTestFailed(errorMessage);
		}
	}

	private void notifyTestStateChange(State state) {
		if (mListener != null) {
			mListener.onStateChange(state);
		}
	}

	private void notifyTestInterrupted() {
		if (mListener != null) {
			mListener.onTestInterrupted();
		}
	}

	/**
	 * Shuts the library down and drops the singleton, so the next getInstance builds a new one and
	 * initialises the library again. It does not call release().
	 */
	public void close() {
		OTSLibraryInit.getInstance().close();
		isInitialized = false;
		mInstance = null;
	}

	public interface OTSTestListener {
		public void onStateChange(State state);
		public void onTestSucceed(String... reportFilePath);
		public void onTestFailed(String errorMessage);
		public void onTestInterrupted();
	}
	
	/**
	 * Safe to call before any engine test has built the dialog.
	 */
	private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            LogTracer.printLogLevelRelease(TAG, "dismissDialog");
        }
    }

}
