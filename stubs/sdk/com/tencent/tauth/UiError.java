// Stand-in for the QQ SDK, which is not served.
package com.tencent.tauth;

/** Stand-in for the QQ SDK's error (not served). */
public class UiError {
	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
