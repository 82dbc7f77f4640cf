/*
 * Wraps a speech recognition dialog so recognized speech is written into a given TextView or
 * EditText. init, run from both constructors, creates the dialog from the appid, sets its engine
 * and result listener, and logs in the speech user. Results arrive in the listener, are wrapped
 * with their last-flag in ResultData and posted to resultHandler. handleMessage then joins the
 * text and either replaces or appends to the view's content, depending on isClean. show, cancle
 * and destory pass straight to the dialog.
 */
package com.prinonia.voicetotext;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/*
 * 需求：将语音转成文字
 * 使用方法：
 * 		初始化：1、VoiceToText v=new VoiceToText(Context c,String appid,View view,boolean b);
 * 			  注：如果要把录音识别的文字全部覆盖原来的文字,b设置为true,否则不覆盖原来的文字
 * 		开始录音：2、v.show();
 * 		取消录音：3、v.cancle();
 * 		摧毁录音：4、v.destory();
 */
public class VoiceToText {
	
	private String engine="sms";
	private View v;
	private Context c;
	private String appid;
	private boolean isClean=false;//语音识别是否覆盖原来的文字

	/**
	 * Without the flag, recognized text is appended to what the view already holds.
	 */
	public VoiceToText(Context c,String appid,View view){
		this.c=c;
		this.appid=appid;
		this.v=view;
		init(appid, v);
	}
	
	public VoiceToText(Context c,String appid,View view,boolean cleanAll) {
		this.c=c;
		this.appid=appid;
		this.v=view;
		this.isClean=cleanAll;
		init(appid, v);
	}
	
	public void setEngine(String engine){
		// init has already run in the constructor, so a new engine only takes effect if init is
		// called again.
		this.engine=engine;
	}
	
	private RecognizerDialog iatDialog;
    private SpeechListener listener = new SpeechListener() {
		
		@Override
		public void onEvent(int arg0, Bundle arg1) {
			
		}
		
		@Override
		public void onEnd(SpeechError error) {
			if (null != error) {
				Toast.makeText(c, "语音登录发生错误",Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onData(byte[] arg0) {
			
		}
	};
	
	/**
	 * 初始化变量并且使用语音识别
	 * @param appid:申请的讯飞apppid
	 * @param resultView：最终展示的TextView或者EditText
	 */
	public void init(String appid, View resultView){
		String mInitParams = "appid" + "=" + appid;
		iatDialog = new RecognizerDialog(c, mInitParams);
		//设置识别进度对话框监听器
		iatDialog.setListener(new RecoginzerDialogListernerFDD());
		// 设置引擎类型
		iatDialog.setEngine(engine, "", null);
        // Login uses the same appid parameters; its outcome arrives in listener, which shows a
        // toast only on a non-null error.
        SpeechUser.getUser().login(c, null, null, mInitParams, listener);
	}
	
	/**
	 * Created with no looper argument, this handler is bound to the thread that constructs the
	 * object, so view updates run on that thread whichever thread delivers the results.
	 */
	Handler resultHandler=new Handler(){
		public void handleMessage(Message msg){
			ResultData ret=(ResultData) msg.obj;
			handResult(ret);
		}
	};
	/**
	 * 操作语音识别后的结果
	 * @param data：语音识别的结果
	 */
	public void handResult(ResultData data){
		ArrayList<RecognizerResult> result = data.getResult();
		// A null or empty batch returns early and leaves the view untouched, so even with isClean
		// an empty batch does not wipe the text.
		if(null==result||result.size()==0)return;
		StringBuilder builder = new StringBuilder();
		for(RecognizerResult ret : result) {
			builder.append(ret.text);
		}
		setText(v, builder, isClean);
	}
	
	/**
	 * 准备数据：
	 *  处理最终无论是EditText还是TextView都需要的功能
	 * @param v：语音识别展示的组件
	 * @param builder：识别出来的所有结果
	 * @param isClean：是否清除原有的值
	 */
	public void setText(View v,StringBuilder builder,boolean isClean){
		// 更新听写界面
		if(v instanceof TextView){
			// isClean replaces the whole text with this batch; otherwise the batch is appended,
			// e.g. "ab" then "cd" gives "abcd". A view of any other type is left unchanged.
			if(isClean){
				((TextView)v).setText(builder.toString());
			}else{
				((TextView)v).append(builder);
			}
	    }else if(v instanceof EditText){
	    	if(isClean){
	    		((EditText)v).setText(builder.toString());
			}else{
				((EditText)v).append(builder);
			}
	    }
	}
	
	class RecoginzerDialogListernerFDD implements RecognizerDialogListener{

		@Override
		public void onEnd(SpeechError arg0) {
			
			
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> data, boolean flag) {
			Message msg=new Message();
			// Every batch, last or not, is written the same way by handResult.
			ResultData ret=new ResultData(data,flag);
			msg.obj=ret;
			resultHandler.sendMessage(msg);
		}
		
	}
	/**
	 * 将data和flag封装起来，并且提供方便获取的get方法
	 *
	 */
	class ResultData{
		ArrayList<RecognizerResult> result;
		boolean isLast;
		public ResultData(ArrayList<RecognizerResult> data, boolean flag) {
			this.result=data;
			this.isLast=flag;
		}
		public ArrayList<RecognizerResult> getResult() {
			return result;
		}
		public boolean isLast() {
			return isLast;
		}
	}

	/**
	 * 显示语音识别界面
	 */
	public void show(){
		iatDialog.show();
	}
	
	/**
	 * 取消语音识别
	 */
	public void cancle(){
		iatDialog.cancel();
	}
	
	/**
	 * 摧毁语音识别
	 */
	public void destory(){
		iatDialog.destory();
	}

	public RecognizerDialog getIatDialog() {
		return iatDialog;
	}

}
