package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;

/**
 * 答题界面: shows the survey whose paper MainPageFragment downloaded.
 */
public class QuestionActivity extends BaseActivity {
	private static String sCurrentProjectCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectInfo project = (ProjectInfo) getIntent().getSerializableExtra("intent_extra_name_project_info");
		TextView title = new TextView(this);
		if (project != null) {
			sCurrentProjectCode = project.getPr_Code();
			title.setText(project.getPr_Name());
		}
		setContentView(title);
	}

	public static String getCurrentProjectCode() {
		return sCurrentProjectCode;
	}
}
