package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;

/**
 * 开场白界面: shows a survey's begin words before its questions.
 */
public class BeginWordsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectInfo project = (ProjectInfo) getIntent().getSerializableExtra("intent_extra_name_project_info");
		TextView words = new TextView(this);
		if (project != null) {
			words.setText(project.getPr_BeginWords());
		}
		setContentView(words);
	}
}
