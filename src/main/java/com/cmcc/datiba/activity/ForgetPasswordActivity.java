/*
 * Lets a user reset a forgotten password with a phone number, an SMS verify code and a new
 * password. There are two channels, picked by isMessageChannelMob. With that channel on, the code
 * is requested through the base class, checked with sendVerifyCode, and the reset starts in
 * handleSendVerifyCodeSuccess. With it off, VerifyCodeHelper requests the code and submitting
 * starts the reset at once. Every path goes through startForgetPasswordTask, which checks the
 * fields and hands the request to DTBTaskEngine. The engine answers through the DTBEngineListener
 * callbacks, which close the progress dialog and reopen the request guard.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.VerifyCodeHelper;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

public class ForgetPasswordActivity extends BaseVerifyCodeActivity implements View.OnClickListener,
																				DTBEngineListener {
	/**
	 * Holds the id of the reset request that is running, and -1 when none is.
	 * startForgetPasswordTask will not start another request while this holds anything else, and
	 * the engine callbacks put it back to -1, so a double tap on submit sends only one request.
	 */
	private int mForgetPasswordTaskId = -1;
	private EditText mEditTextPhone;
	private EditText mEditTextVerifyCode;
	private EditText mEditTextPassword;
	/**
	 * Built on the first get-code tap when isMessageChannelMob is false, then reused for later
	 * taps. It is given this activity and the code button, which is why onDestroy cancels it and
	 * drops the reference.
	 */
	private VerifyCodeHelper mVerifyCodeHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != mVerifyCodeHelper) {
			mVerifyCodeHelper.cancelCount();
			mVerifyCodeHelper = null;
		}
	}
	
	private void findViews() {
		TextView title = (TextView)this.findViewById(R.id.text_view_title_bar);
		title.setText(R.string.title_activity_forget_password);
		View back = this.findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// mVerifyCodeButton is an inherited field, so the base class and VerifyCodeHelper both
		// update this same view.
		mVerifyCodeButton = (TextView)this.findViewById(R.id.btn_get_verify_code);
		mVerifyCodeButton.setOnClickListener(this);
		View register = this.findViewById(R.id.btn_register);
		register.setOnClickListener(this);
		
		mEditTextPhone = (EditText)this.findViewById(R.id.editText_phone_number);
		mEditTextVerifyCode = (EditText)this.findViewById(R.id.editText_verify_code);
		mEditTextPassword = (EditText)this.findViewById(R.id.editText_password);
		
	}
	
	/**
	 * 开启忘记密码的异步任务
	 * @param phoneNumber
	 */
	private void startForgetPasswordTask(String phoneNumber, String verifyCode, String newPassword) {
		// step1: 这里进行防护处理
		if(mForgetPasswordTaskId != -1) {
			// 说明忘记密码的请求已经发起，不可以第二次发起
			return;
		}
		// step2: 简单的校验
		if(checkIsComplete()) {
			// checkIsComplete reads the EditTexts rather than the arguments, but the request sends
			// the arguments. The returned id is stored before the dialog and analytics calls, so a
			// second call coming in meanwhile is stopped by the guard above.
			mForgetPasswordTaskId = DTBTaskEngine.getInstance().doForgetPasswordTask(phoneNumber, verifyCode, newPassword, this);
			LogTracer.printLogLevelDebug(TAG, "Forget Password task started!");
			mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_processing_wait_please);
			MATrackHelper.onEventResetPasswordReuqestTime(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordReuqestTime(this);
			MATrackHelper.onResetPasswordStart(this);
			BaiduDataStatisticsHelper.getInstance(this).onResetPasswordStart(this);
		}
	}
	
	/**
	 * Checks in a fixed order: phone empty, phone format by CommonUtils.isMobileNO, code empty,
	 * password empty, then password length. It shows a toast only for the first failure and
	 * returns false. For example, a valid phone and code with password "12345" get the
	 * six-character toast, while "123456" passes.
	 */
	private boolean checkIsComplete() {
		boolean result = false;
		String phoneNumber = mEditTextPhone.getText().toString();
		if(TextUtils.isEmpty(phoneNumber)) {
			SystemInfo.Toast(this, R.string.phone_number_is_empty);
		} else if(!CommonUtils.isMobileNO(phoneNumber)) { // 这里需要对电话号码进行验证
			SystemInfo.Toast(this, R.string.phone_number_is_incorrect);
		} else if(TextUtils.isEmpty(mEditTextVerifyCode.getText().toString())) {
			SystemInfo.Toast(this, R.string.verify_code_is_empty);
		} else {
			String password = mEditTextPassword.getText().toString();
			if(TextUtils.isEmpty(password)) {
				SystemInfo.Toast(this, R.string.password_is_empty);
			} else if(password.length() < 6) {
				SystemInfo.Toast(this, "密码不能少于六位");
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		String phoneNumber;
		switch (v.getId()) {
		case R.id.btn_get_verify_code:
			phoneNumber = mEditTextPhone.getText().toString();
			// With isMessageChannelMob, the inherited getVerifyCode sends the code. Otherwise one
			// VerifyCodeHelper is kept and reused across taps.
			if(isMessageChannelMob()) {
				getVerifyCode(phoneNumber);
			} else {
				if(null == mVerifyCodeHelper) {
					mVerifyCodeHelper = new VerifyCodeHelper(this, mVerifyCodeButton);
				}
				mVerifyCodeHelper.startGetVerifyCodeTask(phoneNumber);
			}
			break;
		case R.id.btn_register:
			MATrackHelper.onEventResetPasswordClickTime(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordClickTime(this);
			String phoneNum = mEditTextPhone.getText().toString();
			String verifyCode = mEditTextVerifyCode.getText().toString();
			
			String newPassword = mEditTextPassword.getText().toString();
			
			// On this channel the typed code is checked first by sendVerifyCode, and the reset
			// only starts from handleSendVerifyCodeSuccess. Any dialog still showing is closed
			// first, so mProgressDialog does not lose track of it.
			if(isMessageChannelMob()) { // mob短信认证
				// 提交服务器验证短信验证码
				// 这里首先要先关闭前一个对话框
				dismissProgressDialog();
				mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_requesting_verify_code_wait_please);
				sendVerifyCode(phoneNum, verifyCode);
			} else {
				startForgetPasswordTask(phoneNum, verifyCode, newPassword);
			}
			break;
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
		switch (taskType) {
		case DTBTaskType.GET_SMS_VERIFY_CODE_TASK:
			break;
		case DTBTaskType.FORGET_PASSWORD_TASK:
			
			SystemInfo.Toast(this, R.string.reset_password_success);
			dismissProgressDialog();
			finish(); // 重置密码成功，关闭当前的Activity, 然后返回上一个登陆界面
			MATrackHelper.onEventResetPasswordSuccess(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordSuccess(this);
			MATrackHelper.onResetPasswordEnd(this);
			BaiduDataStatisticsHelper.getInstance(this).onResetPasswordEnd(this);
			break;
		}
		// Cleared after every success callback, whatever the task type, which reopens the guard in
		// startForgetPasswordTask.
		mForgetPasswordTaskId = -1;
		
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMessage) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
		switch (taskType) {
		case DTBTaskType.GET_SMS_VERIFY_CODE_TASK:
			
			break;
		case DTBTaskType.FORGET_PASSWORD_TASK:
			// Only error codes 116 and 3 show a toast; any other code just closes the dialog. For
			// 116 the server's message is used, and the generic failure string is shown when that
			// message is empty.
			if(errorCode == 116) {
				if(TextUtils.isEmpty(errorMessage)) {
					SystemInfo.Toast(this, R.string.reset_password_failed);
				} else {
					SystemInfo.Toast(this, errorMessage);
				}
			} else if(errorCode == 3) {
				SystemInfo.Toast(this, R.string.check_network_please);
			}
			MATrackHelper.onResetPasswordEnd(this);
			BaiduDataStatisticsHelper.getInstance(this).onResetPasswordEnd(this);
			MATrackHelper.onEventResetPasswordOtherError(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordOtherError(this);
			dismissProgressDialog();
			// Unlike the success path, this reset of the guard happens only for the reset-password
			// task.
			mForgetPasswordTaskId = -1;
			break;
		}
		
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object processNum) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
		
	}

	/**
	 * 当发送验证码成功时
	 */
	@Override
	protected void handleSendVerifyCodeSuccess() {
		super.handleSendVerifyCodeSuccess();
		// 发送验证码成功，开启忘记密码
		dismissProgressDialog();
		String phoneNum = mEditTextPhone.getText().toString();
		String newPassword = mEditTextPassword.getText().toString();
		// The typed code was already accepted by sendVerifyCode, so the literal "datiba" goes as
		// the verify code argument. checkIsComplete still needs the code field to be non-empty. If
		// it fails, no dialog is left showing, because the dialog was closed just above.
		startForgetPasswordTask(phoneNum, "datiba", newPassword);
		MATrackHelper.onEventResetPasswordClickTime(this);
		BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordClickTime(this);
	}

	/**
	 * 当发送验证码失败时
	 * @param errorMsg
	 */
	@Override
	protected void handleVerifyCodeError(String errorMsg) {
		super.handleVerifyCodeError(errorMsg);
		dismissProgressDialog();
		SystemInfo.Toast(this, errorMsg);
	}
	
	
	

}
