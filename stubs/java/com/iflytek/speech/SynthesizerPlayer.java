// Stand-in for the iFlytek speech SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.iflytek.speech;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.record.PcmPlayer;

import java.util.Locale;

/**
 * Stand-in for the iFlytek SDK's SynthesizerPlayer: hands the text to Android's TextToSpeech and
 * reports its progress through SynthesizerPlayerListener. The text is spoken once the engine has
 * started; pause stops the engine and resume speaks the rest from the last spoken range.
 */
public class SynthesizerPlayer {
	private static final String UTTERANCE = "synthesizer_player";

	private final TextToSpeech tts;
	private boolean ready;
	private String text;
	private SynthesizerPlayerListener listener;
	/** Where the current utterance starts in text, and the end of the last range spoken. */
	private int base;
	private int position;
	private float volume = 1f;
	private PcmPlayer.PLAY_STATE state = PcmPlayer.PLAY_STATE.INIT;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				ready = status == TextToSpeech.SUCCESS;
				if (!ready) {
					end(new SpeechError(status, "语音合成引擎初始化失败"));
					return;
				}
				tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
				if (state == PcmPlayer.PLAY_STATE.PLAYING) {
					speakFrom(position);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (base == 0 && listener != null) {
					listener.onPlayBegin();
				}
			}

			@Override
			public void onRangeStart(String utteranceId, int start, int end, int frame) {
				position = base + end;
				if (listener != null) {
					listener.onPlayPercent(position * 100 / text.length(), base + start, position);
				}
			}

			@Override
			public void onDone(String utteranceId) {
				position = text.length();
				if (listener != null) {
					listener.onPlayPercent(100, 0, position);
				}
				end(null);
			}

			@Override
			public void onError(String utteranceId) {
				end(new SpeechError(TextToSpeech.ERROR, "语音合成失败"));
			}
		});
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	/** Android's engine picks the voice for the language; the name is not used. */
	public void setVoiceName(String voiceName) {
	}

	/** 0..100, 50 is the normal rate. */
	public void setSpeed(int speed) {
		tts.setSpeechRate(speed / 50f);
	}

	/** 0..100. */
	public void setVolume(int volume) {
		this.volume = volume / 100f;
	}

	/** Android's engine has no background sound; nothing is mixed in. */
	public void setBackgroundSound(String music) {
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		this.text = text;
		this.listener = listener;
		position = 0;
		state = PcmPlayer.PLAY_STATE.PLAYING;
		// the whole text goes to the engine at once
		listener.onBufferPercent(100, 0, text.length());
		if (ready) {
			speakFrom(0);
		}
	}

	private void speakFrom(int from) {
		base = from;
		Bundle params = new Bundle();
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
		tts.speak(text.substring(from), TextToSpeech.QUEUE_FLUSH, params, UTTERANCE);
	}

	public void pause() {
		if (state == PcmPlayer.PLAY_STATE.PLAYING) {
			state = PcmPlayer.PLAY_STATE.PAUSED;
			tts.stop();
			listener.onPlayPaused();
		}
	}

	public void resume() {
		if (state == PcmPlayer.PLAY_STATE.PAUSED) {
			state = PcmPlayer.PLAY_STATE.PLAYING;
			listener.onPlayResumed();
			if (ready) {
				speakFrom(position);
			}
		}
	}

	public void cancel() {
		state = PcmPlayer.PLAY_STATE.INIT;
		tts.stop();
	}

	public PcmPlayer.PLAY_STATE getState() {
		return state;
	}

	private void end(SpeechError error) {
		state = PcmPlayer.PLAY_STATE.INIT;
		if (listener != null) {
			listener.onEnd(error);
		}
	}
}
