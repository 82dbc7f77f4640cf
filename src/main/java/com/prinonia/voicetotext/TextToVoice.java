/*
 * Speaks a piece of text with the speech synthesis SDK, either through its playback dialog or
 * silently through a SynthesizerPlayer started from the constructor. In silent mode the player
 * reports buffering and playing percentages to the inner listener, which packs both into a Speed
 * object and posts it to ajaxHandler for logging. The same handler accepts PAUSE, RESUME and STOP
 * messages from callers to control the player. Voice, speed and volume are set before playback
 * starts.
 */
package com.prinonia.voicetotext;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.SynthesizerDialog;

/**
 * 文字转语音：可带UI播放，或无UI静默播放并通过ajaxHandler监控播放进度。
 */
public class TextToVoice{
	/**
	 * Message codes handled by ajaxHandler: PLAY carries progress and the others control the
	 * silent player; END has no case and falls to default.
	 */
	public static final int PLAY=0;
	public static final int PAUSE=1;
	public static final int END=2;
	public static final int STOP=3;
	public static final int RESUME=4;
	private Context c;
	private String appid;
	private int mPercentForBuffering=0;
	private int mPercentForPlaying=0; 
	private String text="";
	private SynthesizerDialog ttsDialog;
	private SynthesizerPlayer mSynthesizerPlayer; 
	private String engine="sms";
	private boolean hasUI=false;//是否带UI播放
	
	Handler ajaxHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case PLAY:
					Speed speed=(Speed) msg.obj;
					Log.e("合成%播放进度", speed.getBuffering()+"%"+speed.getPlaying());
					break;
				case PAUSE:
					if(null != mSynthesizerPlayer){
						// 暂停播放
						mSynthesizerPlayer.pause();
					}
					break;
				case RESUME:
					// Resume acts only in the PAUSED state, so a RESUME sent while playing does
					// nothing.
					if(null != mSynthesizerPlayer && mSynthesizerPlayer.getState() == PcmPlayer.PLAY_STATE.PAUSED){
						// 恢复播放
						mSynthesizerPlayer.resume();
					}
					break;
				case STOP://停止
					if(null != mSynthesizerPlayer){
						// 停止合成
						mSynthesizerPlayer.cancel();
					}
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * This constructor always plays silently and starts playback at once; the context is stored
	 * first because the player is created from it.
	 */
	public TextToVoice(Context c,String appid,String text){
		this.c=c;
		this.appid=appid;
		this.text=text;
		synthetizeInSilence(appid, text);
	}
	
	/**
	 * 语音播放
	 * @param c：上下文             必填项
	 * @param appid:申请的讯飞appid   必填项
	 * @param text:要播放的内容       必填项
	 * @param hasUI:是否出现UI       必填项
	 */
	public TextToVoice(Context c,String appid,String text,boolean hasUI){
		this.c=c;
		this.appid=appid;
		this.text=text;
		if(hasUI){
			initTtsDialog(appid,text);
		}else{
			synthetizeInSilence(appid,text);
		}
	}
	
	/**
	 * 设置播放引擎
	 * @param engine：引擎类型字符串
	 */
	public void setEngine(String engine){
		this.engine=engine;
	}
	
	/**
	 * 初始化TTS
	 * @param appid：申请的讯飞appid
	 * @param text：需要播放的文本内容
	 */
	public void initTtsDialog(String appid,String text){
		// Init parameters take the form appid=<id>; for appid abc the string is appid=abc. Each
		// call builds a new dialog and replaces the one held in ttsDialog.
		String mInitParams = "appid" + "=" + appid;
		// 1.创建SynthesizerDialog对象
		ttsDialog = new SynthesizerDialog(c, mInitParams);
		// 2.合成参数设置
		ttsDialog.setText(text, null);
		String role="xiaoyan";
		ttsDialog.setVoiceName(role);	//  设置发音人
		int speed=50;
		ttsDialog.setSpeed(speed);	  //  设置语速
		int volume=50;
		ttsDialog.setVolume(volume);	//  设置音量
		String music="null";
		ttsDialog.setBackgroundSound(music);	//  设置背景音
		// 3.显示合成Dialog
		ttsDialog.show();
	}
	
	/**
	 *静默播放
	 * @param appid
	 * @param text
	 */
	private void synthetizeInSilence(String appid, String text) {
		// 1.创建SynthesizerPlayer对象
		if(null == mSynthesizerPlayer){
			// The player is created only if absent, so an existing player is reused.
			mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(c,"appid=" + appid);
		}
		
		// 2.设置发音人
		String role="xiaoyan";
		mSynthesizerPlayer.setVoiceName(role);
		// 3.设置语速
		int speed=50;
		mSynthesizerPlayer.setSpeed(speed);
		 // 4.设置合成音量
		int volume=50;
		mSynthesizerPlayer.setVolume(volume);
		 // 5.设置背景音
		String music="null";
		mSynthesizerPlayer.setBackgroundSound(music);
		 //6.开始播放
		mSynthesizerPlayer.playText(text, null, new SynthesizerDialogListener());
	}
	
	class Speed{
		int buffering;
		int playing;
		public Speed(int buffering,int playing){
			this.buffering=buffering;
			this.playing=playing;
		}
		public int getBuffering(){
			return this.buffering;
		}
		public int getPlaying(){
			return this.playing;
		}
	}

	/**
	 * 合成回调监听。
	 */
	class SynthesizerDialogListener implements SynthesizerPlayerListener{
		@Override
		public void onBufferPercent(int percent, int beginPos, int endPos) {
			// Both percentages are kept in fields so each message carries the latest value of the
			// other; e.g. buffering 40 with playing 10 logs 40%10.
			mPercentForBuffering = percent;
			Message msg=new Message();
			msg.what=PLAY;
			msg.obj=new Speed(mPercentForBuffering,mPercentForPlaying);
			ajaxHandler.sendMessage(msg);
		}

		@Override
		public void onPlayBegin() {
			
		}

		@Override
		public void onPlayPaused() {
			
		}

		@Override
		public void onPlayPercent(int percent, int beginPos, int endPos) {
			mPercentForPlaying = percent;
			Message msg=new Message();
			// msg.what stays at its default 0, which equals PLAY, so playing progress reaches the
			// same logging case as buffering progress.
			msg.obj=new Speed(mPercentForBuffering,mPercentForPlaying);
			ajaxHandler.sendMessage(msg);
		}

		@Override
		public void onPlayResumed() {
			
		}

		@Override
		public void onEnd(SpeechError arg0) {
			
		}
	}

	/**
	 * Callers send PAUSE, RESUME or STOP to this handler to control silent playback.
	 */
	public Handler getAjaxHandler() {
		return ajaxHandler;
	}

	public void setAjaxHandler(Handler ajaxHandler) {
		// The listener reads this field at each callback, so progress goes to whichever handler is
		// set at that moment, and a replacement handler no longer runs the control cases above.
		this.ajaxHandler = ajaxHandler;
	}

	public SynthesizerPlayer getmSynthesizerPlayer() {
		return mSynthesizerPlayer;
	}
	

}
