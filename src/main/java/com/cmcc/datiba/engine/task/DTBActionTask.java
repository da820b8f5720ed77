/*
 * Runs one form request and reports its outcome to the listener. prepareRequest adds a single
 * DTBHttpRequest at index 0, and handleResponse maps the envelope to completion or error.
 * Subclasses change only parseData, so all of them share the URL scheme and error handling.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import java.util.Map;

import org.json.JSONException;

/**
 * A task of one form request to SERVER_URL5 + action + ".action". On result 0 the data, as
 * parseData reads it, completes the task with code 0. No answer from the network is error 3;
 * any other result, or data that does not parse, is the task's own error code with the
 * server's error text.
 */
public class DTBActionTask extends BaseTask {
	private final String mAction;
	private final Map<String, String> mFormParam;
	/**
	 * Reported on any failure except a missing response, which is always 3.
	 */
	private final int mErrorCode;

	public DTBActionTask(int taskType, String action, Map<String, String> formParam, int errorCode) {
		super(taskType);
		mAction = action;
		mFormParam = formParam;
		mErrorCode = errorCode;
	}

	@Override
	protected void prepareRequest(int index) {
		super.prepareRequest(index);
		// Only index 0 adds a request, so each task makes exactly one call; for example, action
		// "login" targets SERVER_URL5 + "login.action".
		if (index == 0) {
			DTBHttpRequest request = new DTBHttpRequest();
			String url = SerUrlS.SERVER_URL5 + mAction + ".action";
			LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
			request.setUrl(url);
			request.setFormParam(mFormParam);
			addRequest(request);
		}
	}

	@Override
	public void handleResponse(BaseRequest req, BaseResponse resp) {
		super.handleResponse(req, resp);
		// A null response is treated as no answer from the network.
		if (resp == null) {
			notifyTaskError(3, null);
			return;
		}
		String errorInfo = null;
		if (resp instanceof DTBHttpResponse) {
			DTBHttpResponse httpResponse = (DTBHttpResponse) resp;
			errorInfo = httpResponse.getDTBErrorInfo();
			if (httpResponse.getResult() == 0) {
				try {
					notifyTaskCompleted(0, parseData(httpResponse.getJsonStr()));
					// Returning here keeps a completed task from also reporting an error.
					return;
				} catch (JSONException e) {
					// Data that fails to parse falls through to the task's error code, carrying
					// the server's error text.
					LogTracer.printException(e);
				}
			}
		}
		// A response of another type reaches here with null error text.
		notifyTaskError(mErrorCode, errorInfo);
	}

	/** The success payload: the data text itself unless a task reads it otherwise. */
	protected Object parseData(String data) throws JSONException {
		return data;
	}
}
