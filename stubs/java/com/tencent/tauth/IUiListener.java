// Stand-in for the Tencent QQ Connect SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.tencent.tauth;

import org.json.JSONObject;

/** Stand-in for the QQ Connect SDK's IUiListener: the outcome of a sign-in. */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
