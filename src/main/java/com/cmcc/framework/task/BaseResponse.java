package com.cmcc.framework.task;

/**
 * The response to one BaseRequest.
 */
public abstract class BaseResponse {
}
