package com.iflytek.speech;

/** Stand-in for the iFlytek SDK's RecognizerResult: one piece of recognised text. */
public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
