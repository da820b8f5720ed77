/*
 * Runs one survey. It parses the paper XML from the intent, shows each open question in a list,
 * and on submit checks every answer before sending them all through DTBTaskEngine. The engine
 * answers through the listener callbacks, which close the progress dialog, record the outcome with
 * the two tracking helpers, and finish the screen on success. The project code is also kept
 * statically for getCurrentProjectCode.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Xml;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.gps.LocationData;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.example.datiba.paper.BaseQuestion;
import com.example.datiba.paper.OpenQuestion;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.tools.Tools;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 答题界面: shows the questions of the survey's paper
 * ({@code <paper code=".."><question id=".." tag=".." type="open" title=".." validate=".." min=".."
 * max=".." must=".."/>...</paper>}), checks each answer by its validate rule and submits the
 * answers with the project code and the user.
 */
public class QuestionActivity extends BaseActivity implements DTBEngineListener {
	/**
	 * Static, so it keeps the last opened project's code after this screen closes; it is "" until
	 * a project arrives.
	 */
	private static String sCurrentProjectCode = "";

	private final List<BaseQuestion> mQuestions = new ArrayList<BaseQuestion>();
	private ProjectInfo mProject;
	private String mBeginTime;
	private ProgressDialog mSubmitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// Taken at creation and sent as the start time, with the submit time as the end.
		mBeginTime = now();
		mProject = (ProjectInfo) getIntent().getSerializableExtra("intent_extra_name_project_info");
		if (mProject != null) {
			sCurrentProjectCode = mProject.getPr_Code();
			((TextView) findViewById(R.id.textView_question_title)).setText(mProject.getPr_Name());
		}
		LinearLayout container = (LinearLayout) findViewById(R.id.layout_questions);
		for (Map<String, String> attr : parsePaper(getIntent().getStringExtra("intent_extra_name_xml_pager"))) {
			// Only questions of type "open" are shown and submitted; others are skipped.
			if ("open".equals(attr.get("type"))) {
				OpenQuestion question = new OpenQuestion(attr);
				mQuestions.add(question);
				container.addView(question.showQuestion(this));
			}
		}
		findViewById(R.id.button_submit_answer).setOnClickListener(v -> submit());
	}

	private static String now() {
		// Locale.US keeps the digits and format the same whatever the device locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** The attributes (names in lower case) of each question element of the paper. */
	static List<Map<String, String>> parsePaper(String paper) {
		List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
		if (paper == null) {
			return questions;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(paper));
			// Walks every event, so any question element counts, at whatever depth.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "question".equals(parser.getName())) {
					Map<String, String> attr = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						// Names are lower-cased, so "Type" and "type" match; a repeated name keeps
						// its last value.
						attr.put(parser.getAttributeName(i).toLowerCase(Locale.US), parser.getAttributeValue(i));
					}
					questions.add(attr);
				}
			}
		} catch (Exception e) {
			// On a parse error, the questions read before it are still returned.
			e.printStackTrace();
		}
		return questions;
	}

	/** Why the answer breaks its question's rule, or null when it keeps it. */
	private String check(BaseQuestion question) {
		// Value must already be filled; submit calls getValue just before each check.
		String value = question.Value.trim();
		if (value.isEmpty()) {
			// An empty answer fails only when the question is required; otherwise the type rules
			// are skipped.
			return question.isMust() ? question.getTitle() + ": " + getString(R.string.must_answer) : null;
		}
		int min = question.getMin();
		int max = question.getMax();
		// min and max both 0 mean no range. With min 0 and max 0 any number passes; with min 1 and
		// max 10, "12" fails.
		boolean ranged = min != 0 || max != 0;
		String range = getString(R.string.must_in) + min + "-" + max + getString(R.string.must_between);
		switch (question._validateType) {
		case Number:
			// Allows at most eight digits, so parseInt can't overflow; "123456789" fails the
			// pattern before any parsing.
			return Tools.IsRegex("-?\\d{1,8}", value) && (!ranged || Integer.parseInt(value) >= min && Integer.parseInt(value) <= max)
					? null : getString(R.string.validate_number) + "," + getString(R.string.validate_big_and_small) + range;
		case Float:
			// Compared as floats against the integer bounds, so "3.5" passes with min 1 and max 5.
			return Tools.IsRegex("-?\\d+(\\.\\d+)?", value) && (!ranged || Float.parseFloat(value) >= min && Float.parseFloat(value) <= max)
					? null : getString(R.string.validate_big_and_small) + range;
		case Phone:
			// Accepts eleven digits starting with 1, or 0 plus a two- or three-digit area code, an
			// optional dash and seven or eight digits.
			return Tools.IsRegex("1\\d{10}|0\\d{2,3}-?\\d{7,8}", value) ? null : getString(R.string.validate_phone);
		case Email:
			return Tools.IsRegex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", value) ? null : getString(R.string.validate_email);
		case URL:
			return Tools.IsRegex("(https?://)?[\\w-]+(\\.[\\w-]+)+(/\\S*)?", value) ? null : getString(R.string.validate_url);
		case IdCard:
			// Accepts 15 digits, or 17 digits followed by a digit or X.
			return Tools.IsRegex("\\d{15}|\\d{17}[\\dXx]", value) ? null : getString(R.string.validate_id_card);
		case PostCode:
			return Tools.IsRegex("\\d{6}", value) ? null : getString(R.string.validate_post_code);
		case Date:
			// Date, Time and DateTime check only the shape of the digits, not whether the value
			// exists.
			return Tools.IsRegex("\\d{4}-\\d{2}-\\d{2}", value) ? null : getString(R.string.validate_date);
		case Time:
			return Tools.IsRegex("\\d{2}:\\d{2}", value) ? null : getString(R.string.validate_time);
		case DateTime:
			return Tools.IsRegex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}", value) ? null : getString(R.string.validate_date_time);
		case CnStr:
			// Accepts only characters from U+4E00 to U+9FA5. The range counts characters, so min 2
			// and max 4 accept a three-character answer.
			return Tools.IsRegex("[\u4e00-\u9fa5]+", value) && (!ranged || value.length() >= min && value.length() <= max)
					? null : getString(R.string.validate_check_input_correct_chinese_please);
		default:
			// Other types check only length, and only when a range is set.
			return !ranged || value.length() >= min && value.length() <= max
					? null : getString(R.string.validate_string) + "," + getString(R.string.validate_length) + range;
		}
	}

	private void submit() {
		StringBuilder fields = new StringBuilder();
		StringBuilder values = new StringBuilder();
		// The first pass reads and checks every answer; the first failing one shows its reason,
		// and nothing is sent.
		for (BaseQuestion question : mQuestions) {
			question.getValue(this);
			String broken = check(question);
			if (broken != null) {
				SystemInfo.Toast(this, broken);
				return;
			}
		}
		// The second pass gathers each question's Field and Value, appended as they stand with
		// nothing between questions.
		for (BaseQuestion question : mQuestions) {
			question.getInsertResultSql();
			fields.append(question.Field);
			values.append(question.Value);
			question.getValue(this);
		}
		// The dialog opens and the start events are logged before the request goes out.
		mSubmitting = DialogManager.showProgressDialog(this, R.string.dialog_progress_submitting_wait_please);
		MATrackHelper.onEventSubmitResultReuqestTime(this);
		BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultRequestTime(this);
		MATrackHelper.onSubmitResultStart(this);
		String location = getLocationAddress();
		// Without a logged-in user ID, CommonUtils.getImei supplies the value sent.
		String uid = DaTiBaApplication.getUserInfo().getUserId();
		if (android.text.TextUtils.isEmpty(uid)) {
			uid = com.cmcc.datiba.utils.CommonUtils.getImei(this);
		}
		DTBTaskEngine.getInstance().doSubmitResult(sCurrentProjectCode, "0", "", "1", "", mBeginTime, now(),
				fields.toString(), values.toString(), "", location, location, "",
				uid, "", this);
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int code, Object data) {
		// Closes the dialog and ends the timing started in submit before judging the result.
		dismiss();
		MATrackHelper.onSubmitResultEnd(this);
		String title = mProject == null ? "" : mProject.getPr_Name();
		// Counts as success only when data is the Integer 1; a String "1" or a Long 1 counts as
		// failure.
		if (Integer.valueOf(1).equals(data)) {
			MATrackHelper.onEventSubmitResultSuccess(this, title);
			BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultSuccess(this, title);
			SystemInfo.Toast(this, R.string.submit_success);
			finish();
		} else {
			MATrackHelper.onEventSubmitResultFailed(this, title);
			BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultFailed(this, title);
			SystemInfo.Toast(this, R.string.submit_failed);
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int code, String msg) {
		dismiss();
		MATrackHelper.onSubmitResultEnd(this);
		String title = mProject == null ? "" : mProject.getPr_Name();
		MATrackHelper.onEventSubmitResultFailed(this, title);
		BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultFailed(this, title);
		// Code 3 shows the not-logged-in message; other codes show the failure text, followed by
		// the engine's message after a full-width colon when there is one.
		SystemInfo.Toast(this, code == 3 ? getString(R.string.not_login_or_login_again)
				: getString(R.string.submit_failed) + (msg == null ? "" : "：" + msg));
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}

	private void dismiss() {
		// Handles a null dialog and skips one that is already closed.
		if (mSubmitting != null && mSubmitting.isShowing()) {
			mSubmitting.dismiss();
		}
	}

	/** The address of the place that the OTS environment monitor holds; "" when there is none. */
	public String getLocationAddress() {
		LocationData place = EnvironmentInfo.getInstance().getLocationData();
		return place == null || place.addrStr == null ? "" : place.addrStr;
	}

	/**
	 * Lets code outside this screen read the current project code.
	 */
	public static String getCurrentProjectCode() {
		return sCurrentProjectCode;
	}
}
