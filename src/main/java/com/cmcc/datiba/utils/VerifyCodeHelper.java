/*
 * Requests an SMS verification code and then locks the button for a countdown.
 * startGetVerifyCodeTask checks the number, starts one engine task and shows a progress dialog
 * that the back key cannot dismiss; the engine callback dismisses that dialog. On success,
 * startCount disables the button and runs mCountDown once a second on the main looper until
 * cancelCount restores the button. mTaskId blocks a second request while one is pending, and
 * cancelCount is the only way to stop the countdown early.
 */
package com.cmcc.datiba.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

/**
 * 短信验证码: asks the datiba server to send a code to a number, then counts 60 s down on the
 * button before it can ask again.
 */
public class VerifyCodeHelper implements DTBEngineListener {
	/** 找回密码的验证码 */
	public static final int TYPE_RESET_PASSWORD = 2;
	/** 绑定手机的验证码 */
	public static final int TYPE_BIND_PHONE = 3;
	/**
	 * The number of seconds shown on the button, counting down one step per second.
	 */
	private static final int COUNT_DOWN_MAX = 60;

	private final Context mContext;
	private final TextView mButton;
	private final int mType;
	/**
	 * Uses the main looper so the countdown updates the button on the UI thread, whatever thread
	 * the helper was created on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mProgressDialog;
	/**
	 * -1 when no request is pending; otherwise the id the engine returned.
	 */
	private int mTaskId = -1;
	/**
	 * Seconds left; startCount sets it to 60 and each step lowers it by one.
	 */
	private int mCounter;

	public VerifyCodeHelper(Context context, TextView button) {
		// Without a type, codes are requested for resetting a password.
		this(context, button, TYPE_RESET_PASSWORD);
	}

	public VerifyCodeHelper(Context context, TextView button, int type) {
		mContext = context;
		mButton = button;
		mType = type;
	}

	public void startGetVerifyCodeTask(String phoneNum) {
		// An invalid number only shows a toast; no task starts and no dialog appears.
		if (!CommonUtils.isMobileNO(phoneNum)) {
			SystemInfo.Toast(mContext, R.string.toast_phone_number_error);
		} else if (mTaskId == -1) {
			mTaskId = DTBTaskEngine.getInstance().doGetSmsVerifyCodeTask(phoneNum, mType, this);
			mProgressDialog = DialogManager.showProgressDialog(mContext,
					R.string.dialog_progress_requesting_verify_code_wait_please);
		}
	}

	private final Runnable mCountDown = new Runnable() {
		@Override
		public void run() {
			// startCount runs the first step at once and shows 60, then 59 one second later, down
			// to 1 after 59 s; at 60 s the counter is 0 and cancelCount restores the button.
			if (mCounter > 0) {
				mButton.setText(mCounter + mContext.getString(R.string.get_verify_code_resend));
				mCounter--;
				// Posting this same Runnable again lets removeCallbacks in cancelCount find and
				// stop it.
				mHandler.postDelayed(this, 1000);
			} else {
				cancelCount();
			}
		}
	};

	private void startCount() {
		mCounter = COUNT_DOWN_MAX;
		// Made unclickable for the whole countdown, so taps cannot start another request in the
		// meantime.
		mButton.setClickable(false);
		mButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg_pressed);
		mCountDown.run();
	}

	public void cancelCount() {
		// The pending step is removed first, so it cannot overwrite the restored text later.
		mHandler.removeCallbacks(mCountDown);
		mButton.setText(R.string.get_verify_code);
		mButton.setClickable(true);
		mButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg_selector);
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		if (taskType == DTBTaskType.GET_SMS_VERIFY_CODE_TASK) {
			// Reset here, so a new request can be made once the countdown ends.
			mTaskId = -1;
			mProgressDialog.dismiss();
			SystemInfo.Toast(mContext, R.string.toast_sms_verify_code_sent_success);
			startCount();
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		if (taskType == DTBTaskType.GET_SMS_VERIFY_CODE_TASK) {
			mTaskId = -1;
			mProgressDialog.dismiss();
			// Here code 3 is reported as a network problem; an error with any other code and no
			// message shows no toast.
			if (errorCode == 3) {
				SystemInfo.Toast(mContext, R.string.check_network_please);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(mContext, errorMsg);
			}
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}
}
