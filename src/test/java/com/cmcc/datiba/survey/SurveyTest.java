/*
 * Walks the survey flow from MainActivity's questionnaire list into QuestionActivity and checks
 * the toasts and saved sheets that come back. openHome must run first, because it sets home, which
 * tap needs in order to read the started activity. tap returns the Intent a row click started, or
 * null when the click only raised a toast. Other tests build QuestionActivity straight from paper
 * XML, fill answers by view id and read each submit's outcome from the latest toast. The last
 * tests call SubmitResultTask and OpenQuestion directly, and the inherited server keeps submitted
 * sheets in results.
 */
package com.cmcc.datiba.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.datiba.DatibaTestCase;
import com.cmcc.datiba.activity.BeginWordsActivity;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.task.SubmitResultTask;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.example.datiba.paper.OpenQuestion;
import com.example.datiba.servey.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SurveyTest extends DatibaTestCase {
	private MainActivity home;

	private ListView openHome() {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The questionnaire list lives in the fragment tagged "Questionnaire".
		PullToRefreshListView list = home.getSupportFragmentManager().findFragmentByTag("Questionnaire").getView()
				.findViewById(R.id.pull_refresh_list);
		// Rows are clicked only after the refresh ends, which is when the project list has been
		// loaded.
		waitUntil(() -> !list.isRefreshing());
		return list.getRefreshableView();
	}

	/** Taps the all-projects row of P1001 (5), P1002 (6), P1003 (7) or P1004 (8). */
	private Intent tap(ListView list, int position) {
		// Toasts are reset so that the wait below sees only a toast raised by this tap.
		ShadowToast.reset();
		list.performItemClick(null, position, position);
		// This advances the main looper by two seconds, so work the click posts with a delay runs
		// before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		// getNextStartedActivity consumes the intent. It returns null when the tap only raised a
		// toast, which is what the refused cases assert.
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * The field id is the question id with a 0 appended, the same as id times ten: question 12
	 * gives 120.
	 */
	private static void answer(QuestionActivity screen, int questionId, String text) {
		((EditText) screen.findViewById(Integer.parseInt(questionId + "0"))).setText(text);
	}

	/**
	 * Every submit path tested here, whether a validation failure, success or server failure, ends
	 * in a toast. Its text is the result.
	 */
	private static String submit(QuestionActivity screen) {
		ShadowToast.reset();
		screen.findViewById(R.id.button_submit_answer).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aFullSurveyIsRefusedAndOneWithBeginWordsShowsThemBeforeItsQuestions() {
		ListView list = openHome();
		// Position 7 (P1003) raises the quota toast and starts nothing.
		assertNull(tap(list, 7));
		assertEquals("配额已满，您不能再答此题了", ShadowToast.getTextOfLatestToast());

		// Position 6 (P1002) opens the begin-words screen rather than the questions.
		Intent words = tap(list, 6);
		assertEquals(BeginWordsActivity.class.getName(), words.getComponent().getClassName());
		BeginWordsActivity wordsScreen = Robolectric.buildActivity(BeginWordsActivity.class, words).setup().get();
		assertEquals("感谢您参与本次调查！", ((TextView) wordsScreen.findViewById(R.id.textView_begin_words)).getText().toString());
		wordsScreen.findViewById(R.id.button_start_answer).performClick();
		// The start button launches QuestionActivity carrying P1002's ProjectInfo, and the words
		// screen finishes itself.
		Intent questions = shadowOf(wordsScreen).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), questions.getComponent().getClassName());
		assertEquals("P1002", ((ProjectInfo) questions.getSerializableExtra("intent_extra_name_project_info")).getPr_Code());
		QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class, questions).setup().get();
		assertEquals(8, ((LinearLayout) screen.findViewById(R.id.layout_questions)).getChildCount());
		assertTrue(wordsScreen.isFinishing());
	}

	@Test
	public void aSurveyIsAnsweredWithBadThenGoodInputSubmittedAndNotOpenedAgain() throws Exception {
		ListView list = openHome();
		Intent questions = tap(list, 5);
		QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class, questions).setup().get();
		assertEquals("城市公共交通满意度调查", ((TextView) screen.findViewById(R.id.textView_question_title)).getText().toString());
		// The project code is read from QuestionActivity's static state, set when this screen was
		// built.
		assertEquals("P1001", QuestionActivity.getCurrentProjectCode());

		// With every field empty, the toast names question 1 by its title. Questions are checked
		// in order and the first failure is reported.
		assertEquals("您每天乘坐公交的时间（分钟）: 此题必须作答", submit(screen));
		answer(screen, 1, "500");
		// 500 is over the numeric range 0 to 300.
		assertEquals("请输入数字,大小必须在0-300之间", submit(screen));
		answer(screen, 1, "45");
		answer(screen, 2, "好");
		// "好" is one character, under the minimum length of 2.
		assertEquals("字符,长度必须在2-50之间", submit(screen));
		answer(screen, 2, "增加班次");
		assertEquals("提交成功，谢谢参与", submit(screen));
		assertTrue(screen.isFinishing());
		Map<String, String> sheet = server.results.get(0);
		assertEquals("P1001", sheet.get("prCode"));
		// The sheet lists the column names [Q1_Num] and [Q2_QOpen] and then the quoted answers in
		// the same order.
		assertTrue(sheet.toString(), sheet.toString().contains("[Q1_Num],[Q2_QOpen],") && sheet.toString().contains("'45','增加班次',"));

		// Once the survey has been submitted, its row refuses with the already-answered toast.
		assertNull(tap(list, 5));
		assertEquals(home.getString(R.string.you_have_answered_this_question), ShadowToast.getTextOfLatestToast());
	}

	private QuestionActivity paper(String questions) throws Exception {
		// The one-argument form always uses project code P1004.
		return paper("P1004", questions);
	}

	private QuestionActivity paper(String code, String questions) throws Exception {
		ProjectInfo project = new ProjectInfo();
		project.parseJson(new org.json.JSONObject().put("Pr_Code", code).put("Pr_Name", "规则"));
		Intent intent = new Intent().putExtra("intent_extra_name_project_info", project)
				.putExtra("intent_extra_name_xml_pager", "<paper code=\"" + code + "\">" + questions + "</paper>");
		return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
	}

	@Test
	public void eachValidateRuleRefusesBadInputWithItsMessage() throws Exception {
		// Each row holds the validate code, min, max, a bad answer, the message it must raise and
		// a good answer.
		String[][] rules = {
				{"1", "2", "5", "abcdefg", "字符,长度必须在2-5之间", "abc"},
				{"2", "0", "10", "11", "请输入数字,大小必须在0-10之间", "7"},
				{"3", "0", "0", "12345", "请输入正确的电话号码", "13800138000"},
				{"4", "0", "0", "a@b", "请输入正确的邮箱地址", "a@b.cn"},
				{"5", "0", "0", "not a url", "请输入正确的网址", "http://example.org/a"},
				{"6", "0", "0", "1234", "请输入正确的身份证号", "11010519491231002X"},
				{"7", "0", "0", "1000", "请输入正确的邮政编码", "100000"},
				{"9", "0", "5", "5.5", "大小必须在0-5之间", "2.5"},
				{"11", "1", "4", "abc", "请输入中文", "中文"},
				{"13", "0", "0", "138", "请输入正确的电话号码", "010-12345678"}};
		StringBuilder questions = new StringBuilder();
		for (int i = 0; i < rules.length; i++) {
			// Row 1 becomes <question id="1" type="open" title="q1" validate="1" min="2"
			// max="5"/>.
			questions.append("<question id=\"").append(i + 1).append("\" type=\"open\" title=\"q").append(i + 1)
					.append("\" validate=\"").append(rules[i][0]).append("\" min=\"").append(rules[i][1])
					.append("\" max=\"").append(rules[i][2]).append("\"/>");
		}
		QuestionActivity screen = paper(questions.toString());
		// The server is stopped so that the last submit, with all answers good, fails with the
		// generic message. That also shows the validation messages come without any request.
		server.stop();
		for (int i = 0; i < rules.length; i++) {
			// Questions before i already hold good answers, and the ones after are still empty.
			// Since the first failing question in order gives the toast, only question i's bad
			// answer is reported.
			answer(screen, i + 1, rules[i][3]);
			// The validate code labels a failing assertion.
			assertEquals(rules[i][0], rules[i][4], submit(screen));
			answer(screen, i + 1, rules[i][5]);
		}
		assertEquals("提交失败，请稍后再试", submit(screen));
	}

	@Test
	public void theDateTimeAndDateTimeFieldsTakeTheirPickersValues() throws Exception {
		// Validate 8, 12 and 16 make date, time and date-time fields.
		QuestionActivity screen = paper("<question id=\"1\" type=\"open\" title=\"d\" validate=\"8\" min=\"0\" max=\"0\"/>"
				+ "<question id=\"2\" type=\"open\" title=\"t\" validate=\"12\" min=\"0\" max=\"0\"/>"
				+ "<question id=\"3\" type=\"open\" title=\"dt\" validate=\"16\" min=\"0\" max=\"0\"/>");
		for (int id = 1; id <= 3; id++) {
			// Clicking a field opens a picker dialog, and its positive button writes the picked
			// value into the field.
			screen.findViewById(Integer.parseInt(id + "0")).performClick();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The looper is idled so the picker's result is applied before the next field opens
			// its own picker.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(((EditText) screen.findViewById(10)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(((EditText) screen.findViewById(20)).getText().toString().matches("\\d{2}:\\d{2}"));
		assertTrue(((EditText) screen.findViewById(30)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		// Text typed into the time field is still validated, so "7点" fails.
		answer(screen, 2, "7点");
		assertEquals("请输入正确的时间", submit(screen));
	}

	@Test
	public void aSubmitThatTheServerRefusesSaysWhy() throws Exception {
		// For the unknown project P9999, the server's reason follows the generic failure text
		// after a colon.
		QuestionActivity unknown = paper("P9999", "<question id=\"1\" type=\"open\" title=\"q\" validate=\"1\" min=\"0\" max=\"0\"/>");
		answer(unknown, 1, "好");
		assertEquals("提交失败，请稍后再试：问卷不存在", submit(unknown));
		// paper("") is the P1004 paper with no questions. Its submit also fails, but with no
		// reason added.
		assertEquals("提交失败，请稍后再试", submit(paper("")));
		assertTrue(server.results.isEmpty());
	}

	@Test
	public void aSubmitReplyWithoutItsResultEndsAsAnError() throws Exception {
		SubmitResultTask task = new SubmitResultTask("P1001", "0", "", "1", "", "", "", "", "", "", "", "", "", "10001", "");
		StringBuilder heard = new StringBuilder();
		task.setListener(new DTBEngineListener() {
			@Override
			public void onDTBEngineSucceed(int taskType, int code, Object data) {
				heard.append("success ").append(data);
			}

			@Override
			public void onDTBEngineError(int taskType, int code, String msg) {
				heard.append("error ").append(code);
			}

			@Override
			public void onDTBEngineInProgress(int taskType, Object extraData) {
			}
		});
		// The data field is the Base64 of "{}", an object with no result field of its own.
		String reply = java.util.Base64.getEncoder().encodeToString("{}".getBytes());
		task.handleResponse(null, DTBHttpResponse.parse(new JSONObject().put("result", 0).put("data", reply).toString()));
		// Any listener call posted to the main looper has run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// A reply whose decoded data lacks its result ends in onDTBEngineError with code 2, never
		// in success.
		assertEquals("error 2", heard.toString());
	}

	@Test
	public void aStoredAnswerIsRestoredIntoItsQuestion() throws Exception {
		QuestionActivity screen = paper("");
		// These are the attributes a question element would carry, with tag Q7.
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("id", "7");
		attr.put("tag", "Q7");
		attr.put("type", "open");
		attr.put("title", "t");
		attr.put("validate", "2");
		attr.put("min", "0");
		attr.put("max", "0");
		OpenQuestion question = new OpenQuestion(attr);
		Map<String, String> stored = new HashMap<String, String>();
		// For validate 2 the stored value is keyed by the tag plus "_Num", as in the Q1_Num column
		// above.
		stored.put("Q7_Num", "45");
		question.setValue(stored);
		// showQuestion builds the question's layout with the stored answer in its EditText, view
		// id 70.
		LinearLayout shown = question.showQuestion(screen);
		assertEquals("45", ((EditText) shown.findViewById(70)).getText().toString());
		// A stored -1 is read as no answer and leaves Value empty.
		stored.put("Q7_Num", "-1");
		question.setValue(stored);
		assertEquals("", question.Value);
	}
}
