/*
 * Shows a URL passed in the intent, with a back button that closes the screen. newInstance is the
 * way to build that intent, since the extra key is private to this class.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.datiba.servey.R;

/**
 * 面对面分享: shows the invite URL for a friend beside the user to open.
 */
public class Face2FaceShareActivity extends BaseActivity {
	private static final String INTENT_KEY_URL = "intent_key_url";

	public static Intent newInstance(Context ctx, String url) {
		Intent intent = new Intent(ctx, Face2FaceShareActivity.class);
		intent.putExtra(INTENT_KEY_URL, url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face2face_share);
		((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.title_activity_face2face_share);
		((TextView) findViewById(R.id.text_view_url)).setText(getIntent().getStringExtra(INTENT_KEY_URL));
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
