/*
 * A network request whose send either yields a BaseResponse or throws an IOException, which
 * BaseTask turns into a null response.
 */
package com.cmcc.framework.task;

import java.io.IOException;

/**
 * One network request of a task. send() returns the response, or throws when the network fails.
 */
public abstract class BaseRequest {
	public abstract BaseResponse send() throws IOException;
}
