/*
 * Gives every screen a TAG with its own class name and reports resume and pause to MATrackHelper,
 * each after the platform's own handling.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;

import com.cmcc.datiba.utils.analysis.MATrackHelper;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		MATrackHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MATrackHelper.onPause(this);
	}
}
