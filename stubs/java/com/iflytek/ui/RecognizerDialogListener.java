// Stand-in for the iFlytek speech SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/** Stand-in for the iFlytek SDK's RecognizerDialogListener: recognised text in batches, then the end. */
public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
