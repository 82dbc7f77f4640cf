// Stand-in for the iFlytek speech SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.iflytek.speech;

import android.os.Bundle;

/** Stand-in for the iFlytek SDK's SpeechListener: the outcome of SpeechUser.login. */
public interface SpeechListener {
	void onEvent(int what, Bundle bundle);

	void onEnd(SpeechError error);

	void onData(byte[] data);
}
