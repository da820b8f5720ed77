// Stand-in for the QQ SDK, which is not served.
package com.tencent.tauth;

/** Stand-in for the QQ SDK's result listener (not served). */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
