package com.iflytek.speech;

/** Stand-in for the iFlytek SDK's SynthesizerPlayerListener: synthesis and playback progress. */
public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();

	void onEnd(SpeechError error);
}
