/*
 * Runs a task's chain of requests and reports the outcome once. The loop and the two notify
 * methods share mNotified: a notify call made from handleResponse ends the loop before the next
 * prepareRequest. The result is posted as a message on the main looper, so the listener runs on
 * the UI thread after the current code returns. mRequests keeps every request added so far, and
 * each round sends only the one added in that round.
 */
package com.cmcc.framework.task;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.framework.log.LogTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A task runs its requests on a worker thread: for index 0, 1, ... it asks prepareRequest for the
 * next request, sends it and hands the response (null when the network failed) to handleResponse.
 * It stops at the first index that adds no request. The result reaches the listener on the main
 * thread, always after the call that started the task has returned.
 */
public abstract class BaseTask implements Runnable {
	protected final String TAG = getClass().getSimpleName();

	/**
	 * One handler on the main looper serves all tasks, so listener calls run on the UI thread in
	 * the order they were posted.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private final int mTaskType;
	private final List<BaseRequest> mRequests = new ArrayList<BaseRequest>();
	private DTBEngineListener mListener;
	/**
	 * Set by either notify method; the loop checks it before each round.
	 */
	private boolean mNotified;

	protected BaseTask(int taskType) {
		mTaskType = taskType;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public void setListener(DTBEngineListener listener) {
		mListener = listener;
	}

	protected void prepareRequest(int index) {
	}

	public void handleResponse(BaseRequest req, BaseResponse resp) {
	}

	protected void addRequest(BaseRequest request) {
		mRequests.add(request);
	}

	@Override
	public void run() {
		// If prepareRequest stops adding requests before any notify method is called, the loop
		// ends and the listener hears nothing.
		for (int index = 0; !mNotified; index++) {
			// Only the size before the call is compared, so prepareRequest must add the request to
			// send; at index 0 with an empty list, before is 0 and the request at position 0 is
			// sent, and if two are added only the first is sent.
			int before = mRequests.size();
			prepareRequest(index);
			if (mRequests.size() == before) {
				break;
			}
			BaseRequest request = mRequests.get(before);
			// Stays null when send throws, so handleResponse must treat null as a network failure.
			BaseResponse response = null;
			try {
				response = request.send();
			} catch (IOException e) {
				LogTracer.printException(e);
			}
			// Runs on the worker thread; this is where a subclass calls a notify method to end the
			// task.
			handleResponse(request, response);
		}
	}

	protected void notifyTaskCompleted(final int code, final Object data) {
		mNotified = true;
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the message runs, so a listener set to null before
				// then hears nothing.
				if (mListener != null) {
					mListener.onDTBEngineSucceed(mTaskType, code, data);
				}
			}
		});
	}

	protected void notifyTaskError(final int code, final String msg) {
		mNotified = true;
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDTBEngineError(mTaskType, code, msg);
				}
			}
		});
	}
}
