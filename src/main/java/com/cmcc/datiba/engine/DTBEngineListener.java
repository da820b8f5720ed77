/*
 * Three callbacks for one task: success with a code and payload, an error with a code and text,
 * and progress with a payload.
 */
package com.cmcc.datiba.engine;

/**
 * Receives the result of a task started through DTBTaskEngine, on the main thread.
 */
public interface DTBEngineListener {
	void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData);

	void onDTBEngineError(int taskType, int errorCode, String errorMsg);

	void onDTBEngineInProgress(int taskType, Object extraData);
}
