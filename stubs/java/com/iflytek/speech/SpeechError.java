package com.iflytek.speech;

/** Stand-in for the iFlytek SDK's SpeechError: why recognition or synthesis failed. */
public class SpeechError extends Exception {
	public SpeechError(int code, String description) {
		super(description + " (" + code + ")");
	}
}
