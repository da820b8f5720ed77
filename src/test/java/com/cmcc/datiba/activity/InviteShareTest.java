/*
 * Checks the invite flow. The home header's invite button asks the server for the invite URL and
 * opens InviteFriendActivity, whose buttons share through IWXAPI, Tencent and IWeiboShareAPI.
 * Their static userAnswer fields choose the result each share reports, and lastReq, lastParams or
 * lastText record what was sent. A test sets an answer, taps, and compares the toast. These static
 * fields outlive a test, so answerOk puts them back to success after each one.
 */
package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cmcc.datiba.DatibaTestCase;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteShareTest extends DatibaTestCase {
	/**
	 * A fixed URL passed in the intent; the share tests check that it reaches each SDK request
	 * unchanged.
	 */
	private static final String URL = "http://127.0.0.1/datiba/invite.html?uid=10001";

	@After
	public void answerOk() {
		IWXAPI.userAnswer = BaseResp.ErrCode.ERR_OK;
		Tencent.userAnswer = Tencent.ANSWER_COMPLETE;
		IWeiboShareAPI.userAnswer = 0;
	}

	/**
	 * The toast is reset before the click, so the wait returns only on the toast this click
	 * produces once the share answers.
	 */
	private static String tap(android.view.View view) {
		ShadowToast.reset();
		view.performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static InviteFriendActivity invite() {
		return Robolectric.buildActivity(InviteFriendActivity.class,
				InviteFriendActivity.getUrlIntent(org.robolectric.RuntimeEnvironment.getApplication(), URL))
				.setup().get();
	}

	@Test
	public void inviteFromTheHomeHeaderOpensTheServersInvitePage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = main.getSupportFragmentManager().findFragmentByTag("Questionnaire").getView()
				.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> !list.isRefreshing());
		list.getRefreshableView().findViewById(R.id.btn_invite_friend).performClick();
		// A progress dialog shows while the invite URL is requested and must be closed once the
		// invite activity starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		String url = intent.getStringExtra("intent_key_invite_friend_url");
		// The server gives the URL ending in "uid="; the test appends 10001 itself and fetches the
		// page over HTTP, expecting the id in the body.
		assertEquals(SerUrlS.SERVER_URL5 + "invite.html?uid=", url);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		HttpURLConnection page = (HttpURLConnection) new URL(url + "10001").openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("10001"));
		}
	}

	@Test
	public void aSecondInviteTapBeforeTheRequestOpensThePageOnceAndLeavesNoDialog() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = main.getSupportFragmentManager().findFragmentByTag("Questionnaire").getView()
				.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> !list.isRefreshing());
		list.getRefreshableView().findViewById(R.id.btn_invite_friend).performClick();
		// Two clicks come before the looper runs the first request; only one activity may start.
		list.getRefreshableView().findViewById(R.id.btn_invite_friend).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		shadowOf(main).getNextStartedActivity();
		// Two seconds of wall time with the looper running is long enough for a second request to
		// finish and start a second activity if one were sent.
		long later = System.currentTimeMillis() + 2000;
		waitUntil(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(main).getNextStartedActivity());
		// A progress dialog opened by the second tap must also be closed.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}

	@Test
	public void weChatSharesReportTheirResults() {
		InviteFriendActivity activity = invite();
		assertEquals("分享成功", tap(activity.findViewById(R.id.textView_we_chat_friend)));
		assertEquals(URL, IWXAPI.lastReq.webpageUrl);
		IWXAPI.userAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
		assertEquals("分享取消", tap(activity.findViewById(R.id.textView_we_chat_moment)));
		// The moment button's request carries scene 1.
		assertEquals(1, IWXAPI.lastReq.scene);
		IWXAPI.userAnswer = BaseResp.ErrCode.ERR_AUTH_DENIED;
		assertEquals("授权失败", tap(activity.findViewById(R.id.textView_we_chat_friend)));
	}

	/**
	 * moreWays returns the latest dialog after the tap, so each share below goes through the
	 * dialog opened just before it.
	 */
	private static Dialog moreWays(InviteFriendActivity activity) {
		activity.findViewById(R.id.textView_more_way_to_share).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theShareDialogReachesQqQqZoneAndWeibo() {
		InviteFriendActivity activity = invite();
		assertEquals("分享成功", tap(moreWays(activity).findViewById(R.id.textView_mobile_qq)));
		assertEquals(URL, Tencent.lastParams.getString("targetUrl"));
		Tencent.userAnswer = Tencent.ANSWER_CANCEL;
		assertEquals("分享取消", tap(moreWays(activity).findViewById(R.id.textView_qq_zone)));
		Tencent.userAnswer = Tencent.ANSWER_ERROR;
		assertEquals("分享失败", tap(moreWays(activity).findViewById(R.id.textView_mobile_qq)));

		assertEquals("分享成功", tap(moreWays(activity).findViewById(R.id.textView_wei_bo)));
		assertEquals(URL, IWeiboShareAPI.lastText);
		// For IWeiboShareAPI, userAnswer 0 gives the success toast, 1 the cancel toast and 2 the
		// failure toast.
		IWeiboShareAPI.userAnswer = 1;
		assertEquals("分享取消", tap(moreWays(activity).findViewById(R.id.textView_wei_bo)));
		IWeiboShareAPI.userAnswer = 2;
		assertEquals("分享失败", tap(moreWays(activity).findViewById(R.id.textView_wei_bo)));

		Dialog dialog = moreWays(activity);
		// The moment entry inside the dialog must close the dialog.
		dialog.findViewById(R.id.textView_we_chat_moment).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void faceToFaceShowsTheInviteUrl() {
		InviteFriendActivity activity = invite();
		moreWays(activity).findViewById(R.id.textView_face_to_face).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Face2FaceShareActivity face = Robolectric.buildActivity(Face2FaceShareActivity.class, intent).setup().get();
		assertEquals(URL, ((TextView) face.findViewById(R.id.text_view_url)).getText().toString());

		// The face-to-face button on the screen itself also starts Face2FaceShareActivity, besides
		// the entry in the dialog.
		activity.findViewById(R.id.textView_face_to_face).performClick();
		assertEquals(Face2FaceShareActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
