/*
 * Shows a progress dialog with a message taken from resources, which the back key cannot dismiss.
 * The caller keeps the returned dialog and must dismiss it itself.
 */
package com.cmcc.datiba.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 对话框工具.
 */
public class DialogManager {

	public static ProgressDialog showProgressDialog(Context context, int messageResId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(messageResId));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
