/*
 * Is the single entry point for starting server tasks. Each do... method builds a task with its
 * action name, form and failure code, and startTask attaches the listener and hands the task to a
 * shared thread pool. The returned id comes from a counter that all task types share. Most tasks
 * report failures as code 2, but phone binding uses 117 and password reset uses 116. The zip
 * upload bypasses tasks and listeners completely.
 */
package com.cmcc.datiba.engine;

import android.content.Context;

import com.cmcc.datiba.engine.task.DTBActionTask;
import com.cmcc.datiba.engine.task.GetAllTaskTaggedTask;
import com.cmcc.datiba.engine.task.GetBannerInfoTask;
import com.cmcc.datiba.engine.task.GetProjectListTask;
import com.cmcc.datiba.engine.task.NetworkJsonHelper;
import com.cmcc.datiba.engine.task.SubmitResultTask;
import com.cmcc.framework.task.BaseTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the datiba server's tasks. Each do... call returns the id of the task it started and
 * runs it on a worker thread; the listener hears the result later, on the main thread.
 */
public class DTBTaskEngine {
	/**
	 * Created on first use; getInstance is synchronized so two threads cannot create two engines.
	 */
	private static DTBTaskEngine sInstance;

	/**
	 * Creates threads as tasks need them and reuses idle ones, so tasks run in parallel without a
	 * fixed limit.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * Ids start at 1 and rise by one per started task, across all task types.
	 */
	private final AtomicInteger mNextTaskId = new AtomicInteger();

	public static synchronized DTBTaskEngine getInstance() {
		if (sInstance == null) {
			sInstance = new DTBTaskEngine();
		}
		return sInstance;
	}

	/**
	 * The listener must be set before the task is executed, because the task may finish on its
	 * worker thread before this method returns.
	 */
	private int startTask(BaseTask task, DTBEngineListener listener) {
		task.setListener(listener);
		mExecutor.execute(task);
		// The id is returned only to the caller and is not given to the task.
		return mNextTaskId.incrementAndGet();
	}

	public int doGetJsonProject(Context ctx, String userId, int page, String userType, DTBEngineListener listener) {
		return startTask(new GetProjectListTask(DTBTaskType.GET_JSON_PROJECT, "getJsonProject",
				NetworkJsonHelper.generateGetJsonProject(userId, page, userType)), listener);
	}

	/**
	 * Uses the same list task as the full project list, but with a different task type and action,
	 * so the listener can tell the two apart.
	 */
	public int doGetRecommendProjectTask(String userId, DTBEngineListener listener) {
		return startTask(new GetProjectListTask(DTBTaskType.GET_RECOMMEND_PROJECT_TASK, "getRecommendProject",
				NetworkJsonHelper.generateUserId(userId)), listener);
	}

	public int doGetBannerInfoTask(String userId, DTBEngineListener listener) {
		return startTask(new GetBannerInfoTask(NetworkJsonHelper.generateUserId(userId)), listener);
	}

	public int doQueryScoreTask(String mobilePhone, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.QUERY_SCORE_TASK, "queryScore",
				NetworkJsonHelper.generateQueryScore(mobilePhone), 2), listener);
	}

	public int doSingInTask(String userId, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.SIGN_IN_TASK, "signIn",
				NetworkJsonHelper.generateUserId(userId), 2), listener);
	}

	public int doInviteFriendTask(String userId, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.INVITE_FRIEND_TASK, "inviteFriend",
				NetworkJsonHelper.generateUserId(userId), 2), listener);
	}

	public int doIsAggainAnswerTask(String prCode, String uid, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.IS_AGGAIN_ANSWER_TASK, "isAgainAnswer",
				NetworkJsonHelper.generateIsAgainAnswer(prCode, uid), 2), listener);
	}

	public int doGetXmlPager(String prCode, String userType, String imei, String uid, String flag,
			DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.DOWNLAOD_XML_PAPER_TASK, "getXmlPaper",
				NetworkJsonHelper.generateGetXmlPaper(prCode, userType, imei, uid, flag), 2), listener);
	}

	public int doLoginTask(String mobilePhone, String password, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.LOGIN_TASK, "login",
				NetworkJsonHelper.generateLogin(mobilePhone, password), 2), listener);
	}

	public int doGetAllTaskTaggedTask(String userId, DTBEngineListener listener) {
		return startTask(new GetAllTaskTaggedTask(userId), listener);
	}

	public int doGetSmsVerifyCodeTask(String mobilePhone, int type, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.GET_SMS_VERIFY_CODE_TASK, "getSmsVerifyCode",
				NetworkJsonHelper.generateGetSmsVerifyCode(mobilePhone, type), 2), listener);
	}

	public int doBindPhoneNumberTask(String mobilePhone, String verifyCode, String userId, DTBEngineListener listener) {
		// 117 here, and 116 for password reset, replace the usual 2 as the code the listener
		// receives when the task fails.
		return startTask(new DTBActionTask(DTBTaskType.BIND_PHONE_NUMBER_TASK, "bindPhone",
				NetworkJsonHelper.generateBindPhone(mobilePhone, verifyCode, userId), 117), listener);
	}

	public int doForgetPasswordTask(String mobilePhone, String verifyCode, String newPassword, DTBEngineListener listener) {
		return startTask(new DTBActionTask(DTBTaskType.FORGET_PASSWORD_TASK, "forgetPassword",
				NetworkJsonHelper.generateForgetPassword(mobilePhone, verifyCode, newPassword), 116), listener);
	}

	public int doCheckVersionTask(DTBEngineListener listener) {
		// A null form makes DTBHttpRequest send an empty body.
		return startTask(new DTBActionTask(DTBTaskType.CHECK_VERSION_TASK, "checkVersion", null, 2), listener);
	}

	public int doSubmitResult(String prCode, String isTag, String sCode, String sampleState, String ipAddress,
			String beginTime, String endTime, String resultField, String resultValue, String sampleId, String sLocation,
			String eLocation, String perPageTime, String userId, String interruptPageId, DTBEngineListener listener) {
		return startTask(new SubmitResultTask(prCode, isTag, sCode, sampleState, ipAddress, beginTime, endTime,
				resultField, resultValue, sampleId, sLocation, eLocation, perPageTime, userId, interruptPageId), listener);
	}

	/** Posts the file as the multipart part "file" to url, on a thread of its own; the answer is not awaited. */
	public void doUploadZipFile(final String fileName, final String filePath, final String url) {
		mExecutor.execute(() -> {
			// The boundary includes the current nano time, so it changes with each upload.
			String boundary = "----datiba" + System.nanoTime();
			try {
				java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				try (java.io.OutputStream out = connection.getOutputStream()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
							+ "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
					// Copies the file's bytes straight into the request, and a missing file throws
					// an IOException that the catch below prints.
					java.nio.file.Files.copy(new java.io.File(filePath).toPath(), out);
					out.write(("\r\n--" + boundary + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
				}
				// Reading the status completes the exchange, but its value is not used.
				connection.getResponseCode();
				connection.disconnect();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		});
	}
}
