package com.cmcc.datiba.activity;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
}
