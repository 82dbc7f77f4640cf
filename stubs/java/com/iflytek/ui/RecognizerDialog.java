// Stand-in for the iFlytek speech SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Stand-in for the iFlytek SDK's RecognizerDialog: a plain "请说话" dialog while Android's
 * SpeechRecognizer listens; its best result goes to the RecognizerDialogListener as one batch
 * (isLast true), then onEnd with no error. A recognition error ends with a SpeechError and no
 * results. Engine "sms" is free dictation, any other engine a search phrase.
 */
public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;
	private String engine = "sms";
	private SpeechRecognizer recognizer;
	private AlertDialog dialog;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	/** Android's recognizer records at its own rate. */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void show() {
		cancel();
		dialog = new AlertDialog.Builder(context).setTitle("请说话").setMessage("正在聆听…")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						cancel();
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancel();
			}
		});
		dialog.show();
		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				ArrayList<RecognizerResult> batch = new ArrayList<RecognizerResult>();
				if (texts != null && !texts.isEmpty()) {
					batch.add(new RecognizerResult(texts.get(0)));
				}
				release();
				if (listener != null) {
					listener.onResults(batch, true);
					listener.onEnd(null);
				}
			}

			@Override
			public void onError(int error) {
				release();
				if (listener != null) {
					listener.onEnd(new SpeechError(error, "语音识别失败"));
				}
			}

			@Override
			public void onEndOfSpeech() {
				if (dialog != null) {
					dialog.setMessage("正在识别…");
				}
			}

			public void onReadyForSpeech(Bundle params) {
			}

			public void onBeginningOfSpeech() {
			}

			public void onRmsChanged(float rmsdB) {
			}

			public void onBufferReceived(byte[] buffer) {
			}

			public void onPartialResults(Bundle partialResults) {
			}

			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
				.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "sms".equals(engine)
						? RecognizerIntent.LANGUAGE_MODEL_FREE_FORM : RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
				.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
				.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
		recognizer.startListening(intent);
	}

	/** Stops listening without results. */
	public void cancel() {
		if (recognizer != null) {
			recognizer.cancel();
		}
		release();
	}

	public void destory() {
		cancel();
	}

	private void release() {
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
		if (dialog != null) {
			AlertDialog d = dialog;
			dialog = null;
			d.dismiss();
		}
	}
}
