package com.cmcc.datiba.activity;

import android.os.Bundle;

/**
 * 登录界面.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
