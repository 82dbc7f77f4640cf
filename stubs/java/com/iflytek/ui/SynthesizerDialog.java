// Stand-in for the iFlytek speech SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

/**
 * Stand-in for the iFlytek SDK's SynthesizerDialog: a plain dialog showing the text while
 * SynthesizerPlayer speaks it; it closes at the end, and closing it stops the speech.
 */
public class SynthesizerDialog {
	private final Context context;
	private final SynthesizerPlayer player;
	private String text;

	public SynthesizerDialog(Context context, String params) {
		this.context = context;
		this.player = SynthesizerPlayer.createSynthesizerPlayer(context, params);
	}

	public void setText(String text, String params) {
		this.text = text;
	}

	public void setVoiceName(String voiceName) {
		player.setVoiceName(voiceName);
	}

	public void setSpeed(int speed) {
		player.setSpeed(speed);
	}

	public void setVolume(int volume) {
		player.setVolume(volume);
	}

	public void setBackgroundSound(String music) {
		player.setBackgroundSound(music);
	}

	public void show() {
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("语音播放").setMessage(text)
				.setNegativeButton("取消", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				player.cancel();
			}
		});
		dialog.show();
		player.playText(text, null, new SynthesizerPlayerListener() {
			public void onBufferPercent(int percent, int beginPos, int endPos) {
			}

			public void onPlayBegin() {
			}

			public void onPlayPaused() {
			}

			public void onPlayPercent(int percent, int beginPos, int endPos) {
			}

			public void onPlayResumed() {
			}

			public void onEnd(SpeechError error) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
	}
}
