// Stand-in for the iFlytek speech SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.iflytek.speech;

import android.content.Context;

/**
 * Stand-in for the iFlytek SDK's SpeechUser. The stand-in hands speech to Android's own services,
 * which need no sign-in, so login ends at once without error.
 */
public class SpeechUser {
	private static final SpeechUser USER = new SpeechUser();

	public static SpeechUser getUser() {
		return USER;
	}

	public void login(Context context, String user, String password, String params, SpeechListener listener) {
		if (listener != null) {
			listener.onEnd(null);
		}
	}
}
