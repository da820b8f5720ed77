/*
 * Shows a survey's title and begin words from the project extra. It then starts QuestionActivity
 * on a copy of the incoming intent, so every extra, the paper included, passes on. It finishes
 * itself, so back does not return here.
 */
package com.cmcc.datiba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;
import com.example.datiba.servey.R;

/**
 * 开场白界面: shows a survey's begin words; "开始答题" goes on to its questions with the same
 * paper and project.
 */
public class BeginWordsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begin_words);
		ProjectInfo project = (ProjectInfo) getIntent().getSerializableExtra("intent_extra_name_project_info");
		// Without the extra, the texts stay as the layout sets them.
		if (project != null) {
			((TextView) findViewById(R.id.textView_begin_title)).setText(project.getPr_Name());
			((TextView) findViewById(R.id.textView_begin_words)).setText(project.getPr_BeginWords());
		}
		findViewById(R.id.button_start_answer).setOnClickListener(v -> {
			Intent questions = new Intent(getIntent());
			questions.setClass(this, QuestionActivity.class);
			startActivity(questions);
			finish();
		});
	}
}
