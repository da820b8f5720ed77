/*
 * Checks the server for a newer version of the app. checkIsNeedUpdate starts an engine task with
 * this object as the listener. When the task succeeds, the server's versionCode is compared with
 * the installed one, and a dialog is shown whose update button opens the download URL in whichever
 * app handles it. Errors are only logged. mContext must be able to show a dialog at the moment the
 * answer arrives.
 */
package com.cmcc.datiba.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新: asks the datiba server for the newest version and, only when it is newer than the
 * running one, offers to download it. Without an answer nothing shows.
 */
public class UpdateHelper implements DTBEngineListener {
	private static final String TAG = UpdateHelper.class.getSimpleName();
	private final Context mContext;

	public UpdateHelper(Context context) {
		mContext = context;
	}

	public void checkIsNeedUpdate() {
		DTBTaskEngine.getInstance().doCheckVersionTask(this);
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		if (taskType != DTBTaskType.CHECK_VERSION_TASK) {
			return;
		}
		try {
			// The result is read as JSON text; a null result becomes "null", which fails to parse
			// and is logged.
			JSONObject version = new JSONObject(String.valueOf(extraData));
			int runningCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// optInt gives 0 when versionCode is missing or not a number, so such an answer never
			// shows the dialog; a server code of 12 against an installed 11 shows it, and equal
			// codes show nothing.
			if (version.optInt("versionCode") > runningCode) {
				showUpdateDialog(version.optString("versionName"), version.optString("url"));
			}
		} catch (JSONException e) {
			LogTracer.printException(e);
		} catch (PackageManager.NameNotFoundException e) {
			LogTracer.printException(e);
		}
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_tips)
				.setMessage(mContext.getString(R.string.dialog_new_version_found, versionName))
				.setPositiveButton(R.string.dialog_button_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL is handed to ACTION_VIEW exactly as the server sent it, and the
						// download itself is left to the app that opens it.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton(R.string.dialog_button_cancel, null)
				.show();
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		// The user sees nothing when the check fails.
		LogTracer.printLogLevelDebug(TAG, "version check failed: " + errorCode);
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}
}
