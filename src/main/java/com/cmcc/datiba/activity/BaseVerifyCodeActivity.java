/*
 * Drives SMS verification through the SMSSDK for the activities that extend it. Initialisation
 * registers an event handler, and getVerifyCode and sendVerifyCode start requests. The SDK's
 * results become Messages on VerifyCodeHandler, so the handle* hooks run on the thread that
 * created it in onCreate. A successful code request starts a 60-second Timer whose ticks pass
 * through TimerHandler to relabel mVerifyCodeButton and finally re-enable it. Subclasses must
 * assign mVerifyCodeButton before a request succeeds, and they override
 * handleSendVerifyCodeSuccess to act on an accepted code.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cmcc.datiba.utils.AppMetaDataParser;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BaseVerifyCodeActivity extends BaseActivity {
	private static final String APP_ID = "YOUR_MOB_APP_KEY";
	private static final String APP_SECRET_KEY = "YOUR_MOB_APP_SECRET";
	private static final String COUNTRY_ID = "86";
	/**
	 * Message codes shared by the SDK callback, the countdown task and the two handlers; each
	 * handler switches only on its own codes, so values must stay distinct within one handler.
	 */
	private static final int MESSAGE_CHANGE_BUTTON_COUNT = 2421;
	private static final int MESSAGE_COUNT_OVER = 2481;
	private static final int MESSAGE_GET_VERIFY_CODE_SUCCESS = 9876;
	private static final int MESSAGE_SEND_VERIFY_CODE_SUCCESS = 9875;
	private static final int MESSAGE_VERIFY_CODE_FAILED = 9874;
	
	/**
	 * Seconds shown on the button: ticks start at once and repeat every second, so the label runs
	 * from 60 down to 1 and the 61st tick ends the countdown.
	 */
	private static final int COUNT_DOWN_MAX = 60;
	
	protected TextView mVerifyCodeButton;
	private Timer mCountDownTimer;
	private Handler mTimerHandler;
	private EventHandler mEventHandler;
	private VerifyCodeHandler mVerifyCodeHandler;
	protected ProgressDialog mProgressDialog;
	/**
	 * Set by initMobSDK, which onCreate already calls, and checked before every SDK request.
	 */
	private boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initMobSDK();
		
		mVerifyCodeHandler = new VerifyCodeHandler();
	}
	
	protected void getVerifyCode(String phoneNum) {
		if (!isInit) {
			initMobSDK();
		}
		
		// Only a valid number reaches the SDK; the progress dialog stays up until the success or
		// error hook dismisses it.
		if (CommonUtils.isMobileNO(phoneNum)) {
			mProgressDialog = DialogManager.showProgressDialog(this, 
					R.string.dialog_progress_requesting_verify_code_wait_please);
			SMSSDK.getVerificationCode(COUNTRY_ID, phoneNum, null);
		} else {
			SystemInfo.Toast(this, R.string.toast_phone_number_error);
		}
	}
	
	protected void sendVerifyCode(String phoneNum, String verifyCode) {
		if (!isInit) {
			initMobSDK();
		}
		
		SMSSDK.submitVerificationCode(COUNTRY_ID, phoneNum, verifyCode);
	}
	
	protected void initMobSDK() {
		// Each call registers a new SMSEventHandler, and onDestroy removes them all at once
		// through unregisterAllEventHandler.
		SMSSDK.initSDK(this, APP_ID, APP_SECRET_KEY, true);
		mEventHandler = new SMSEventHandler();
		SMSSDK.registerEventHandler(mEventHandler);
		
		isInit = true;
	}
	
	protected void cancelCount() {
		// The field is left set here, and calling cancel again on an already cancelled Timer has
		// no effect.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}
	
	protected void startCount() {
		// The button is made unclickable below, so it cannot start a second countdown while this
		// one runs.
		mCountDownTimer = new Timer();
		
		// Created lazily on the calling thread, which is the main thread here because startCount
		// runs from VerifyCodeHandler.
		if (mTimerHandler == null) {
			mTimerHandler = new TimerHandler();
		}
		
		mCountDownTimer.schedule(new CountDownTask(), 0, 1000);
		mVerifyCodeButton.setClickable(false);
		mVerifyCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_verify_code_bg_pressed));
	}
	
	protected void handleGetVerifyCodeSuccess() {
		startCount();
		dismissProgressDialog();
		SystemInfo.Toast(this, R.string.toast_sms_verify_code_sent_success);
	}
	
	protected void handleSendVerifyCodeSuccess() {
		
	}
	
	protected void handleVerifyCodeError(String errorMsg) {
		dismissProgressDialog();
		SystemInfo.Toast(this, errorMsg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops SDK callbacks from posting to the handler of an activity that is gone.
		SMSSDK.unregisterAllEventHandler();
		
		cancelCount();
	}
	
	protected boolean isMessageChannelMob() {
		String shortMessageChannel = AppMetaDataParser.getShortMessageChannel(this);
		LogTracer.printLogLevelDebug(TAG, "channelName = " + shortMessageChannel);
		// The literal goes first, so a missing channel gives false instead of a
		// NullPointerException.
		if ("Mob".equals(shortMessageChannel)) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private class SMSEventHandler extends EventHandler {

		@Override
		public void afterEvent(int event, int result, Object data) {
			

			LogTracer.printLogLevelDebug(TAG, "SMSEventHandler, afterEvent");
			// On success only the submit and get events are forwarded, and other completed events
			// are ignored.
			if (result == SMSSDK.RESULT_COMPLETE) {
				//回调完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					//提交验证码成功
					LogTracer.printLogLevelDebug(TAG, "提交验证码成功");
					Message msg = mVerifyCodeHandler.obtainMessage(MESSAGE_SEND_VERIFY_CODE_SUCCESS);
					mVerifyCodeHandler.sendMessage(msg);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					//获取验证码成功
					LogTracer.printLogLevelDebug(TAG, "获取验证码成功");
					Message msg = mVerifyCodeHandler.obtainMessage(MESSAGE_GET_VERIFY_CODE_SUCCESS);
					mVerifyCodeHandler.sendMessage(msg);
				}
			} else {
				//其他错误
				Throwable throwable = (Throwable) data;
				// On any other result the data is cast to Throwable and its message is parsed as
				// JSON. Only "detail" reaches handleVerifyCodeError, or "" when it is absent,
				// while "status" is only logged.
				throwable.printStackTrace();
				
				JSONObject obj;
				try {
					obj = new JSONObject(throwable.getMessage());
					String des = obj.optString("status");
					String errorDes = obj.optString("detail");
					LogTracer.printLogLevelDebug(TAG, "status = " + des + ", detail = " + errorDes);
					Message msg = mVerifyCodeHandler.obtainMessage(MESSAGE_VERIFY_CODE_FAILED, errorDes);
					mVerifyCodeHandler.sendMessage(msg);
				} catch (Exception e) {
					LogTracer.printException(e);
					// A failure whose message is no JSON, such as a network error, is told as it is.
					mVerifyCodeHandler.sendMessage(mVerifyCodeHandler.obtainMessage(MESSAGE_VERIFY_CODE_FAILED, throwable.getMessage()));
				}
			}
		}

		@Override
		public void beforeEvent(int event, Object data) {
			LogTracer.printLogLevelDebug(TAG, "SMSEventHandler, beforeEvent");
		}

		@Override
		public void onRegister() {
			LogTracer.printLogLevelDebug(TAG, "SMSEventHandler, onRegister");
		}

		@Override
		public void onUnregister() {
			LogTracer.printLogLevelDebug(TAG, "SMSEventHandler, onUnregister");
		}
		
	}
	
	private class CountDownTask extends TimerTask {
		private int counter = COUNT_DOWN_MAX;
		@Override
		public void run() {
			// Runs on the Timer thread, so it touches no views and posts to mTimerHandler instead.
			// For example, after 60 ticks the counter has fallen from 60 to 0, and that next tick
			// sends MESSAGE_COUNT_OVER.
			if (counter > 0) {
				Message msg = mTimerHandler.obtainMessage(MESSAGE_CHANGE_BUTTON_COUNT, 
						counter, 0);
				mTimerHandler.sendMessage(msg);
			} else {
				mTimerHandler.sendEmptyMessage(MESSAGE_COUNT_OVER);
			}
			counter--;
		}
		
	}
	
	private class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_CHANGE_BUTTON_COUNT:
				// Shows the seconds left followed by the resend text, for example 42 and then the
				// string.
				mVerifyCodeButton.setText(msg.arg1 + getString(R.string.get_verify_code_resend));
				break;
			case MESSAGE_COUNT_OVER:
				mVerifyCodeButton.setText(getString(R.string.get_verify_code));
				mVerifyCodeButton.setClickable(true);
				mVerifyCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_verify_code_bg_selector));
				// Stops further ticks; nulling the field lets cancelCount skip a finished timer.
				mCountDownTimer.cancel();
				mCountDownTimer = null;
				break;
			}
		}
	}
	
	protected class VerifyCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MESSAGE_SEND_VERIFY_CODE_SUCCESS:
				handleSendVerifyCodeSuccess();
				break;
			case MESSAGE_GET_VERIFY_CODE_SUCCESS:
				LogTracer.printLogLevelDebug(TAG, "VerifyCodeHandler, handleMessage, 获取验证码成功");
				handleGetVerifyCodeSuccess();
				break;
			case MESSAGE_VERIFY_CODE_FAILED:
				// msg.obj holds either the JSON detail or the raw throwable message.
				handleVerifyCodeError((String) msg.obj);
				break;
			}
			
		}
	}
}
