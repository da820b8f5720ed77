/*
 * Lets the signed-in user bind a phone number, choosing on each click between two SMS routes read
 * from app metadata. On the Mob route the inherited getVerifyCode and sendVerifyCode talk to the
 * SMS SDK, and only once it accepts the code does handleSendVerifyCodeSuccess start the bind task.
 * Otherwise a VerifyCodeHelper fetches the code, and submitting starts the bind task with the
 * typed code directly. DTBTaskEngine runs the bind task and reports through the three
 * DTBEngineListener callbacks, while mBindPhoneTaskId keeps at most one bind request pending.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.VerifyCodeHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

public class BindPhoneActivity extends BaseVerifyCodeActivity implements View.OnClickListener, DTBEngineListener {

	private static final String TAG = BindPhoneActivity.class.getSimpleName();

	// 绑定手机号码任务id
	private int mBindPhoneTaskId = -1;
	private EditText mEditTextPhoneNum;
	private EditText mEditTextVerifyCode;
	private VerifyCodeHelper mVerifyCodeHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_phone);

		// Assigns mVerifyCodeButton, which the inherited countdown needs before any code request
		// succeeds.
		findViews();
	}

	private void findViews() {
		this.findViewById(R.id.btn_submit).setOnClickListener(this);
		mVerifyCodeButton = (TextView) this.findViewById(R.id.btn_get_verify_code);
		mVerifyCodeButton.setOnClickListener(this);
		mEditTextVerifyCode = (EditText) this.findViewById(R.id.editText_verify_code);

		TextView textViewTitle = (TextView) this.findViewById(R.id.text_view_title_bar);
		textViewTitle.setText(R.string.phone_bind);
		mEditTextPhoneNum = (EditText) this.findViewById(R.id.editText_phone_number);

		ImageView viewBack = (ImageView) findViewById(R.id.btn_back);
		viewBack.setVisibility(View.VISIBLE);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Checks run in order: empty number, invalid number, then empty code. The first failure shows
	 * its toast and returns false.
	 */
	private boolean checkIsPass() {
		if (mEditTextPhoneNum.getText().length() <= 0)
			SystemInfo.Toast(this, R.string.phone_number_is_empty);
		else if (!CommonUtils.isMobileNO(mEditTextPhoneNum.getText().toString())) {
			SystemInfo.Toast(this, R.string.phone_number_is_incorrect);
		} else if (TextUtils.isEmpty(mEditTextVerifyCode.getText().toString())) {
			SystemInfo.Toast(this, R.string.verify_code_is_empty);
		} else {
			return true;
		}
		return false;
	}

	private void dismissDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
		// A succeedCode of 0 confirms the binding and closes the screen; any other code only frees
		// the task slot so the user can submit again.
		if (taskType == DTBTaskType.BIND_PHONE_NUMBER_TASK) {
			if (succeedCode == 0) {
				SystemInfo.Toast(this, R.string.bind_phone_number_success);
				dismissProgressDialog();
				finish();
			}
			mBindPhoneTaskId = -1;
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
		if (taskType == DTBTaskType.BIND_PHONE_NUMBER_TASK) {
			// Code 117 shows the engine's message, or a default text when it is empty, and code 3
			// asks the user to check the network. Any other code shows nothing, but the dialog is
			// still dismissed and the slot freed.
			if (errorCode == 117) {
				if (TextUtils.isEmpty(errorMsg)) {
					SystemInfo.Toast(this, R.string.bind_phone_number_failed);
				} else {
					SystemInfo.Toast(this, errorMsg);
				}
			} else if (errorCode == 3) {
				SystemInfo.Toast(this, R.string.check_network_please);
			}
			dismissProgressDialog();
			mBindPhoneTaskId = -1;
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// super.onDestroy already stopped SMS events and the inherited timer; the helper runs its
		// own countdown, which is cancelled here.
		if (mVerifyCodeHelper != null) {
			mVerifyCodeHelper.cancelCount();
			mVerifyCodeHelper = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get_verify_code: // 获取验证码的操作
			String phoneNumer = mEditTextPhoneNum.getText().toString();
			// The channel is read again on every click, so the route follows the current metadata.
			if (isMessageChannelMob()) {
				getVerifyCode(phoneNumer);
			} else {
				// The helper is created once and reused; the number is passed on unchecked, so any
				// checking is left to the helper.
				if (mVerifyCodeHelper == null) {
					mVerifyCodeHelper = new VerifyCodeHelper(this, mVerifyCodeButton, 3); // 3代表绑定手机的验证码操作
				}
				mVerifyCodeHelper.startGetVerifyCodeTask(phoneNumer);
			}
			break;
		case R.id.btn_submit:
			String phoneNumber = mEditTextPhoneNum.getText().toString();
			// userId is read before validation, even when the checks then fail.
			String userId = DaTiBaApplication.getUserInfo().getUserId();
			if (checkIsPass()) {
				if (isMessageChannelMob()) {
					String phone = mEditTextPhoneNum.getText().toString();
					String verifyCode = mEditTextVerifyCode.getText().toString();
					// The earlier dialog is closed first so that only one progress dialog is on
					// screen.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = DialogManager.showProgressDialog(this,
							R.string.dialog_progress_requesting_verify_code_wait_please);
					sendVerifyCode(phone, verifyCode);
				} else {
					String verifyCode = mEditTextVerifyCode.getText().toString();
					startBindPhoneTask(phoneNumber, verifyCode, userId);
				}

			}
			break;
		default:
			break;
		}
	}

	private void startBindPhoneTask(String phoneNumber, String verifyCode, String userId) {
		// While a request is pending the id is not -1, so repeated submits are ignored until a
		// callback resets it.
		if (mBindPhoneTaskId == -1) {
			mBindPhoneTaskId = DTBTaskEngine.getInstance().doBindPhoneNumberTask(phoneNumber, verifyCode, userId,
					this);
			LogTracer.printLogLevelDebug(TAG, "startBindPhoneTask!");

			mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_processing_wait_please);
		}
	}

	@Override
	protected void handleSendVerifyCodeSuccess() {
		super.handleSendVerifyCodeSuccess();

		dismissDialog();

		String phoneNumber = mEditTextPhoneNum.getText().toString();
		String userId = DaTiBaApplication.getUserInfo().getUserId();

		// Reached only after the SMS service accepted the submitted code, so the bind request
		// carries the fixed string "datiba" in place of the typed code.
		startBindPhoneTask(phoneNumber, "datiba", userId);
	}
}
