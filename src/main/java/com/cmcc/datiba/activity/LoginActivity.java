/*
 * Checks the phone number and password, starts one login through DTBTaskEngine and shows a
 * progress dialog until the engine answers. On success the JSON reply fills the shared user info,
 * RESULT_OK goes back to the caller and the screen closes. On error a message is shown and the
 * user can try again.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面: logs in with a phone number and a password; a successful login fills the user
 * info and closes the screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, DTBEngineListener {
	private EditText mEditTextPhone;
	private EditText mEditTextPassword;
	private ProgressDialog mProgressDialog;
	/**
	 * -1 means no login is running; startLoginTask starts one only then, so repeated taps send a
	 * single request.
	 */
	private int mLoginTaskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.title_activity_login);
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mEditTextPhone = (EditText) findViewById(R.id.editText_phone_number);
		mEditTextPassword = (EditText) findViewById(R.id.editText_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.text_view_forget_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.text_view_forget_password:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.btn_login:
			startLoginTask();
			break;
		default:
			break;
		}
	}

	private void startLoginTask() {
		String phone = mEditTextPhone.getText().toString();
		String password = mEditTextPassword.getText().toString();
		// Checks run in order: phone format, empty password, then whether a login is already
		// running.
		if (!CommonUtils.isMobileNO(phone)) {
			SystemInfo.Toast(this, R.string.phone_number_is_incorrect);
		} else if (TextUtils.isEmpty(password)) {
			SystemInfo.Toast(this, R.string.password_is_empty);
		} else if (mLoginTaskId == -1) {
			mLoginTaskId = DTBTaskEngine.getInstance().doLoginTask(phone, password, this);
			// The dialog opens after the task starts; both engine callbacks close it.
			mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_processing_wait_please);
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		if (taskType == DTBTaskType.LOGIN_TASK) {
			// Reset before parsing, so a bad reply still lets the user retry.
			mLoginTaskId = -1;
			mProgressDialog.dismiss();
			try {
				// extraData is read as text, so a null reply becomes "null", fails JSON parsing
				// and shows the busy message.
				DaTiBaApplication.getUserInfo().parseJson(new JSONObject(String.valueOf(extraData)));
				SystemInfo.Toast(this, R.string.login_success);
				setResult(RESULT_OK);
				finish();
			} catch (JSONException e) {
				LogTracer.printException(e);
				SystemInfo.Toast(this, R.string.server_busy);
			}
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		if (taskType == DTBTaskType.LOGIN_TASK) {
			mLoginTaskId = -1;
			mProgressDialog.dismiss();
			// Error code 3 shows the network-failure message; otherwise the engine's message is
			// shown, or the busy message when that is empty.
			if (errorCode == 3) {
				SystemInfo.Toast(this, R.string.network_connect_failed);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(this, errorMsg);
			} else {
				SystemInfo.Toast(this, R.string.server_busy);
			}
		}
	}

	/**
	 * Progress reports are ignored.
	 */
	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}
}
