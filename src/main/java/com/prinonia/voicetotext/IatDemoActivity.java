/*
 * Lets the user dictate text through a speech recognition dialog and shows the recognized words in
 * an edit field. showIatDialog reads the engine and sample rate from shared preferences,
 * configures the dialog, clears the field and shows the dialog. The dialog then calls onResults,
 * which appends each batch of text. A separate login listener reports a failed login with a toast,
 * and the pause and resume callbacks post messages only when a handler is set.
 */
package com.prinonia.voicetotext;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.speech.DataDownloader;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 语音转文字示例界面。
 */
public class IatDemoActivity extends Activity implements View.OnClickListener, RecognizerDialogListener {
	private static final String TAG = IatDemoActivity.class.getSimpleName();	
	// Handler
	private Handler handler;
	
	// 语音识别Dialog
	private RecognizerDialog iatDialog;
	// 结果展示EditText
	private EditText mResultText;
	
	// 缓存
	private SharedPreferences mSharedPreferences;
	
	private String mInitParams;

	// 联网下载本地识别引擎工具
	private DataDownloader dataDownloader;
	protected Object mSynObj = new Object();

	private  StringBuilder mDownloadResult;
	
    /**
     * Login callback: only onEnd acts, showing the failure toast when the error is non-null; a
     * null error shows nothing.
     */
    private SpeechListener listener = new SpeechListener() {
		
		@Override
		public void onEvent(int what, Bundle arg1) {
			
		}
		
		@Override
		public void onEnd(SpeechError error) {
			if (null != error) {
				Toast.makeText(IatDemoActivity.this, getString(R.string.text_login_fail),Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onData(byte[] data) {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));
		getResources().getStringArray(R.array.preference_entries_iat_engine);
		String[] engine_values = getResources().getStringArray(R.array.preference_values_iat_engine);
		// 查找当前引擎在配置值列表中的位置
		int i;
		// The empty loop leaves i at the index of the stored engine value, or at
		// engine_values.length when no entry matches the stored preference.
		for (i = 0; i < engine_values.length && !engine_values[i].equals(engine); i++) {
		}
	}
	
	@Override
	public void onClick(View view) {
	}

	/**
     * 显示语音识别对话框：
     * 按配置设置引擎类型和音频采样率，
     * mResultText.setText(null);清空文本框的数据，然后显示语音识别对话框
     */
    @SuppressWarnings("deprecation")
	public void showIatDialog() {
        // 获取APP配置获得倾听类型
        String engType = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));
        iatDialog.setEngine(engType, "", null);
		// 设置音频采样率
        String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		// Only the four listed rate names change the sample rate; any other stored value leaves
		// the dialog's current rate as it was.
		if(rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		}else if(rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		}else if(rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		}else if(rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
		// 显示对话框
        mResultText.setText(null);
        // The field is cleared before showing, so results from this session are appended to an
        // empty field rather than to earlier text.
        iatDialog.show();
    }

	@Override
	public void onEnd(SpeechError error) {
	}

	/**
     * 识别结果回调，将结果追加到EditText并把光标移到末尾
     */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean islast) {
		// All results in one callback are joined in order; e.g. texts "hello" and " world" append
		// "hello world", while an empty list appends nothing.
		StringBuilder builder = new StringBuilder();
		for(RecognizerResult resultObj : results) {
			builder.append(resultObj.text);
		}
		mResultText.append(builder);
		// Moving the selection to the text length keeps the cursor after the newest words.
		mResultText.setSelection(mResultText.length());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (null != handler) {
	        handler.sendEmptyMessage(4);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (null != handler) {
	        handler.sendEmptyMessage(1);
		}
		super.onPause();
	}
    
}
